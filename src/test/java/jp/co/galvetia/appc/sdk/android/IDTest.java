/*
 * Follows how an app obtains its GID. AppControler records an IDService start with action "start",
 * and runStartedIDService replays that start so the service really runs. The ID then comes either
 * from another SDK app's answer to the search broadcast or from the server's get_gid, followed by
 * send_logon, or by send_relogon for a blank old ID. otherAppAnswers registers a receiver on
 * AppPreference.SDK_PACKAGE_ID that puts a one-item gid_search_result list into the broadcast's
 * result extras.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.galvetia.appc.sdk.android.background.IDService;
import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.preference.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IDTest extends SdkTest {

	/** The host's part of the recorded startService: the service really starts. */
	void runStartedIDService() {
		// Robolectric only records startService, so the recorded intent is checked and then fed to
		// buildService, which runs onCreate and onStartCommand.
		Intent start = shadowOf((Application) context).getNextStartedService();
		assertEquals(IDService.class.getName(), start.getComponent().getClassName());
		assertEquals("start", start.getAction());
		Robolectric.buildService(IDService.class, start).create().startCommand(0, 1);
	}

	/** Another SDK app on the device, answering the ID search with its answer. */
	BroadcastReceiver otherAppAnswers(final String answer) {
		BroadcastReceiver other = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// getResultExtras(true) creates the bundle when none exists, so the answer travels
				// back to the sender in the broadcast's result.
				Bundle results = getResultExtras(true);
				ArrayList<String> list = new ArrayList<String>();
				list.add(answer);
				results.putStringArrayList("gid_search_result", list);
			}
		};
		context.registerReceiver(other, new IntentFilter(AppPreference.SDK_PACKAGE_ID));
		return other;
	}

	@Test
	public void permittedAppWithoutIdGetsOneFromServerAndLogsOn() throws Exception {
		final AppControler sdk = AppControler.getIncetance(context, new Intent(""));
		// Drops the start recorded by getIncetance, so runStartedIDService picks up the one caused
		// by setting "1".
		shadowOf((Application) context).clearStartedServices();
		sdk.setMyPrefLogPermission("1");
		runStartedIDService();
		requests("get_gid");
		waitFor(() -> sdk.getMyGID() != null);
		assertEquals(sdk.getMyGID(), requests("send_logon").get(0).get("sid"));
		// The service stops itself once the logon has been posted.
		assertEquals(IDService.class.getName(), shadowOf((Application) context).getNextStoppedService().getComponent().getClassName());
		AppClient client = AppClient.getInstance(context);
		// AppClient reads the same stored ID and flags that AppControler wrote.
		assertEquals(sdk.getMyGID(), client.getID());
		assertTrue(client.isPermitted());
		assertTrue(client.isInitialized());
	}

	@Test
	public void idOrOptOutOfAnotherSdkAppIsTakenWithoutServer() throws Exception {
		BroadcastReceiver sharing = otherAppAnswers("shared-gid");
		final AppControler sdk = AppControler.getIncetance(context, new Intent(""));
		runStartedIDService();
		waitFor(() -> "shared-gid".equals(sdk.getMyGID()));
		// Taking another app's ID also sets the log permission to "1".
		assertEquals("1", sdk.getMyPrefLogPermission());

		// Clearing the preferences file named INF_VERSION plus the package resets the app to
		// having no ID. Swapping in a receiver that answers "" then gives an empty answer.
		context.getSharedPreferences(AppControler.INF_VERSION + "_" + context.getPackageName(), 0).edit().clear().commit();
		shadowOf((Application) context).clearStartedServices();
		context.unregisterReceiver(sharing);
		otherAppAnswers("");
		sdk.configure();
		runStartedIDService();
		// An empty answer sets permission "0" and GID "" without asking the server for get_gid.
		waitFor(() -> "0".equals(sdk.getMyPrefLogPermission()));
		assertEquals("", sdk.getMyGID());
		assertTrue(received("get_gid").isEmpty());
	}

	@Test
	public void idIsKeptWhereWorldReadablePreferencesAreRefused() {
		// Apps targeting N refuse world-readable preferences, and the stored ID and permission
		// still read back.
		context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		permitted("gid-24");
		AppClient client = AppClient.getInstance(context);
		assertEquals("gid-24", client.getID());
		assertTrue(client.isPermitted());
	}

	@Test
	public void blankOldIdLogsOnAgainAsRelogon() throws Exception {
		// A blank old ID leads to send_relogon instead of send_logon.
		final AppControler sdk = permitted("");
		runStartedIDService();
		assertEquals(1, requests("send_relogon").size());
		assertTrue(received("send_logon").isEmpty());
	}
}
