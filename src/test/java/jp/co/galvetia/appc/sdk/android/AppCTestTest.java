/*
 * Checks the sample screen's first two buttons, the marquee fed from the mv list, what a marquee
 * tap stores and starts, and that the marquee still works when the app targets Android N.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppCTestTest extends SdkTest {

	@Test
	public void showsButtonsAndMarqueeWhoseTapOpensThePrPage() throws Exception {
		// Two apps with marquee texts; the first app's text is the one expected on screen.
		list("mv", app("com.example.a", "11", "A", "<markee_text>今日のおすすめアプリ</markee_text>"),
				app("com.example.b", "12", "B", "<markee_text>二番目</markee_text>"));
		AppCTest activity = Robolectric.buildActivity(AppCTest.class).setup().get();
		LinearLayout main = (LinearLayout) activity.findViewById(R.id.main_layout);
		assertEquals("ダイアログ起動", ((Button) main.getChildAt(0)).getText().toString());
		assertEquals("Cut In スタート！", ((Button) main.getChildAt(1)).getText().toString());
		final FrameLayout marquee = (FrameLayout) main.getChildAt(2);
		final TextView text = (TextView) marquee.getChildAt(0);
		// Waits because the text arrives after setup rather than during it.
		waitFor(() -> text.getText().toString().equals("今日のおすすめアプリ"));
		assertEquals("mv", requests("get_cpi_list").get(0).get("m"));
		// Three children before the tap and two after it, so the tap removes one child of the
		// marquee.
		assertEquals(3, marquee.getChildCount());

		marquee.performClick();
		assertEquals(2, marquee.getChildCount());
		// The click date is stored as yyyy/MM/dd in the preferences named by INF_VERSION, an
		// underscore and the package name.
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		assertEquals(today, activity.getSharedPreferences(AppControler.INF_VERSION + "_" + activity.getPackageName(), 0)
				.getString("click_date", null));
		Intent web = nextStarted(activity);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("pr_list", web.getStringExtra("type"));
		assertEquals("marquee_web", web.getStringExtra("pr_type"));

		main.getChildAt(0).performClick();
		assertEquals(FloatContents.class.getName(), nextStarted(activity).getComponent().getClassName());
		// Null means the button started nothing besides FloatContents.
		assertNull(nextStarted(activity));
	}

	@Test
	public void marqueeWorksWhereWorldReadablePreferencesAreRefused() {
		// Targeting N makes world-readable preference modes throw SecurityException, so this test
		// shows the marquee does not depend on them.
		context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		AppCTest activity = Robolectric.buildActivity(AppCTest.class).setup().get();
		FrameLayout marquee = (FrameLayout) ((LinearLayout) activity.findViewById(R.id.main_layout)).getChildAt(2);
		assertEquals(3, marquee.getChildCount());
		marquee.performClick();
		assertEquals(2, marquee.getChildCount());
	}
}
