/*
 * Tests the opt-out tab of FloatContents, reached through the PR list's privacy-policy footer. The
 * setting button reads the RadioGroup and shows an AlertDialog with the result. No choice asks for
 * one. Choice 0 issues a new ID: the GID is cleared, permission set to "1", IDService started and
 * send_logoff posted. Choice 1 erases the ID: permission "0", GID removed and send_logoff posted.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import jp.co.galvetia.appc.sdk.android.background.IDService;
import jp.co.galvetia.appc.sdk.android.preference.AppControler;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OptOutTest extends SdkTest {

	/** FloatContents' Opt-out tab, reached through the list's Privacy Policy footer. */
	FloatContents openOptOut() throws Exception {
		list("pr", app("com.example.a", "11", "アプリA", ""));
		final FloatContents activity = FloatContentsTest.start(new Intent());
		waitFor(() -> find(activity.getTabHost().getCurrentView(), ListView.class) != null);
		findText(activity.getTabHost().getCurrentView(), "プライバシーポリシー").performClick();
		findText(activity.getTabHost().getCurrentView(), "オプトアウト").performClick();
		return activity;
	}

	String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while the latest dialog is not showing, so waitFor can poll until a result
		// dialog appears.
		return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}

	@Test
	public void settingWithNoChoiceAsksForOne() throws Exception {
		FloatContents activity = openOptOut();
		find(activity.getTabHost().getCurrentView(), RadioGroup.class).clearCheck();
		findText(activity.getTabHost().getCurrentView(), "設定").performClick();
		assertEquals("項目が選択されていません。", latestMessage());
	}

	@Test
	public void issuingNewIdRemovesOldOneAndTurnsSendingBackOn() throws Exception {
		AppControler sdk = permitted("old-gid");
		FloatContents activity = openOptOut();
		// The radio buttons use ids 0 and 1, and 0, a new ID, is checked when the tab opens.
		assertEquals(0, find(activity.getTabHost().getCurrentView(), RadioGroup.class).getCheckedRadioButtonId());
		findText(activity.getTabHost().getCurrentView(), "設定").performClick();
		// The new-ID dialog shows only after its background step, so wait for it.
		waitFor(() -> latestMessage() != null);
		assertEquals("appC IDを新規に発行しました。\n※取得まで時間がかかる場合があります。", latestMessage());
		assertNull(sdk.getMyGID());
		assertEquals("1", sdk.getMyPrefLogPermission());
		assertEquals(IDService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(1, requests("send_logoff").size());
	}

	@Test
	public void erasingStopsSendingAndRemovesId() throws Exception {
		AppControler sdk = permitted("old-gid");
		FloatContents activity = openOptOut();
		find(activity.getTabHost().getCurrentView(), RadioGroup.class).check(1);
		findText(activity.getTabHost().getCurrentView(), "設定").performClick();
		assertEquals("appC IDを消去し、利用状況の送信停止をしました。", latestMessage());
		assertEquals("0", sdk.getMyPrefLogPermission());
		// The GID is removed after the dialog shows, so wait for it to become null.
		waitFor(() -> sdk.getMyGID() == null);
		assertEquals(1, requests("send_logoff").size());
	}
}
