/*
 * Exercises AppClient's CPI registrations and checks the request each one posts, the activity it
 * opens and the ticket rows it writes to appc_regist_cpi. The first test covers a plain
 * registration, both market paths with and without redirect_url, and the PV path. The second shows
 * that a call without permission, or one for an installed package, posts nothing.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CpiTest extends SdkTest {

	/**
	 * Opens a fresh readable database for each count and closes it again, so the count sees every
	 * row the SDK has written up to that moment.
	 */
	int tickets(String pkg) {
		SQLiteDatabase db = new MySQLiteOpenHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM appc_regist_cpi WHERE package = ?", new String[] { pkg });
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	@Test
	public void registrationsPostTicketsAndOpenTheMarket() throws Exception {
		permitted("gid-7");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppClient client = AppClient.getInstance(host);

		client.registCPI(host, "com.example.t", "tagA");
		Map<String, String> cpi = requests("regist_cpi").get(0);
		assertEquals("com.example.t", cpi.get("target_package"));
		assertEquals("tagA", cpi.get("linktag"));
		// No ad id is given to registCPI, so the request carries "0"; target_package_exist is "0"
		// because com.example.t is not installed.
		assertEquals("0", cpi.get("ad_apps_id"));
		assertEquals("0", cpi.get("target_package_exist"));
		assertEquals("gid-7", cpi.get("sid"));
		assertEquals(1, tickets("com.example.t"));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("target_package", "com.example.m");
		params.put("ad_apps_id", "77");
		client.registCPI_Move2Market(host, params, "tagB");
		// Without redirect_url, the market URI carries the host's own package, prefixed with
		// appC_, as referrer.
		assertEquals("market://details?id=com.example.m&referrer=appC_" + host.getPackageName(), nextStarted(host).getDataString());
		params.put("redirect_url", "http://redirect.example/77");
		// Once params holds redirect_url, that URL is opened as it stands instead of the market
		// URI.
		client.registCPI_Move2Market(host, params, "tagB");
		assertEquals("http://redirect.example/77", nextStarted(host).getDataString());
		// The two market registrations post in the background, so the test waits for three
		// regist_cpi requests in all before counting two ticket rows for com.example.m.
		waitFor(() -> received("regist_cpi").size() == 3);
		assertEquals(2, tickets("com.example.m"));

		// params still holds redirect_url here, yet the PV path opens the market URI, so that path
		// does not use redirect_url.
		client.registPV_Move2PvMarket(host, params, "tagC");
		Map<String, String> pv = requests("regist_pv").get(0);
		assertEquals("77", pv.get("ad_apps_id"));
		assertEquals("tagC", pv.get("linktag"));
		assertEquals("market://details?id=com.example.m&referrer=appC_" + host.getPackageName(), nextStarted(host).getDataString());
	}

	@Test
	public void installedTargetOrNoPermissionRegistersNothing() throws Exception {
		AppClient client = AppClient.getInstance(context);
		client.registCPI(context, "com.example.t", "denied");
		permitted("gid-7");
		// The app's own package is always installed, so it stands for an installed target.
		client.registCPI(context, context.getPackageName(), "installed");
		client.registCPI(context, "com.example.u", "barrier");
		// The "barrier" call is made last, and the test waits until it has been posted. The extra
		// sleep gives any earlier post time to arrive, so exactly one received request shows the
		// denied and installed calls posted nothing.
		requests("regist_cpi");
		Thread.sleep(200);
		assertEquals(1, received("regist_cpi").size());
		assertEquals("barrier", received("regist_cpi").get(0).get("linktag"));
		assertEquals(0, tickets("com.example.t"));
	}
}
