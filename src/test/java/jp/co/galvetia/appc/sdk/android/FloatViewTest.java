/*
 * Covers FloatView, the panel a host adds to its layout. The default mode is a single scrolling
 * row of "random" icons with a logo button. Mode "B" stacks PR and ranking lists under a title
 * that folds and unfolds them. The visibility, color-skin and max-version meta-data decide whether
 * a real panel or an empty TextView comes back. panel builds a new host each call and keeps it in
 * host for reading the intents it started.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FloatViewTest extends SdkTest {

	/**
	 * Replaced on each panel() call, so nextStarted(host) always reads the latest panel's
	 * activity.
	 */
	Activity host;

	/** The panel as a host adds it to its layout, with the settings the meta-data gives. */
	View panel() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		View panel = new FloatView(host).getView();
		LinearLayout root = new LinearLayout(host);
		root.addView(panel);
		host.setContentView(root);
		return panel;
	}

	/**
	 * The icons sit inside the scroll's single child.
	 */
	static ViewGroup icons(ArrowHorizontalScroll scroll) {
		return (ViewGroup) scroll.getChildAt(0);
	}

	@Test
	public void singleRowShowsIconsWhoseTapRegistersCpiAndLogoOpensPrPage() throws Exception {
		permitted("gid-9");
		list("random", app("com.example.a", "501", "A", ""), app("com.example.b", "502", "B", ""),
				app("com.example.c", "503", "C", ""));
		View panel = panel();
		final ArrowHorizontalScroll scroll = find(panel, ArrowHorizontalScroll.class);
		// Until the list arrives, the row's first child is a TextView, so wait for three children
		// with no TextView first.
		waitFor(() -> icons(scroll).getChildCount() == 3 && !(icons(scroll).getChildAt(0) instanceof TextView));
		assertEquals("random", requests("get_cpi_list").get(0).get("m"));
		// Icon images load after the icons themselves, so wait for the last one's drawable before
		// tapping.
		waitFor(() -> ((ImageView) icons(scroll).getChildAt(2)).getDrawable() != null);

		icons(scroll).getChildAt(1).performClick();
		Map<String, String> cpi = requests("regist_cpi").get(0);
		assertEquals("502", cpi.get("ad_apps_id"));
		assertEquals("floatview", cpi.get("linktag"));
		assertEquals("market://details?id=com.example.b&referrer=appC_" + host.getPackageName(), nextStarted(host).getDataString());

		// Measuring at 100x50 gives the scroll a width. goToRightEdge then scrolls to the content
		// width minus 100, and goToLeftEdge scrolls back to 0.
		scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 100, 50);
		scroll.goToRightEdge();
		assertEquals(icons(scroll).getWidth() - 100, scroll.getScrollX());
		scroll.goToLeftEdge();
		assertEquals(0, scroll.getScrollX());

		// The logo is the panel's only ImageButton, and it opens WebViewActivity with pr_type
		// simple_web.
		find(panel, ImageButton.class).performClick();
		Intent web = nextStarted(host);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("simple_web", web.getStringExtra("pr_type"));
	}

	@Test
	public void stackedListsToggleByTitleAndTowerButtonOpensItsPage() throws Exception {
		metaData().putString("appc_floatview_mode", "B");
		final View panel = panel();
		assertNotNull(findText(panel, "PR"));
		assertNotNull(findText(panel, "HotApps Ranking"));
		assertNotNull(findText(panel, "GameRanking"));
		// Mode "B" fetches its three lists, one per stacked section.
		waitFor(() -> received("get_cpi_list").size() == 3);

		final TextView title = findText(panel, "Recommended Apps for You !");
		// The toggle sets new params from its timer; the panel's first params already wrap.
		final ViewGroup.LayoutParams closed = panel.getLayoutParams();
		title.performClick();
		// Opening swaps in new params and grows the panel past the title. Closing brings the
		// height back to exactly the title's height.
		waitFor(() -> panel.getLayoutParams() != closed && panel.getHeight() > title.getHeight());
		title.performClick();
		waitFor(() -> panel.getLayoutParams().height == title.getHeight());

		// The appC text is the tower button, which opens the web page with pr_type tower_web.
		findText(panel, "appC").performClick();
		assertEquals("tower_web", nextStarted(host).getStringExtra("pr_type"));
	}

	@Test
	public void visibilityAndSkinRules() throws Exception {
		AppControler sdk = permitted("gid-9");
		// With permission "1", visibilities A and B give a LinearLayout panel, while C and D do
		// not.
		for (String v : new String[] { "A", "B", "C", "D" }) {
			metaData().putString("appc_floatview_visibility", v);
			assertEquals(v, v.equals("A") || v.equals("B"), panel() instanceof LinearLayout);
		}
		// With permission "0", A and C give the panel. So A always shows, B only when permitted, C
		// only when not, and D never.
		sdk.setMyPrefLogPermission("0");
		for (String v : new String[] { "A", "B", "C", "D" }) {
			metaData().putString("appc_floatview_visibility", v);
			assertEquals(v, v.equals("A") || v.equals("C"), panel() instanceof LinearLayout);
		}
		metaData().putString("appc_floatview_visibility", "A");
		// The background gradient's first color follows the skin name, and "Black" is matched with
		// its capital letter.
		int[] skins = { Color.parseColor("#FFBCDA1B"), Color.parseColor("#FFFFD1D4"), Color.parseColor("#FF333333") };
		String[] names = { "green", "pink", "Black" };
		for (int i = 0; i < names.length; i++) {
			metaData().putString("appc_floatview_color_skin_type", names[i]);
			assertEquals(names[i], skins[i], ((GradientDrawable) panel().getBackground()).getColors()[0]);
		}
		// A max version below the device's level returns an empty TextView instead of a panel.
		metaData().putInt("appc_enable_max_version", Build.VERSION.SDK_INT - 1);
		View disabled = panel();
		assertTrue(disabled instanceof TextView && ((TextView) disabled).getText().length() == 0);
	}
}
