/*
 * Tests FloatViewPager's banner carousel. A "vp" list fetched with linktag banner fills a
 * ViewPager. Each page holds the banner image, whose id is its position, and a badge while the app
 * has no row in appc_click_history. A click records the app there, posts regist_cpi and opens the
 * market. A timer on the main looper moves the pager one page every 10 seconds.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Map;

import jp.co.galvetia.appc.sdk.android.utils.ImageCache;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FloatViewPagerTest extends SdkTest {

	/** The page of this position; its banner image has the position as id. */
	static ViewGroup page(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			if (page.getChildAt(0).getId() == position) {
				return page;
			}
		}
		return null;
	}

	@Test
	public void bannersShowNewBadgeUntilClickedAndFlipBackAndForth() throws Exception {
		permitted("gid-10");
		list("vp", app("com.example.a", "401", "A", ""), app("com.example.b", "402", "B", ""),
				app("com.example.c", "403", "C", ""));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View banner = new FloatViewPager(host).getView();
		host.setContentView(banner);
		final ViewPager pager = find(banner, ViewPager.class);
		waitFor(() -> pager.getAdapter() != null && page(pager, 0) != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("banner", requests("get_cpi_list").get(0).get("linktag"));
		// Two children means the banner image plus its badge; after the click only the image is
		// left.
		assertEquals(2, page(pager, 0).getChildCount());
		// Wait for the first banner image to reach ImageCache, so its background load has ended
		// before the click.
		waitFor(() -> ImageCache.getImage("http://android.giveapp.jp/images/banner/appc/401.png") != null);

		page(pager, 0).getChildAt(0).performClick();
		// Runs the main looper so that the badge removal posted by the click has been applied.
		idle();
		assertEquals(1, page(pager, 0).getChildCount());
		Map<String, String> cpi = requests("regist_cpi").get(0);
		assertEquals("401", cpi.get("ad_apps_id"));
		assertEquals("banner", cpi.get("linktag"));
		assertEquals("market://details?id=com.example.a&referrer=appC_" + host.getPackageName(), nextStarted(host).getDataString());
		SQLiteDatabase db = new MySQLiteOpenHelper(context).getReadableDatabase();
		// The click history gains exactly one row, holding ad id 401 with type app.
		Cursor c = db.rawQuery("SELECT ad_apps_id, type FROM appc_click_history", null);
		c.moveToFirst();
		assertEquals("401", c.getString(0));
		assertEquals("app", c.getString(1));
		assertEquals(1, c.getCount());
		c.close();
		db.close();

		// Each 10-second step moves one page, and the pager turns around at the ends instead of
		// wrapping. From page 0 of three it goes 1, 2, back to 1 and 0, then to 1 again.
		int[] order = { 1, 2, 1, 0, 1 };
		for (int expected : order) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			assertEquals(expected, pager.getCurrentItem());
		}
	}

	@Test
	public void secondPagerKeepsOneTimerWhichStopsWhenTheActivityFinishes() throws Exception {
		list("vp", app("com.example.a", "401", "A", ""), app("com.example.b", "402", "B", ""),
				app("com.example.c", "403", "C", ""));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// getView is called twice on one FloatViewPager. Two running timers would move the shown
		// pager two pages in 10 seconds, so landing on 1 shows only one timer runs.
		FloatViewPager banners = new FloatViewPager(host);
		final ViewPager first = find(banners.getView(), ViewPager.class);
		waitFor(() -> first.getAdapter() != null);
		View banner = banners.getView();
		host.setContentView(banner);
		final ViewPager pager = find(banner, ViewPager.class);
		waitFor(() -> pager.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, pager.getCurrentItem());
		// After finish, another 10 seconds leave the pager on page 1, so the timer has stopped
		// with the activity.
		host.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void clickedBannerHasNoBadgeInTheNextPager() throws Exception {
		list("vp", app("com.example.a", "401", "A", ""), app("com.example.b", "402", "B", ""));
		SQLiteDatabase db = new MySQLiteOpenHelper(context).getWritableDatabase();
		// The recorded click for 402 makes its page show the image alone, while 401 keeps its
		// badge.
		db.execSQL("INSERT INTO appc_click_history (ad_apps_id, type) VALUES (?, 'app')", new Object[] { "402" });
		db.close();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		View banner = new FloatViewPager(host).getView();
		host.setContentView(banner);
		final ViewPager pager = find(banner, ViewPager.class);
		waitFor(() -> page(pager, 1) != null);
		assertEquals(2, page(pager, 0).getChildCount());
		assertEquals(1, page(pager, 1).getChildCount());
		assertNotNull(pager.getAdapter());
	}
}
