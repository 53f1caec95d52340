/*
 * Covers the cut-in overlay from both entry points: the sample screen's second button and
 * AppClient's callBackBtnAdArea methods on a plain activity. The checks follow the overlay through
 * showing, the download tap, closing, removal on resume, the back key and finish mode.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BackBtnAdAreaTest extends SdkTest {

	void cutInList() throws Exception {
		// One cut-in ad, whose ad_apps_id 601 the download assertion checks.
		list("cutin", app("com.example.c", "601", "カットイン広告", "<app_description>広告の説明</app_description>"));
	}

	@Test
	public void cutInButtonShowsAdOverScreenWhichCloseRemoves() throws Exception {
		permitted("gid-13");
		cutInList();
		ActivityController<AppCTest> controller = Robolectric.buildActivity(AppCTest.class).setup();
		AppCTest activity = controller.get();
		((LinearLayout) activity.findViewById(R.id.main_layout)).getChildAt(1).performClick();
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		waitFor(() -> findText(content, "カットイン広告") != null);
		assertNotNull(findText(content, "広告の説明"));
		assertTrue(received("get_cpi_list").stream().anyMatch(r -> r.get("m").equals("cutin")));

		findText(content, "ダウンロード").performClick();
		Map<String, String> cpi = requests("regist_cpi").get(0);
		assertEquals("601", cpi.get("ad_apps_id"));
		assertEquals("cutin", cpi.get("linktag"));
		// The expected market URI names the ad's package and a referrer that ends with the host's
		// package name.
		assertEquals("market://details?id=com.example.c&referrer=appC_" + activity.getPackageName(), nextStarted(activity).getDataString());

		findText(content, "閉じる").performClick();
		assertNull(findText(content, "カットイン広告"));

		((LinearLayout) activity.findViewById(R.id.main_layout)).getChildAt(1).performClick();
		waitFor(() -> findText(content, "カットイン広告") != null);
		// Pausing and resuming the sample screen must remove an overlay that is showing.
		controller.pause().resume();
		assertNull(findText(content, "カットイン広告"));
	}

	@Test
	public void finishModeClosesTheActivityAndBackKeyWaitsWhileAdShows() throws Exception {
		cutInList();
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
		// Under an action bar theme the content root's context only wraps the activity.
		controller.get().setTheme(android.R.style.Theme_DeviceDefault);
		Activity host = controller.setup().get();
		final ViewGroup content = (ViewGroup) host.findViewById(android.R.id.content);
		AppClient client = AppClient.getInstance(host);
		client.callBackBtnAdAreaInit(content);
		client.callBackBtnAdArea(content);
		waitFor(() -> findText(content, "閉じる") != null);
		// True for both the down and the up event means the overlay consumed the back key, and the
		// host stays open.
		assertTrue(host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(host.isFinishing());

		// init removes the overlay without finishing the host; a fresh overlay is then fetched for
		// the close test.
		client.callBackBtnAdAreaInit(content);
		assertNull(findText(content, "閉じる"));
		client.callBackBtnAdArea(content);
		waitFor(() -> findText(content, "閉じる") != null);
		findText(content, "閉じる").performClick();
		// Closing here must unwrap the themed context to reach the activity and finish it.
		assertTrue(host.isFinishing());
	}

	@Test
	public void appEndMovesTheTaskToTheBack() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppClient.getInstance(host).appEnd();
		// appEnd is expected to move the task to the back rather than finish the activity.
		assertTrue(shadowOf(host).isTaskMovedToBack());
	}
}
