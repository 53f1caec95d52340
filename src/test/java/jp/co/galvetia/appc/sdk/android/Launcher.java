/*
 * Starts AdServer on stubs/data and publishes its URL as the sdk.server property. It then builds
 * the activity named by -Dlaunch, AppCTest by default, lets background work finish, and prints
 * every visible non-empty text, including a showing dialog's. Last it renders the window at
 * 480x800 into target/<name>.png.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.AdServer;

/**
 * The README's start command: starts the stand-in server with the sample data, points the SDK at
 * it, launches AppCTest (or the activity named by -Dlaunch) the way the host does, prints the
 * screen's texts and saves a screenshot under target/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		AdServer server = new AdServer(0, new File("stubs/data"));
		server.start();
		// Set before the activity is built, so work started during its setup sees the property.
		System.setProperty("sdk.server", server.url());
		String name = System.getProperty("launch", "AppCTest");
		// -Dlaunch names a class in this package. asSubclass throws a ClassCastException if that
		// class is not an Activity.
		Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		// About two seconds of alternating main-looper idles and short sleeps let background loads
		// post their results to the UI thread and have them applied.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + name + " ==");
		print(decor);
		// A dialog has its own window outside the activity's decor, so its texts are printed
		// separately.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			print(dialog.getWindow().getDecorView());
		}
		// The decor has no real screen, so it is measured and laid out at the bitmap's 480x800
		// before drawing.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * Walks the tree depth first and skips an invisible or gone view together with all its
	 * children.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
