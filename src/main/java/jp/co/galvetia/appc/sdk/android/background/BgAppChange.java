/*
 * Reports a package-install event for this app's SDK to the API endpoint on a background thread.
 * onReceive collects request parameters: the manifest media key and package name, plus carrier,
 * locale, device and app-version fields when log sending is permitted. It then takes the affected
 * package from the intent data and continues only for PACKAGE_ADDED. It looks for an
 * appc_regist_cpi row for that package from the last hour, deletes matched and expired rows, and
 * stops if none matched. Otherwise it adds the event code and the reinstall state kept under
 * intent_pending, and sends them as the apps parameter.
 */
package jp.co.galvetia.appc.sdk.android.background;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.galvetia.appc.sdk.android.MySQLiteOpenHelper;
import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.preference.AppPreference;
import jp.co.galvetia.appc.sdk.android.utils.HttpMultipartRequest;
import jp.co.galvetia.appc.sdk.android.utils.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BgAppChange {

	// logger
    private static final String LOG_TAG_BASE = "appC";
	/**
	 * Resolves to "appC-mySdk".
	 */
	public static final String LOG_TAG_BG = LOG_TAG_BASE + "-mySdk";
    public static final Logger LOGGER = new Logger(LOG_TAG_BG);
    
	// Common
    private static final String API_URL = "https://api.service.example/api/";
    
    public void onReceive(final Context context, Intent intent) {
    	
    	// Name of the private preferences file holding intent_pending; it joins
    	// AppControler.INF_VERSION and this app's package name with an underscore.
    	String FILE_INF = AppControler.INF_VERSION + "_" + context.getPackageName();
		AppControler mySdk = AppControler.getIncetance(context, new Intent(""));
		
		// キャリアコード系の情報生成
		Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
		// Configuration stores MCC and MNC as ints, 0 when undefined, so these strings are digits
		// such as "0".
		String mcc = String.valueOf(conf.mcc);	// MCC生成
        String mnc = String.valueOf(conf.mnc);	// MNC生成
        
        // パラメータ収集
    	List<NameValuePair> params =
    		new ArrayList<NameValuePair>();
        
        ApplicationInfo info = null;
		try {
			info = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
            e.printStackTrace();
        }
    	// Media key comes from the manifest meta-data entry appc_media_key; a missing entry is
    	// sent as an empty mk.
    	String media_key = (String) info.metaData.get("appc_media_key");

        // リクエスト共通基礎設定
    	params.add(new BasicNameValuePair("mk", URLEncoder.encode((media_key != null) ? media_key : "")));
		// mk, mpkg, act and service are sent whether or not the log permission below is granted.
		params.add(new BasicNameValuePair("mpkg", context.getPackageName()));
		params.add(new BasicNameValuePair("act", "logging_change"));
		params.add(new BasicNameValuePair("service", "appC"));
		// Without log permission the request carries only the four base fields plus apps.
		if(mySdk.isPemmitedLogSend()){
			// 共通基本情報の設定
			params.add(new BasicNameValuePair("sid", mySdk.getMyGID()));
	        params.add(new BasicNameValuePair("mcc", URLEncoder.encode((mcc != null) ? mcc : "")));
			params.add(new BasicNameValuePair("mnc", URLEncoder.encode((mnc != null) ? mnc : "")));
			params.add(new BasicNameValuePair("locale", URLEncoder.encode((Locale.getDefault().toString() != null) ? Locale.getDefault().toString() : "")));
			// 端末情報・SDKバージョン
			params.add(new BasicNameValuePair("model", URLEncoder.encode(android.os.Build.MODEL)));
			params.add(new BasicNameValuePair("fwv", URLEncoder.encode(android.os.Build.VERSION.RELEASE)));
			params.add(new BasicNameValuePair("apl", URLEncoder.encode(android.os.Build.VERSION.SDK)));
			params.add(new BasicNameValuePair("sdkv", AppControler.VERSION_2));
			// マニフェスト参照可能コンテキストのみセット
			try {
            	// アプリバージョン情報
	            params.add(new BasicNameValuePair("mvn", AppPreference.getAppVersion(context)));
				// A failure in either version lookup is printed, and the request goes out without
				// whichever version fields were not yet added.
				params.add(new BasicNameValuePair("mvc", "" + AppPreference.getAppVersionCode(context)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
    	// 指定パッケージの変化をチェックする
    	StringBuffer sendData = new StringBuffer(100);
		// A package broadcast's data string has the form package:<name>, so dropping the 8
		// characters of "package:" leaves the name; package:com.example.game gives
		// com.example.game.
		String intentPackage = intent.getDataString().substring(8);
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(intentPackage, PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			// 未インストールでも処理を続行
		}
		
		// 一旦仕掛け削除
		if(!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
			// Any action other than PACKAGE_ADDED ends here, before the database is opened.
			return;
		}
		
		// チケットチェック Start ===========================================================
		boolean ticketExist = false;
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(context.getApplicationContext());
		SQLiteDatabase mydb     = hlpr.getWritableDatabase();
		
		// 指定パッケージの有効チケットを取得
		String where = "package =  ? " + 
						"and nowtime >=  ? -  3600 * 1000";
		// Selects rows for this package no older than one hour; with now at 10,000,000 ms the
		// bound is 10,000,000 - 3,600,000 = 6,400,000.
		Cursor c = mydb.query(
				"appc_regist_cpi",
				new String[]{
						"package",
						"nowtime"},
				where,
				new String[]{
						intentPackage,
						String.valueOf(System.currentTimeMillis())},
				null, null, null);
		// Any returned row counts as a ticket.
		for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
			// チケット取得
			ticketExist = true;
		}
		
		// 指定パッケージのチケット削除
		String del_where =
				"package =  ? or nowtime <= ? - 3600 * 1000 ";
		// Removes every row for this package and every row older than an hour for any package, so
		// a ticket is consumed once and stale ones are pruned.
		mydb.delete(
				"appc_regist_cpi",
				del_where,
				new String[]{
						intentPackage,
						String.valueOf(System.currentTimeMillis())});
		c.close();
		mydb.close();
		
		// Without a recent ticket nothing is sent.
		if(ticketExist == false){
			LOGGER.info("NOT FOUND TICKET ");
			return;
		}
		LOGGER.info("FOUND TICKET ");
		
		// クリアしたらサーバにSend
		sendData.append(intentPackage);
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			// パッケージ「追加」
			sendData.append("::PACKAGE_ADD;");
			
			// 状態チェック 
	        SharedPreferences privatePref = context.getSharedPreferences(FILE_INF, Context.MODE_PRIVATE);
	        // intent_pending has the form package:REINSTALL:status:millis; status 1 is written on
	        // removal and rewritten here as 2 or -1.
	        String intent_pending = privatePref.getString("intent_pending", null);
	        if(intent_pending!=null && !intent_pending.equals("")){
	    		String[] tmpData = intent_pending.split(":");

				// A value that does not split into exactly four fields is discarded by the else
				// branch.
				if(tmpData.length == 4){
					String tmpIntentPackage = tmpData[0];
					String tmpIntentType = tmpData[1];
					String tmpIntentStatus = tmpData[2];
					String tmpIntentTime = tmpData[3];
					
					// Only a pending removal (status 1) of this same package becomes a reinstall
					// result; any other stored state is cleared.
					if(tmpIntentPackage.equals(intentPackage) && tmpIntentType.equals("REINSTALL") && tmpIntentStatus.equals("1")){
						// 更新開始状態で残ってる場合は二回目の登録時間を判断
			        	long previousTime = Long.parseLong(tmpIntentTime);
			        	long nowTime = System.currentTimeMillis();
			        	
			        	long diffTime = nowTime - previousTime;
			        	// Elapsed milliseconds divided by 6000: 12,000 ms gives 2, which is below
			        	// 3 and yields status 2, while 30,000 ms gives 5 and yields status -1.
			        	int minute = (int)diffTime/6000;
			        	if(minute < 3){
			        		Editor editor =privatePref.edit();
							intent_pending = intentPackage+":REINSTALL:2:"+System.currentTimeMillis();
							editor.putString("intent_pending", intent_pending);
							editor.commit();
							// apps then reads like com.x::PACKAGE_ADD;com.x:REINSTALL:2:<millis>;
							sendData.append(intent_pending+";");
			        	}else{
			        		Editor editor =privatePref.edit();
							intent_pending = intentPackage+":REINSTALL:-1:"+System.currentTimeMillis();
							editor.putString("intent_pending", intent_pending);
							editor.commit();
							sendData.append(intent_pending+";");
			        	}
					}else{
						Editor editor =privatePref.edit();
				        editor.remove("intent_pending");
				        editor.commit();
					}
				}else{
					Editor editor =privatePref.edit();
		        	editor.remove("intent_pending");
		        	editor.commit();
				}
	        }else{
	    		Editor editor =privatePref.edit();
            	editor.remove("intent_pending");
            	editor.commit();
	    	}
	        
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
			// パッケージ「更新」
			sendData.append("::PACKAGE_REPLACED;");
    		
    		// A replacement clears any pending reinstall state.
    		SharedPreferences privatePref = context.getSharedPreferences(FILE_INF, Context.MODE_PRIVATE);
    		Editor editor =privatePref.edit();
			editor.remove("intent_pending");
			editor.commit();
			
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			// パッケージ「削除」
			sendData.append("::PACKAGE_REMOVED;");
	    	
	    	PackageManager pm = context.getPackageManager();
	    	ApplicationInfo ai;
			try {
				ai = pm.getApplicationInfo(intentPackage, 0);
				// Status 1 is recorded only if the package's data directory still exists on disk.
				String filepath = ai.dataDir;
				File file = new File(filepath);
				boolean isExists = file.exists();
				if (isExists) {
					SharedPreferences privatePref = context.getSharedPreferences(FILE_INF, Context.MODE_PRIVATE);
		        	
		        	// 再インストール判定のための状態を保存 
		        	Editor editor =privatePref.edit();
					// Status 1 marks a removal whose following add is judged in the PACKAGE_ADDED
					// branch.
					String intent_pending = intentPackage+":REINSTALL:1:"+System.currentTimeMillis();
					editor.putString("intent_pending", intent_pending);
					editor.commit();
					sendData.append(intent_pending+";");
				}
			} catch (NameNotFoundException e) {
			}
		}
		
        // All event text goes out as one apps parameter.
        params.add(new BasicNameValuePair("apps", sendData.toString()));
        
        // Final alias so the anonymous Runnable can capture the list.
        final List<NameValuePair> send_param = params;
        
        // バックグラウンドスレッドで送信
        HandlerThread bgThread = new HandlerThread("BGThread");
        // The thread has to be started before getLooper() can hand the Handler its looper.
        bgThread.start();
        
        Handler bgThreadHandler = new Handler(bgThread.getLooper());
        bgThreadHandler.post(new Runnable()
        {
            public void run()
            {
            	// Runs on BGThread, keeping the network request off the receiver's thread.
            	HttpMultipartRequest postHttp = new HttpMultipartRequest(context, API_URL, send_param);
				postHttp.send(true);
			}
        });
    }
}
