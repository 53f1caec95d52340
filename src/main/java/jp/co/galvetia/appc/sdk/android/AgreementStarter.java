/*
 * Shows the SDK's agreement dialog when needed and otherwise sends the user on to another
 * activity. onCreate first wires both dialog buttons through AgreementDialogHelper. It then
 * branches on AppControler state: when disabled it opens the stored start-up class, when not
 * initialized it shows the dialog, and when initialized it shows the dialog only if a
 * "redirect_class" extra was passed. Both buttons then route by that extra: an empty value returns
 * RESULT_OK with CPI_SDK_AGREEMENT_DONE set to true, a class name starts that activity, and a
 * missing extra starts the stored start-up class.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.preference.AppPreference;

/**
 * 同意処理用のDialog類を画面に表示してみるっす。
 *
 *
 */
public class AgreementStarter extends Activity {

	/**
	 * Created in onCreate, so onCreateDialog relies on onCreate having run first.
	 */
	private AgreementDialogHelper agHelper = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog creation for each id is handed to the helper.
		Dialog dialog = agHelper.alterOnCreateDialog(id);
		return dialog;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		agHelper = new AgreementDialogHelper(this);

		// Yes and No carry the same routing, so the choice itself is not recorded here; either
		// button leaves this activity.
		agHelper.setOnClickListenerByYes(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				String redirect_type = null;
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					redirect_type = extras.getString("redirect_class");
				}
				// There are three cases: null (no extra) falls back to the stored start-up class,
				// "" returns a result to a caller that started this activity for a result, and any
				// other value is used as an activity class name within this app's package.
				if (redirect_type != null) {
					if (redirect_type.equals("")) {
						// 呼び出し元へ同意完了を結果として返す
						Intent intent = new Intent();
						intent.putExtra("CPI_SDK_AGREEMENT_DONE", true);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Intent it = new Intent();
						it.setClassName(AgreementStarter.this,
								redirect_type);
						startActivity(it);
						finish();
					}
				} else {
					Intent it = new Intent();
					String clazzname = AppPreference
							.loadStartUpClass(AgreementStarter.this);
					// An unset or empty start-up class opens nothing, but the activity still
					// finishes and leaves the user on whatever was below it.
					if (clazzname != null && !clazzname.equals("")) {
						it.setClassName(
								AgreementStarter.this,
								AppPreference
										.loadStartUpClass(AgreementStarter.this));
						startActivity(it);
					}
					finish();
				}
			}
		});
		agHelper.setOnClickListenerByNo(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				String redirect_type = null;
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
					redirect_type = extras.getString("redirect_class");
				}
				if (redirect_type != null) {
					if (redirect_type.equals("")) {
						// 呼び出し元へ同意完了を結果として返す
						Intent intent = new Intent();
						intent.putExtra("CPI_SDK_AGREEMENT_DONE", true);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Intent it = new Intent();
						it.setClassName(AgreementStarter.this,
								redirect_type);
						startActivity(it);
						finish();
					}
				} else {
					Intent it = new Intent();
					String clazzname = AppPreference
							.loadStartUpClass(AgreementStarter.this);
					if (clazzname != null && !clazzname.equals("")) {
						it.setClassName(
								AgreementStarter.this,
								AppPreference
										.loadStartUpClass(AgreementStarter.this));
						startActivity(it);
					}
					finish();
				}
			}
		});

		// The empty-action Intent is passed only to obtain the shared controller; its state
		// decides which of the three branches runs.
		AppControler mySdk = AppControler.getIncetance(this, new Intent(""));
		// When the SDK is disabled, the dialog is skipped and the code takes the same path as a
		// button press with no extra.
		if (mySdk.isDisable()) {
			Intent it = new Intent();
			String clazzname = AppPreference.loadStartUpClass(this);
			if (clazzname != null && !clazzname.equals("")) {
				it.setClassName(this, AppPreference.loadStartUpClass(this));
				startActivity(it);
			}
			finish();
		}

		else if (mySdk.isInitialized() == false) {
			// 同意ダイアログを表示する
			LinearLayout bgLayout = new LinearLayout(this);
			// An empty full-screen layout is set as content so the dialog has a blank activity
			// behind it.
			bgLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
			setContentView(bgLayout);
			agHelper.showDialog();

		} else if ((mySdk.isInitialized() == true && mySdk.isPemmitedLogSend())
				|| (mySdk.isInitialized() == true && mySdk.isPemmitedLogSend() == false)) {

			// This branch covers both permission states, so it runs whenever the SDK is
			// initialized. A "redirect_class" extra, even an empty one, shows the dialog again,
			// which lets goToAgreement reopen it after agreement.
			String redirect_type = null;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				redirect_type = extras.getString("redirect_class");
			}
			if (redirect_type != null) {

				LinearLayout bgLayout = new LinearLayout(this);
				bgLayout
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.FILL_PARENT));
				setContentView(bgLayout);
				agHelper.showDialog();

			} else {
				Intent it = new Intent();
				String clazzname = AppPreference.loadStartUpClass(this);
				if (clazzname != null && !clazzname.equals("")) {
					it.setClassName(this, AppPreference.loadStartUpClass(this));
					startActivity(it);
				}
				finish();
			}
		}
	}

}
