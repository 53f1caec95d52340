/*
 * Drives AppControler against scripted server answers to fix how it reads them. Status 200 counts
 * as success and other statuses fail. A 403 with command 1 also revokes the log permission and
 * clears the stored ID. It also checks that a host with no manifest meta-data still reaches the
 * server, and that the pr list is cached in appc_regist_xml, which the test ages by rewriting
 * nowtime.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;

import org.junit.Test;

public class ServerRulesTest extends SdkTest {

	@Test
	public void status200Succeeds403WithCommand1ForcesOptOut() throws Exception {
		final AppControler sdk = permitted("gid-15");
		write("check", "<result><status>200</status></result>");
		assertTrue(sdk.doControleHttpPublic("check"));
		write("check", "<result><status>500</status></result>");
		assertFalse(sdk.doControleHttpPublic("check"));
		// A plain failure leaves the permission as it was; only the 403 with command 1 below turns
		// it off.
		assertEquals("1", sdk.getMyPrefLogPermission());
		write("check", "<result><status>403</status><command>1</command></result>");
		assertFalse(sdk.doControleHttpPublic("check"));
		assertEquals("0", sdk.getMyPrefLogPermission());
		assertFalse(sdk.isPemmitedLogSend());
		waitFor(() -> sdk.getMyGID() == null);
	}

	@Test
	public void hostWithoutMetaDataStillReachesTheServer() throws Exception {
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
		AppControler sdk = permitted("gid-15");
		write("check", "<result><status>200</status></result>");
		assertTrue(sdk.doControleHttpPublic("check"));
		// Without meta-data the mk field is still sent, as an empty string.
		assertEquals("", received("check").get(0).get("mk"));
	}

	void ageCachedLists(long hours) {
		SQLiteDatabase db = new MySQLiteOpenHelper(context).getWritableDatabase();
		// Moves every cached row's nowtime back by the given hours in milliseconds, for example 2
		// hours is 7,200,000 ms, so no real waiting is needed.
		db.execSQL("UPDATE appc_regist_xml SET nowtime = ?", new Object[] { System.currentTimeMillis() - hours * 3600 * 1000 });
		db.close();
	}

	int listed(AppControler sdk) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("m", "pr");
		sdk.getCPIList(context, params);
		// Counts the apps left in sdk.mResult by getCPIList, which gives the same figure whether
		// the list came from the server or from the cache.
		return sdk.mResult.convertResultAppData().size();
	}

	@Test
	public void listIsCachedFifteenMinutesAndFallsBackToOneYoungerThanADay() throws Exception {
		AppControler sdk = permitted("gid-15");
		list("pr", app("com.example.a", "11", "A", ""), app("com.example.b", "12", "B", ""));
		assertEquals(2, listed(sdk));
		assertEquals(2, listed(sdk));
		// The second call within fifteen minutes is answered from the cache, so the server has
		// seen only one get_cpi_list.
		assertEquals(1, received("get_cpi_list").size());

		// With the file gone, the server answers a bare status 200 with no apps.
		new File(data.getRoot(), "pr.xml").delete();
		ageCachedLists(2);
		// At two hours the cache is past fifteen minutes, so a second request goes out. It gets no
		// apps, and the list younger than a day is used instead.
		assertEquals(2, listed(sdk));
		assertEquals(2, received("get_cpi_list").size());
		ageCachedLists(25);
		// At 25 hours the cached list is too old to fall back on, so the empty answer stands.
		assertEquals(0, listed(sdk));
	}
}
