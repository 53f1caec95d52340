/*
 * Checks both directions of the sending switch in AppClient. Turning it on stores "1" as the log
 * permission and starts IDService. Turning it off stores "0", clears the stored ID and sends
 * exactly one send_logoff request, with no send_logon reaching the server.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import jp.co.galvetia.appc.sdk.android.background.IDService;
import jp.co.galvetia.appc.sdk.android.preference.AppControler;

import org.junit.Test;

public class PermissionTest extends SdkTest {

	@Test
	public void settingsScreenTurnsSendingOnAndOff() throws Exception {
		AppClient client = AppClient.getInstance(context);
		final AppControler sdk = AppControler.getIncetance(context, new Intent(""));
		// Services started while the instances were built are cleared, so getNextStartedService
		// below sees the one that setPermission(true) starts.
		shadowOf((Application) context).clearStartedServices();

		client.setPermission(true);
		assertEquals("1", sdk.getMyPrefLogPermission());
		assertTrue(client.isPermitted());
		assertEquals(IDService.class.getName(), shadowOf((Application) context).getNextStartedService().getComponent().getClassName());

		// An ID is stored first, so that its clearing on opt-out can be observed.
		sdk.setMyGID("gid-6");
		client.setPermission(false);
		assertEquals("0", sdk.getMyPrefLogPermission());
		assertFalse(client.isPermitted());
		// The ID may be cleared only after setPermission returns, so the test polls for up to ten
		// seconds before it counts the logoff requests.
		waitFor(() -> sdk.getMyGID() == null);
		assertEquals(1, requests("send_logoff").size());
		assertTrue(received("send_logon").isEmpty());
	}
}
