/*
 * Ignores BOOT_COMPLETED and hands other broadcasts to BgAppChange once the SDK reports it is
 * initialized, configured and permitted to send logs.
 */
package jp.co.galvetia.appc.sdk.android.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.utils.Logger;

public class BootStrap extends BroadcastReceiver {
	// logger
    private static final String LOG_TAG_BASE = "appC";
	public static final String LOG_TAG_BG = LOG_TAG_BASE + "-BG-STARTER";
    public static final Logger LOGGER = new Logger(LOG_TAG_BG);

	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		// BOOT_COMPLETEDで起動する場合
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
			// Boot broadcasts end here without touching the SDK.
			return;
		}
		
		final AppControler mySdk = AppControler.getIncetance(context, intent);
		
		// 事前チェック
		if(
			// SDK設定チェク
			mySdk.isInitialized() == true &&
			mySdk.isConfigureSuccess() == true &&
			// ログ権限チェック
			mySdk.isPemmitedLogSend() == true){
			
			// A new BgAppChange runs per broadcast, synchronously up to posting the send.
			BgAppChange changeApp = new BgAppChange();
			changeApp.onReceive(context, intent);
		}
    }
}
