/*
 * Starts FloatActivity with a two-item "vp" list and checks that its single tab holds a ViewPager.
 * The pager's adapter is set only after the list loads, so the test waits for it; it then checks
 * for one page per item and that the list was fetched with m=vp.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FloatActivityTest extends SdkTest {

	@Test
	public void prTabShowsTheBannerPager() throws Exception {
		list("vp", app("com.example.a", "401", "A", ""), app("com.example.b", "402", "B", ""));
		FloatActivity activity = Robolectric.buildActivity(FloatActivity.class).setup().get();
		assertEquals(1, activity.getTabHost().getTabWidget().getTabCount());
		final ViewPager pager = find(activity.getTabHost().getCurrentView(), ViewPager.class);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("vp", requests("get_cpi_list").get(0).get("m"));
	}
}
