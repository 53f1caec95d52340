/*
 * Feeds ResultParser hand-built result XML and checks how it is split. Top-level control elements
 * come back from getResult, keyed by element name. Each app element becomes one map in
 * convertResultAppData, with its tags renamed to shorter keys: app_id to package, app_name to
 * title, app_image to icon_url, app_price to price, and so on. Empty input is expected to give
 * empty results rather than an error.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ResultParserTest extends SdkTest {

	@Test
	public void readsControlFieldsAndAppItems() throws Exception {
		ResultParser parser = new ResultParser(context);
		parser.parseListXml("<result><status>403</status><command>1</command><gid>g-1</gid><list_title>おすすめ</list_title>"
				+ "<apps>" + app("com.example.a", "11", "A", "<app_price>無料</app_price><app_rating>4.5</app_rating>"
						+ "<app_am_category>パズル</app_am_category><app_type>ゲーム</app_type><markee_text>M</markee_text>"
						+ "<banner_url>http://b.example/1.png</banner_url><redirect_url>http://r.example/1</redirect_url>")
				+ app("com.example.b", "12", "B", "<content_url>http://c.example/2</content_url>") + "</apps></result>");
		// Control fields keep their XML element names as keys, and non-ASCII text such as the list
		// title comes through unchanged.
		HashMap<String, String> control = parser.getResult();
		assertEquals("403", control.get("status"));
		assertEquals("1", control.get("command"));
		assertEquals("g-1", control.get("gid"));
		assertEquals("おすすめ", control.get("list_title"));
		// Apps come back in document order, so index 0 is com.example.a.
		List<HashMap<String, String>> apps = parser.convertResultAppData();
		assertEquals(2, apps.size());
		HashMap<String, String> a = apps.get(0);
		assertEquals("com.example.a", a.get("package"));
		assertEquals("A", a.get("title"));
		assertEquals("11", a.get("ad_apps_id"));
		// icon_url is taken from app_image, which the app helper builds from the ad_apps_id 11.
		assertEquals("http://img.app-c.example/icon/11.png", a.get("icon_url"));
		assertEquals("無料", a.get("price"));
		assertEquals("4.5", a.get("rating"));
		assertEquals("パズル", a.get("category"));
		assertEquals("ゲーム", a.get("type"));
		assertEquals("M", a.get("markee_text"));
		assertEquals("http://b.example/1.png", a.get("banner_url"));
		assertEquals("http://r.example/1", a.get("redirect_url"));
		assertEquals("http://c.example/2", apps.get(1).get("content_url"));
		// An element that an app lacks gives no key, so get returns null rather than an empty
		// string.
		assertNull(apps.get(1).get("price"));
	}

	@Test
	public void emptyInputGivesNoAppsAndNoStatus() throws Exception {
		ResultParser parser = new ResultParser(context);
		// For empty input both collections are empty, and status is absent rather than given a
		// default.
		assertTrue(parser.parseListXml("").isEmpty());
		assertTrue(parser.convertResultAppData().isEmpty());
		assertNull(parser.getResult().get("status"));
	}
}
