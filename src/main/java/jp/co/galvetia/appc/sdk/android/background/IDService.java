/*
 * Does its work in onStartCommand and offers no binding; a null intent or an intent without the
 * start action does nothing.
 */
package jp.co.galvetia.appc.sdk.android.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;

/**
 * Started with action "start" while the app has no ID: asks the other SDK apps for theirs, else
 * the server. AppControler stops it once the ID is stored and the logon sent.
 */
public class IDService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "start".equals(intent.getAction())) {
			AppControler.getIncetance(this, new Intent("")).procGID();
		}
		// Not sticky, so the system does not restart the service with a null intent after killing
		// it.
		return START_NOT_STICKY;
	}
}
