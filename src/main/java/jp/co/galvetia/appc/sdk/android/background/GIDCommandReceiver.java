/*
 * Answers within an ordered broadcast. Each receiver reads the result extras left by earlier
 * receivers, appends its own answer to the same list and puts the list back, so the sender gets
 * one entry per app that answered. Any action other than SDK_PACKAGE_ID is handled as the remove
 * command.
 */
package jp.co.galvetia.appc.sdk.android.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.preference.AppPreference;

/**
 * Answers the ID commands that the SDK apps on the device send each other. On ...gid.search it
 * adds this app's ID to the result list "gid_search_result" while sending is on, and "" once the
 * user has opted out; with no permission yet it adds nothing. On ...gid.remove it clears this
 * app's ID.
 */
public class GIDCommandReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppControler mySdk = AppControler.getIncetance(context, intent);

		if (AppPreference.SDK_PACKAGE_ID.equals(intent.getAction())) {
			String permission = mySdk.getMyPrefLogPermission();
			String gid = mySdk.getMyGID();
			String answer = null;
			// An empty stored ID counts as none, so a consenting app with no ID yet adds nothing
			// rather than an opt-out entry.
			if ("1".equals(permission) && gid != null && !gid.equals("")) {
				answer = gid;
			} else if ("0".equals(permission)) {
				answer = "";
			}
			if (answer != null) {
				Bundle results = getResultExtras(true);
				ArrayList<String> list = results.getStringArrayList("gid_search_result");
				if (list == null) {
					list = new ArrayList<String>();
				}
				list.add(answer);
				results.putStringArrayList("gid_search_result", list);
			}
		} else {
			mySdk.setMyGID(null);
		}
	}
}
