/*
 * Wraps the host activity's managed-dialog calls so the consent prompt is built and shown by id.
 * The helper keeps the activity and two optional listeners. Both buttons go through answer, which
 * stores the choice before any listener runs. The dialog cannot be cancelled, so the user can
 * leave it only with one of the two buttons.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;

/**
 * 利用状況送信への同意ダイアログ。
 * 
 * The activity shows it through showDialog and builds it in its onCreateDialog by calling
 * alterOnCreateDialog. Yes records log permission "1" and No "0"; then the caller's listener runs.
 */
public class AgreementDialogHelper {

	/**
	 * Id passed to Activity.showDialog and matched in alterOnCreateDialog, so the host's own
	 * dialog ids must not use 100.
	 */
	public static final int DIALOG_AGREEMENT = 100;

	private static final String AGREEMENT_TXT = "appC は、おすすめアプリの表示と効果の計測のため、"
			+ "appC ID、端末の機種名、OS と SDK のバージョン、言語設定、通信事業者コード、"
			+ "本アプリのバージョン、紹介したアプリのインストール状況をサーバーへ送信します。\n"
			+ "送信に同意しますか？";

	private Activity mActivity;
	private DialogInterface.OnClickListener mYesListener;
	private DialogInterface.OnClickListener mNoListener;

	public AgreementDialogHelper(Activity activity) {
		mActivity = activity;
	}

	public void setOnClickListenerByYes(DialogInterface.OnClickListener listener) {
		mYesListener = listener;
	}

	public void setOnClickListenerByNo(DialogInterface.OnClickListener listener) {
		mNoListener = listener;
	}

	public void showDialog() {
		mActivity.showDialog(DIALOG_AGREEMENT);
	}

	/**
	 * Returns null for any other id, so the host's onCreateDialog can go on to build its own
	 * dialogs after this call.
	 */
	public Dialog alterOnCreateDialog(int id) {
		if (id != DIALOG_AGREEMENT) {
			return null;
		}
		return new AlertDialog.Builder(mActivity).setTitle("利用状況の送信について")
				.setMessage(AGREEMENT_TXT).setCancelable(false)
				.setPositiveButton("同意する", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						answer("1", mYesListener, dialog, which);
					}
				}).setNegativeButton("同意しない", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						answer("0", mNoListener, dialog, which);
					}
				}).create();
	}

	private void answer(String permission, DialogInterface.OnClickListener listener,
			DialogInterface dialog, int which) {
		// The preference is written before the listener runs, so a listener that reads the
		// permission already sees the new value.
		AppControler.getIncetance(mActivity, new Intent("")).setMyPrefLogPermission(permission);
		if (listener != null) {
			listener.onClick(dialog, which);
		}
	}
}
