/*
 * Entry point the host app uses to reach the SDK. Most methods forward to the shared AppControler,
 * goToAgreement starts AgreementStarter with a "redirect_class" extra, and the back-button ad
 * methods hand the stored Context to backBtnAdArea. setPermission turns log sending on by storing
 * "1", or off by sending a log-off, storing "0" and broadcasting a GID removal command. Methods
 * that cast mContext to Activity need getInstance to have last been called with an Activity.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.HashMap;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;

/**
 * Process-wide singleton. A getInstance call with another Context replaces it, so the instance
 * acts on the screen that called last.
 */
public class AppClient {

	AppControler mySdk;
	Context mContext;

	/**
	 * Replaced rather than updated whenever a different Context is passed.
	 */
	private static AppClient instance = null;

	/**
	 * コンストラクタ
	 */
	public AppClient(Context context) {

		mySdk = AppControler.getIncetance(context, new Intent(""));
		mContext = context;

	};

	/**
	 * インスタンスを生成
	 */
	public static synchronized AppClient getInstance(Context context) {
		// Contexts are compared by reference, so alternating between two activities rebuilds the
		// instance each time; an old instance stays usable by whoever still holds it.
		if (instance == null || instance.mContext != context) {
			instance = new AppClient(context);
		}
		return instance;
	}

	/**
	 * 初期化しているかを確認する
	 * 
	 */
	public boolean isInitialized() {
		return mySdk.isInitialized();
	}

	/**
	 * 同意クラスを起動
	 * 
	 */
	public void goToAgreement(Activity activity, String redirect_class) {
		// Passing "" makes AgreementStarter return a result instead of opening another screen;
		// passing null behaves like passing no extra.
		Intent it = new Intent(activity, AgreementStarter.class);
		it.putExtra("redirect_class", redirect_class);
		activity.startActivity(it);
	}

	/**
	 * 設定画面から呼び出す時のメソッド
	 * 
	 */
	public void setPermission(boolean setFlag) {

		if (setFlag) {
			
			// App統計情報をon
			mySdk.setMyPrefLogPermission("1");
			mySdk.configure();
			
		} else {
			/*
			 * 1. GIDの送信 2. GIDの無効化 3. GIDの削除
			 */

			mySdk.sendLogOff(mContext, null);

			// 3の処理
			mySdk.setMyPrefLogPermission("0");

			Intent remove_intent = new Intent(
					"jp.co.galvetia.appc.sdk.android.remote.command.gid.remove");

			// Sent as an ordered broadcast with initial code RESULT_OK, data "r1" and an empty
			// extras Bundle; the final receiver ignores whatever the receivers leave.
			mContext.sendOrderedBroadcast(remove_intent, null,
					new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							// 結果が帰ってきたときの処理
						}
					}, null, Activity.RESULT_OK, "r1", new Bundle());
		}
		// Runs after both branches so the stored permission takes effect; on the enable path
		// configure has already run once.
		mySdk.configure();
	}

	/**
	 * 許可が出ているかどうか。
	 * 
	 */
	public boolean isPermitted() {
		return mySdk.isPemmitedLogSend();
	}

	/**
	 * CPIアプリの計測を登録
	 * 
	 */
	public void registCPI(Context context, String targetPackage, String tag) {
		// Only target_package is sent; the tag is passed through as given.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("target_package", targetPackage);

		mySdk.registCPI(context, params, tag);
	}

	/**
	 * CPIアプリの計測を登録
	 * 
	 */
	public void registCPI_Move2Market(Context context,
			HashMap<String, String> params, String tag) {

		mySdk.registCPI_Move2Market(context, params, tag);

	}

	/**
	 * PV登録
	 * 
	 */
	public void registPV_Move2PvMarket(Context context,
			HashMap<String, String> params, String tag) {

		mySdk.registPV_Move2Market(context, params, tag);

	}

	/**
	 * GID取得
	 * 
	 */
	public String getID() {
		return mySdk.getMyGID();
	}

	/**
	 * 普通にバックグランドへ
	 * 
	 */
	public void appEnd() {
		((Activity) mContext).moveTaskToBack(true);
	}

	/**
	 * 「戻る」ボタン連動
	 * 
	 * <pre>
	 * 処理内容：対象のViewにボタンを追加する
	 * 戻り値：なし
	 * </pre>
	 */
	public void callBackBtnAdArea(ViewGroup root) {
		// The "finish" and "anywhere" arguments and the init call below choose the backBtnAdArea
		// mode; all three use the Context stored at construction, not the one that owns the root
		// view.
		backBtnAdArea bb = backBtnAdArea.getInstance(mContext);
		bb.getAdArea(root, "finish");
	}

	/**
	 * 適当な場所で呼び出す。onCreate()中とか。
	 */
	public void callBackBtnAdAreaAnywhere(ViewGroup root) {
		backBtnAdArea bb = backBtnAdArea.getInstance(mContext);
		bb.getAdArea(root, "anywhere");
	}

	/**
	 * 「戻る」ボタン連動初期化
	 * 
	 * <pre>
	 * 処理内容：広告表示中に戻るボタンが効かないようにする
	 * 戻り値：なし
	 * </pre>
	 */
	public void callBackBtnAdAreaInit(ViewGroup root) {
		backBtnAdArea bb = backBtnAdArea.getInstance(mContext);
		bb.init(root);
	}

}
