/*
 * Checks how AppControler's state follows its log permission value and the appc_enable_max_version
 * meta-data. The first test walks one instance from an unset permission through "0" to "1" with a
 * GID. It checks which flags follow, and that an IDService start is recorded only while the
 * permission is unset. The second test shows that a limit one below the device's SDK level
 * disables the SDK and leaves it uninitialized.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import jp.co.galvetia.appc.sdk.android.background.IDService;
import jp.co.galvetia.appc.sdk.android.preference.AppControler;

import org.junit.Test;

public class ConfigureTest extends SdkTest {

	/**
	 * Robolectric's getNextStartedService removes the oldest recorded start, so each call consumes
	 * one, and null means nothing was started since the previous call.
	 */
	Intent startedService() {
		return shadowOf((Application) context).getNextStartedService();
	}

	@Test
	public void permissionStatesDecideSendingAndTheIdSearch() {
		AppControler sdk = AppControler.getIncetance(context, new Intent(""));
		assertTrue(sdk.isInitialized());
		assertFalse(sdk.isPemmitedLogSend());
		assertEquals(IDService.class.getName(), startedService().getComponent().getClassName());
		assertFalse(sdk.hasInitializedPackageInGroup());

		sdk.setMyPrefLogPermission("0");
		assertTrue(sdk.isInitialized());
		assertFalse(sdk.isPemmitedLogSend());
		// Setting a permission value records no further service start, so the ID search is left
		// alone once a choice exists.
		assertNull(startedService());
		assertTrue(sdk.hasInitializedPackageInGroup());
		assertFalse(sdk.hasLogPermissionInGroup());

		sdk.setMyGID("gid-c");
		sdk.setMyPrefLogPermission("1");
		assertTrue(sdk.isPemmitedLogSend());
		assertNull(startedService());
		assertTrue(sdk.hasLogPermissionInGroup());
		assertTrue(sdk.isMaster());
		assertFalse(sdk.isDisable());
	}

	@Test
	public void enableMaxVersionBelowTheDeviceDisablesTheSdk() {
		// A limit equal to the device level keeps the SDK enabled, so the limit is inclusive: on
		// level 28, a limit of 28 enables it and 27 disables it.
		metaData().putInt("appc_enable_max_version", Build.VERSION.SDK_INT);
		assertFalse(AppControler.getIncetance(context, new Intent("")).isDisable());
		metaData().putInt("appc_enable_max_version", Build.VERSION.SDK_INT - 1);
		AppControler sdk = AppControler.getIncetance(context, new Intent(""));
		assertTrue(sdk.isDisable());
		assertFalse(sdk.isInitialized());
	}
}
