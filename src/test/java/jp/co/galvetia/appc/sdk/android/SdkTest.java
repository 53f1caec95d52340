/*
 * Base class for the SDK's Robolectric tests. Before each test it starts an AdServer whose data
 * folder is the test's temporary folder, sets sdk.server and resets the static instance fields of
 * AppClient and backBtnAdArea. After each test it stops the server and clears the property. Tests
 * write answer files with list and write, run the main looper with idle or waitFor, and read what
 * the SDK posted through requests and received, which filter the server's shared request log by
 * act.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/**
 * Each test gets its own stand-in server on a free port, reached through sdk.server, with the
 * lists the test writes into its data folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

	/**
	 * The TemporaryFolder rule makes a new empty folder for each test and deletes it afterwards,
	 * so answer files never carry over between tests.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	protected AdServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; url() then reports the port actually bound.
		server = new AdServer(0, data.getRoot());
		server.start();
		// Set before the test body creates any SDK object, so the address always names this test's
		// server.
		System.setProperty("sdk.server", server.url());
		context = RuntimeEnvironment.getApplication();
		// The process-wide instances outlive a test in Robolectric's class loader.
		for (Class<?> c : new Class<?>[] { AppClient.class, backBtnAdArea.class }) {
			// getDeclaredField throws NoSuchFieldException if either class has no field named
			// instance, which fails setup for every test.
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("sdk.server");
	}

	/** Writes the data file name.xml: a result with status 200 and these apps. */
	protected void list(String name, String... apps) throws Exception {
		// Apps are concatenated as given, so a call with no apps writes an empty apps element
		// under status 200.
		write(name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><status>200</status><apps>"
				+ String.join("", apps) + "</apps></result>");
	}

	/** The first view of this type below root, depth first, or null. */
	protected static <T extends View> T find(View root, Class<T> type) {
		// isInstance also matches subclasses, so find(root, View.class) returns root itself.
		return type.cast(first(root, type::isInstance));
	}

	/** The view below root whose text is this text, or null. */
	protected static TextView findText(View root, String text) {
		// The text must match exactly, including case and whitespace.
		return (TextView) first(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
	}

	/**
	 * Pre-order depth-first search: root is tested before its children, and children in index
	 * order, so the first match in layout order wins.
	 */
	private static View first(View root, Predicate<View> match) {
		if (match.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = first(((ViewGroup) root).getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected void write(String name, String xml) throws Exception {
		// Encoded as UTF-8 so that Japanese test data reaches the SDK byte for byte; a file of the
		// same name is overwritten.
		Files.write(new File(data.getRoot(), name + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** One app element; more holds further elements, such as <markee_text>. */
	protected static String app(String pkg, String adAppsId, String name, String more) {
		// The icon path comes from adAppsId, so adAppsId 11 gives an icon path ending in
		// /icon/11.png, which ResultParserTest expects as icon_url.
		return "<app><app_id>" + pkg + "</app_id><ad_apps_id>" + adAppsId + "</ad_apps_id><app_name>" + name
				+ "</app_name><app_image>http://img.app-c.example/icon/" + adAppsId + ".png</app_image>" + more
				+ "</app>";
	}

	/** The app's meta-data, as the manifest gives it; a test may change it before it starts a job. */
	protected Bundle metaData() {
		return shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
	}

	/** The next activity that this one started, or null. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Sending permitted with a stored ID, as after the user's consent. */
	protected AppControler permitted(String gid) {
		AppControler sdk = AppControler.getIncetance(context, new Intent(""));
		// Services started while getIncetance ran are cleared, so a test's service checks see only
		// later starts.
		shadowOf((Application) context).clearStartedServices();
		sdk.setMyGID(gid);
		// The permission is stored as the string "1"; PermissionTest expects "0" for off.
		sdk.setMyPrefLogPermission("1");
		return sdk;
	}

	protected static void idle() {
		// Runs only the tasks already due on the main looper and does not wait for work on other
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds with a 20 ms sleep give the ten-second limit. The looper is run before each
		// check, so that posted callbacks get the chance to make the condition true.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// Reached only when all 500 checks returned false; an exception thrown by the condition
		// propagates instead.
		fail("condition not reached");
	}

	/** The requests the server received with this act, after waiting for the first of them. */
	protected List<Map<String, String>> requests(final String act) throws Exception {
		// The list is read again after the wait, so it includes every matching request so far, but
		// none that arrive later.
		waitFor(() -> !received(act).isEmpty());
		return received(act);
	}

	protected List<Map<String, String>> received(String act) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		// The lock is held while iterating because server threads may add requests at the same
		// time.
		synchronized (server.requests) {
			for (Map<String, String> r : server.requests) {
				if (act.equals(r.get("act"))) {
					found.add(r);
				}
			}
		}
		return found;
	}
}
