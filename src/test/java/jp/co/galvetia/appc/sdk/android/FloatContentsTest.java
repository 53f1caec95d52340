/*
 * Drives the tabbed FloatContents activity through Robolectric. The PR, hot-apps, game and
 * staff-review tabs fill from get_cpi_list by mode. List footers switch to terms, privacy and
 * opt-out tabs, and a failed load shows a communication error. A redirect_tab extra or the
 * visibility meta-data chooses which tabs exist and which one opens. start builds and resumes the
 * activity with the given intent, and shownList waits because lists fill in the background after
 * their tab is shown.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FloatContentsTest extends SdkTest {

	/**
	 * Static so that OptOutTest can reach the opt-out tab the same way.
	 */
	static FloatContents start(Intent intent) {
		return Robolectric.buildActivity(FloatContents.class, intent).setup().get();
	}

	/** The list of the tab shown, once it has loaded. */
	ListView shownList(final FloatContents activity) throws Exception {
		// The ListView exists only after the background load, so poll until it appears, then look
		// it up once more to return it.
		waitFor(() -> find(activity.getTabHost().getCurrentView(), ListView.class) != null);
		return find(activity.getTabHost().getCurrentView(), ListView.class);
	}

	@Test
	public void prRowTapRegistersCpiAndOpensMarket() throws Exception {
		permitted("gid-1");
		list("pr", app("com.example.a", "11", "アプリA", "<app_description>説明A</app_description>"),
				app("com.example.b", "12", "アプリB", ""));
		FloatContents activity = start(new Intent());
		ListView list = shownList(activity);
		// Footers are ListView rows too, so they are subtracted; two list items give 2.
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(0, null, list);
		// PR rows put "[PR] " before the title and show the text of the app_description element.
		assertNotNull(findText(row, "[PR] アプリA"));
		assertNotNull(findText(row, "説明A"));

		// A PR row tap posts regist_cpi tagged appC_pr with the row's ad id, then opens the market
		// with the host package as referrer.
		list.performItemClick(row, 0, 0);
		Map<String, String> cpi = requests("regist_cpi").get(0);
		assertEquals("appC_pr", cpi.get("linktag"));
		assertEquals("11", cpi.get("ad_apps_id"));
		assertEquals("com.example.a", cpi.get("target_package"));
		assertEquals("0", cpi.get("target_package_exist"));
		assertEquals("market://details?id=com.example.a&referrer=appC_" + activity.getPackageName(),
				nextStarted(activity).getDataString());
		// The lists' and the registration's background threads end with their work.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("BGThread")));
	}

	@Test
	public void rankingTabsLoadTheirListsAndStaffReviewOpensItsPage() throws Exception {
		list("ha", app("com.example.h", "21", "ホット", "<app_moment>2600</app_moment>"));
		list("gm", app("com.example.g", "31", "ゲーム", ""));
		list("sr", app("com.example.s", "41", "レビュー", "<content_url>http://review.example/1.html</content_url>"
				+ "<content_author>スタッフ</content_author>"));
		FloatContents activity = start(new Intent());
		// Tab indexes 1 to 3 use list modes ha, gm and sr. Ranking rows put the rank before the
		// title, so the first row reads "1.".
		activity.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		ListView list = shownList(activity);
		assertNotNull(findText(list.getAdapter().getView(0, null, list), "1.ホット"));
		activity.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		list = shownList(activity);
		assertNotNull(findText(list.getAdapter().getView(0, null, list), "1.ゲーム"));
		activity.getTabHost().getTabWidget().getChildTabViewAt(3).performClick();
		list = shownList(activity);
		View row = list.getAdapter().getView(0, null, list);
		// The author is shown followed by a run of spaces, and findText matches that text exactly.
		assertNotNull(findText(row, "スタッフ       "));

		list.performItemClick(row, 0, 0);
		// A staff-review row switches to tab9, a WebView that loads the row's content_url with the
		// activity bound as "SDK". registCpiByStaffReview must keep @JavascriptInterface or the
		// page cannot call it.
		assertEquals("tab9", activity.getTabHost().getCurrentTabTag());
		WebView web = find(activity.getTabHost().getCurrentView(), WebView.class);
		assertEquals("http://review.example/1.html", shadowOf(web).getLastLoadedUrl());
		assertSame(activity, shadowOf(web).getJavascriptInterface("SDK"));
		assertTrue(FloatContents.class.getMethod("registCpiByStaffReview", String.class).isAnnotationPresent(JavascriptInterface.class));
		// Opening the review starts no activity; it stays inside the tab host.
		assertNull(nextStarted(activity));
		// Each of the three ranking modes was requested. Repeats collapse under distinct(), and pr
		// is excluded because the first tab asks for it.
		assertEquals(3, received("get_cpi_list").stream().map(r -> r.get("m")).filter(m -> !m.equals("pr")).distinct().count());
	}

	@Test
	public void footersOpenTermsAndPrivacyPolicyWhichLeadsToOptOut() throws Exception {
		list("pr", app("com.example.a", "11", "アプリA", ""));
		FloatContents activity = start(new Intent());
		ListView list = shownList(activity);
		// The first footer leads to tab8, whose back button returns to tab1, the PR tab.
		findText(list, "利用規約").performClick();
		assertEquals("tab8", activity.getTabHost().getCurrentTabTag());
		assertNotNull(findText(activity.getTabHost().getCurrentView(), "利用規約"));
		findText(activity.getTabHost().getCurrentView(), "戻る").performClick();
		assertEquals("tab1", activity.getTabHost().getCurrentTabTag());

		list = shownList(activity);
		findText(list, "プライバシーポリシー").performClick();
		// The privacy policy tab is tab6, and its opt-out button leads to tab7, whose setting
		// button OptOutTest drives.
		assertEquals("tab6", activity.getTabHost().getCurrentTabTag());
		findText(activity.getTabHost().getCurrentView(), "オプトアウト").performClick();
		assertEquals("tab7", activity.getTabHost().getCurrentTabTag());
		assertNotNull(findText(activity.getTabHost().getCurrentView(), "設定"));
	}

	@Test
	public void failedListShowsCommunicationErrorAndCloseFinishes() throws Exception {
		final FloatContents activity = start(new Intent());
		// No list is served here, so the load fails and the error text replaces the list.
		waitFor(() -> findText(activity.getTabHost().getCurrentView(),
				"通信エラーが発生しました。\n※電波状態の良い場所で再度試してみてください。\n") != null);
		// Tab index 4 is the close tab, and selecting it finishes the activity.
		activity.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hostsRedirectTabOpensThatTab() throws Exception {
		// redirect_tab picks the starting tab; tab3 is the game ranking, so the gm list is
		// requested.
		FloatContents activity = start(new Intent().putExtra("redirect_tab", "tab3"));
		assertEquals("tab3", activity.getTabHost().getCurrentTabTag());
		waitFor(() -> received("get_cpi_list").stream().anyMatch(r -> r.get("m").equals("gm")));
	}

	@Test
	public void visibilityBShowsStaffReviewAndCloseOnly() throws Exception {
		// Visibility "B" leaves two tabs and starts on tab4. A redirect to tab5 then finishes the
		// activity at once.
		metaData().putString("appc_float_contents_visibility", "B");
		FloatContents activity = start(new Intent());
		assertEquals(2, activity.getTabHost().getTabWidget().getTabCount());
		assertEquals("tab4", activity.getTabHost().getCurrentTabTag());
		assertTrue(start(new Intent().putExtra("redirect_tab", "tab5")).isFinishing());
	}
}
