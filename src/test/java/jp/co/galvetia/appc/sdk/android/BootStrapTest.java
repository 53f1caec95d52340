/*
 * Tests the install report through rows in appc_regist_cpi. A row written before an install
 * broadcast decides whether that install is reported, and the row count shows which rows were used
 * up.
 */
package jp.co.galvetia.appc.sdk.android;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import jp.co.galvetia.appc.sdk.android.background.BootStrap;

import org.junit.Test;

public class BootStrapTest extends SdkTest {

	/**
	 * Writes a row for pkg with nowtime age milliseconds in the past; for example, 10 * 60 * 1000
	 * is ten minutes.
	 */
	void ticket(String pkg, long age) {
		SQLiteDatabase db = new MySQLiteOpenHelper(context).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("package", pkg);
		row.put("nowtime", System.currentTimeMillis() - age);
		db.insert("appc_regist_cpi", null, row);
		db.close();
	}

	int tickets() {
		SQLiteDatabase db = new MySQLiteOpenHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM appc_regist_cpi", null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	/** Delivers the package broadcast to the receiver that the manifest names for it. */
	void packageBroadcast(String action, String pkg) throws Exception {
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		// Resolving through the package manager also tests the manifest's intent filters, not only
		// the receivers.
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
		}
	}

	@Test
	public void addedPackageWithTicketIsReportedOnce() throws Exception {
		permitted("gid-8");
		ticket("com.example.new", 10 * 60 * 1000);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.new");
		assertEquals("com.example.new::PACKAGE_ADD;", requests("logging_change").get(0).get("apps"));
		assertEquals("gid-8", requests("logging_change").get(0).get("sid"));
		// The row is expected to be gone once it has been reported.
		assertEquals(0, tickets());
	}

	@Test
	public void onlyTicketsYoungerThanAnHourCountAndBootIsIgnored() throws Exception {
		permitted("gid-8");
		ticket("com.example.old", 61 * 60 * 1000);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.old");
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.none");
		// The 61-minute row, one minute past the hour, is expected to be removed without a report.
		assertEquals(0, tickets());
		ticket("com.example.boot", 0);
		new BootStrap().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast leaves the fresh row in place.
		assertEquals(1, tickets());
		ticket("com.example.barrier", 0);
		packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.barrier");
		// A single report for the whole test shows that the old row, the package without a row and
		// the boot broadcast sent nothing.
		assertEquals(1, requests("logging_change").size());
		assertEquals("com.example.barrier::PACKAGE_ADD;", received("logging_change").get(0).get("apps"));
	}
}
