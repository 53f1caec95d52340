/*
 * Starts WebViewActivity with type, pr_type and ad_apps_id extras and checks the page URL it loads
 * for each type. It also checks that the activity exposes itself to pages as the JavaScript object
 * SDK, and what each bridge method does: report whether a package is installed, open the store and
 * post regist_cpi, or start AgreementStarter.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewActivityTest extends SdkTest {

	WebViewActivity start(String type) {
		Intent intent = new Intent(context, WebViewActivity.class).putExtra("type", type)
				.putExtra("pr_type", "simple_web").putExtra("ad_apps_id", "55");
		// setup() runs the activity through create, start, post-create and resume, so the WebView
		// has already been given its URL when this returns.
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	@Test
	public void loadsPrPageAndOffersTheJavaScriptBridge() throws Exception {
		permitted("gid-12");
		WebViewActivity activity = start("detail");
		WebView web = find(activity.getWindow().getDecorView(), WebView.class);
		String pkg = activity.getPackageName();
		// For type detail, ad_apps_id 55 becomes a path segment and the version parameter is 2.2.
		assertEquals("https://ads.example/PrDetail/55/?media_pn=" + pkg + "&version=2.2&pr_type=simple_web",
				shadowOf(web).getLastLoadedUrl());
		assertSame(activity, shadowOf(web).getJavascriptInterface("SDK"));
		// From targetSdk 17 on, a page reaches only the methods marked for it.
		assertTrue(WebViewActivity.class.getMethod("registCpiByStaffReview", String.class, String.class).isAnnotationPresent(JavascriptInterface.class));
		assertTrue(WebViewActivity.class.getMethod("DisplayAgreement").isAnnotationPresent(JavascriptInterface.class));
		assertTrue(WebViewActivity.class.getMethod("checkInstalledApps", String.class).isAnnotationPresent(JavascriptInterface.class));

		// The app's own package is installed under Robolectric, so it answers "1"; an unknown
		// package gives "0".
		assertEquals("1", activity.checkInstalledApps(pkg));
		assertEquals("0", activity.checkInstalledApps("com.example.none"));
		activity.registCpiByStaffReview("com.example.r", "");
		// The store link carries the host package in its referrer, as appC_ followed by the
		// package name.
		assertEquals("market://details?id=com.example.r&referrer=appC_" + pkg, nextStarted(activity).getDataString());
		Map<String, String> cpi = requests("regist_cpi").get(0);
		assertEquals("55", cpi.get("ad_apps_id"));
		// The regist_cpi post takes ad_apps_id and linktag from the activity's extras, 55 and
		// simple_web, not from the arguments of the bridge call.
		assertEquals("simple_web", cpi.get("linktag"));
		activity.DisplayAgreement();
		Intent agreement = nextStarted(activity);
		assertEquals(AgreementStarter.class.getName(), agreement.getComponent().getClassName());
		// No redirect class was given, so the extra is an empty string rather than null.
		assertEquals("", agreement.getStringExtra("redirect_class"));

		web = find(start("pr_list").getWindow().getDecorView(), WebView.class);
		// For pr_list the URL has no ad_apps_id segment, uses version 2.2.2, and adds utm tracking
		// parameters.
		assertEquals("https://ads.example/PrDetail/?media_pn=" + pkg + "&version=2.2.2&pr_type=simple_web"
				+ "&utm_source=appc&utm_medium=android&utm_term=simple_web&utm_content=textlink&utm_campaign=appc2.2.2",
				shadowOf(web).getLastLoadedUrl());
	}
}
