/*
 * Runs a tabbed activity that shows server-supplied app lists, opens a chosen list item's page in
 * a web view, and offers privacy, terms and usage-log opt-out screens. onCreate reads the
 * redirect_tab extra and a stored visibility setting to decide which tabs exist. The activity is
 * its own content factory, so createTabContent builds every tab's view. Each list tab shows a
 * placeholder, fetches its list through AppControler on a one-shot background thread, then posts
 * back to the main thread, where reloadLayout fills the list. onTabChanged records the last list
 * tab for the return buttons, clears that tab's cache so a revisit refetches, and closes the
 * activity on the close tab.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galvetia.appc.sdk.android.preference.AgreementLayout;
import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.preference.AppPreference;

/**
 * Acts as its own TabContentFactory, tab-change listener and click listener, so the views and
 * handlers below all share the fields of one instance. The tab tags registered in onCreate are the
 * TAB constants themselves. The == checks in createTabContent and onTabChanged match only when
 * handed back that same String object.
 */
public class FloatContents extends TabActivity implements
		TabHost.OnTabChangeListener, TabHost.TabContentFactory,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		Thread.UncaughtExceptionHandler {

	/**
	 * Set in onCreate from AppControler.getIncetance and used for permission changes and
	 * item-click registration; anything running before onCreate would see null.
	 */
	private AppControler mySdk = null;

	/**
	 * Holds this activity so anonymous listeners and background runnables can pass it where an
	 * Activity is needed.
	 */
	private Activity mActivity = this;

	/**
	 * Tags for the nine tabs; index i is paired with LABEL[i], and this order is what the
	 * redirect_tab lookup in onCreate and the hidden indicator indexes 5 to 8 rely on.
	 */
	private static final String[] TAB = { "tab1", "tab2", "tab3", "tab4",
			"tab5", "tab6", "tab7", "tab8", "tab9" };
	/**
	 * Indicator captions kept in step with TAB; only indexes 0 to 4 end up visible, the rest
	 * caption tabs whose indicators are hidden.
	 */
	private static final String[] LABEL = { "PR", "HotApps Ranking",
			"GameRanking", "StaffReview", "Close", "PrivacyPolicy", "Opt-out",
			"Agreement", "StaffDetail" };

	/**
	 * ダイアログの種類.
	 */
	private static final int DIALOG_PERMISSION_CLICK_NONE = 1;
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog; the activity builds each dialog
	 * once and then reuses it for later calls with the same id.
	 */
	private static final int DIALOG_PERMISSION_CLICK_YES = 2;
	private static final int DIALOG_PERMISSION_CLICK_NO = 3;

	/**
	 * Created in createAgreeMent1; onClick compares the clicked view against it by reference to
	 * recognise the apply press.
	 */
	private Button button_ok;

	private RadioButton agreebox_yes;

	private RadioButton agreebox_no;

	/**
	 * Holds the two radio buttons with ids 0 and 1; recreated every time the opt-out tab is built,
	 * so onClick reads whichever group was built last.
	 */
	private RadioGroup agreegroup;

	/**
	 * Called from page script in the TAB[8] web view under the name SDK. It wraps the package name
	 * as target_package and registers it through registCPI_Move2Market with the staff review
	 * label, the same call that list items make in reloadLayout.
	 */
	@JavascriptInterface
	public void registCpiByStaffReview(String packageName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("target_package", packageName);
		mySdk.registCPI_Move2Market(this, params, "appC_sr");
	}

	/**
	 * ダイアログ作成.
	 * 
	 * @param id
	 *            コールバック時に指定されたID
	 * @return AlertDialog:アラームダイアログ
	 */
	protected Dialog onCreateDialog(int id) {
		// Builds one alert per id. The none-selected alert only closes. The enable result also
		// finishes the activity when OK is pressed, and the disable result only closes.
		// setCancelable(false) leaves the OK button as the only way out, and an unknown id returns
		// null.
		AlertDialog alert = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG_PERMISSION_CLICK_NONE:
			builder.setTitle("エラー").setMessage("項目が選択されていません。")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alert = builder.create();
			break;
		case DIALOG_PERMISSION_CLICK_YES:
			builder.setTitle("設定完了")
					.setMessage("appC IDを新規に発行しました。\n※取得まで時間がかかる場合があります。")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// Finishing here closes the whole tab screen, unlike the other two
							// dialogs, which leave the opt-out tab open.
							finish();
						}
					});
			alert = builder.create();
			break;
		case DIALOG_PERMISSION_CLICK_NO:
			builder.setTitle("設定完了")
					.setMessage("appC IDを消去し、利用状況の送信停止をしました。")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alert = builder.create();
			break;
		default:
			alert = null;
		}

		return alert;
	}

	/**
	 * 画面の表示前処理.
	 * 
	 * @param id
	 *            コールバック時に指定されたID
	 * @param dialog
	 *            アクションダイアログ
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {

	}

	/**
	 * Tag of the list tab last selected, written by onTabChanged; the return buttons on the
	 * privacy, terms and web tabs go back to it. It stays empty until a list tab has been
	 * selected.
	 */
	String returnTab = "";
	/**
	 * URL of the staff review item last clicked, written in reloadLayout just before switching to
	 * TAB[8], whose build loads it into the web view.
	 */
	String selectURL = "";

	/**
	 * Per-tab caches of fetched items: null or empty means the next build of that tab fetches
	 * again, and onTabChanged sets them to null to force this. Background threads assign them and
	 * the main thread reads them in the posted reload.
	 */
	List<HashMap<String, String>> prResultList = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> hotResultList = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> gmResultList = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> srResultList = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> recResultList = new ArrayList<HashMap<String, String>>();

	/**
	 * Obtained from getTabHost in onCreate; every button that switches screens goes through it by
	 * tag.
	 */
	TabHost tabHost;
	TabHost tabHost2;
	TabHost.TabSpec tab1;
	TabHost.TabSpec tab2;
	TabHost.TabSpec tab3;
	TabHost.TabSpec tab4;
	TabHost.TabSpec tab5;
	TabHost.TabSpec tab6;
	TabHost.TabSpec tab7;
	TabHost.TabSpec tab8;
	TabHost.TabSpec tab9;

	// 浮遊レイヤーコンテンツ表示用
	RelativeLayout pRelativeLayout_tab1;
	/**
	 * For each list tab, the RelativeLayout carries the fixed id that onTabChanged looks up and
	 * the outer LinearLayout holds one content LinearLayout. That content layout is what
	 * reloadLayout empties and refills.
	 */
	LinearLayout pLinearLayout_tab1;
	LinearLayout cLinearLayout_tab1;

	RelativeLayout pRelativeLayout_tab2;
	LinearLayout pLinearLayout_tab2;
	LinearLayout cLinearLayout_tab2;

	RelativeLayout pRelativeLayout_tab3;
	LinearLayout pLinearLayout_tab3;
	LinearLayout cLinearLayout_tab3;

	RelativeLayout pRelativeLayout_tab4;
	LinearLayout pLinearLayout_tab4;
	LinearLayout cLinearLayout_tab4;

	RelativeLayout pRelativeLayout_tab5;
	LinearLayout pLinearLayout_tab5;
	LinearLayout cLinearLayout_tab5;

	LinearLayout pLinearLayout_tab6;
	LinearLayout cLinearLayout_tab6;

	LinearLayout pLinearLayout_tab7;
	LinearLayout cLinearLayout_tab7;

	LinearLayout pLinearLayout_tab8;
	LinearLayout cLinearLayout_tab8;

	RelativeLayout pRelativeLayout_tab9;
	LinearLayout pLinearLayout_tab9;
	LinearLayout cLinearLayout_tab9;

	ListView lv_tab1;
	ListAdapter la_tab1;
	ListView lv_tab2;
	ListAdapter la_tab2;
	ListView lv_tab3;
	ListAdapter la_tab3;
	ListView lv_tab4;
	ListAdapter la_tab4;

	// POPUP用
	private static String AGREEMENT_TXT_YES = "appC IDを新規に発行する";
	private static String AGREEMENT_TXT_NO = "appC IDを消去し、利用状況送信を停止する";

	/**
	 * Shorthands for the wrap-content and fill-parent sizes used throughout.
	 */
	private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;

	// Privacy policy
	private View createAgreeMent0(String createdTab) {

		// Agreementコンテンツ表示用LinearLayoutインスタンス
		LinearLayout pLinearLayout = new LinearLayout(this);
		// コンテンツ全体のスタイル設定
		pLinearLayout.setBackgroundColor(Color.WHITE);
		pLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// コンテンツをスクロールさせるためのScrollViewコンテナの生成
		ScrollView containerSv = new ScrollView(this);
		// The scroll view takes the full width and its content height. The white inner layout is
		// its only child, as a ScrollView holds just one.
		LinearLayout.LayoutParams lp_containerSv = new LinearLayout.LayoutParams(
				FP, WC);
		// コンテンツ領域として実際に機能するLinearLayout
		LinearLayout contentInSv = new LinearLayout(this);
		contentInSv.setBackgroundColor(Color.WHITE);
		contentInSv.setOrientation(LinearLayout.VERTICAL);
		// コンテンツ領域をScrollViewに加える
		containerSv.addView(contentInSv);
		// scrollviewをcontainerのLinearLayoutに加える
		pLinearLayout.addView(containerSv, lp_containerSv);

		// 実体の生成
		LinearLayout body = AgreementLayout.getAgreementLayout(this, null,
				AgreementLayout.LOCATION_FLOAT_CONTENT_CONFIG0);

		// 生成したbodyを1にadd =========================
		// オプトアウト
		Button button_optout = new Button(this);
		// Opens the hidden opt-out tab, TAB[6], from the privacy screen; its indicator is hidden,
		// so buttons like this are the only way in.
		button_optout
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						tabHost.setCurrentTabByTag(TAB[6]);
					}
				});
		button_optout.setText("オプトアウト");
		body.addView(button_optout);
		// 戻る
		Button button_return = new Button(this);
		// Goes back to whichever list tab returnTab names.
		button_return.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTabByTag(returnTab);
			}
		});
		button_return.setText("戻る");
		body.addView(button_return);
		contentInSv.addView(body);

		return pLinearLayout;
	}

	/**
	 * Builds the opt-out screen from the shared scroll frame and the CONFIG1 agreement body. Below
	 * the body come a two-choice radio group, the apply button handled by onClick, and a return
	 * button.
	 */
	private View createAgreeMent1(String createdTab) {

		// Agreementコンテンツ表示用LinearLayoutインスタンス
		LinearLayout pLinearLayout = new LinearLayout(this);
		// コンテンツ全体のスタイル設定
		pLinearLayout.setBackgroundColor(Color.WHITE);
		pLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// コンテンツをスクロールさせるためのScrollViewコンテナの生成
		ScrollView containerSv = new ScrollView(this);
		LinearLayout.LayoutParams lp_containerSv = new LinearLayout.LayoutParams(
				FP, WC);
		// コンテンツ領域として実際に機能するLinearLayout
		LinearLayout contentInSv = new LinearLayout(this);
		contentInSv.setBackgroundColor(Color.WHITE);
		contentInSv.setOrientation(LinearLayout.VERTICAL);
		// コンテンツ領域をScrollViewに加える
		containerSv.addView(contentInSv);
		// scrollviewをcontainerのLinearLayoutに加える
		pLinearLayout.addView(containerSv, lp_containerSv);

		// 実体の生成
		LinearLayout body = AgreementLayout.getAgreementLayout(this, null,
				AgreementLayout.LOCATION_FLOAT_CONTENT_CONFIG1);

		// 生成したbodyを1にadd =========================
		agreegroup = new RadioGroup(this);
		// The registered listener does nothing; the choice matters only when button_ok is pressed.
		agreegroup.setOnCheckedChangeListener(this);
		agreebox_yes = new RadioButton(this);
		// Fixed ids 0 and 1 let check() below and findViewById in onClick refer to the enable and
		// disable choices.
		agreebox_yes.setId(0);
		agreebox_no = new RadioButton(this);
		agreebox_no.setId(1);
		agreegroup.addView(agreebox_yes);
		agreegroup.addView(agreebox_no);

		agreebox_yes.setText(AGREEMENT_TXT_YES);
		agreebox_yes.setTextColor(Color.parseColor("#333333"));
		agreebox_yes.setTextSize(14);
		agreebox_no.setText(AGREEMENT_TXT_NO);
		agreebox_no.setTextColor(Color.parseColor("#333333"));
		agreebox_no.setTextSize(14);

		// Preselects the current state: sending permitted checks id 0, otherwise id 1. If mySdk is
		// not initialized, nothing is checked, so pressing apply without choosing shows the
		// none-selected dialog.
		if (mySdk.isInitialized()) {
			if (mySdk.isPemmitedLogSend()) {
				agreegroup.check(0);
			} else {
				agreegroup.check(1);
			}
		}
		body.addView(agreegroup);

		button_ok = new Button(this);
		// The activity is the listener, so the apply press arrives in onClick.
		button_ok.setOnClickListener(this);
		button_ok.setText("設定");
		body.addView(button_ok);

		// 戻る
		Button button_return = new Button(this);
		button_return.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the other return buttons, this one always goes back to the privacy tab
				// that links here, not to returnTab.
				tabHost.setCurrentTabByTag(TAB[5]);
			}
		});
		button_return.setText("戻る");
		body.addView(button_return);
		contentInSv.addView(body);

		return pLinearLayout;
	}

	/**
	 * Builds the terms screen from the CONFIG2 body with only a return button to returnTab; it is
	 * reached through the terms footer button on the lists.
	 */
	private View createAgreeMent2(String createdTab) {

		// Agreementコンテンツ表示用LinearLayoutインスタンス
		LinearLayout pLinearLayout = new LinearLayout(this);
		// コンテンツ全体のスタイル設定
		pLinearLayout.setBackgroundColor(Color.WHITE);
		pLinearLayout.setOrientation(LinearLayout.VERTICAL);
		// コンテンツをスクロールさせるためのScrollViewコンテナの生成
		ScrollView containerSv = new ScrollView(this);
		LinearLayout.LayoutParams lp_containerSv = new LinearLayout.LayoutParams(
				FP, WC);
		// コンテンツ領域として実際に機能するLinearLayout
		LinearLayout contentInSv = new LinearLayout(this);
		contentInSv.setBackgroundColor(Color.WHITE);
		contentInSv.setOrientation(LinearLayout.VERTICAL);
		// コンテンツ領域をScrollViewに加える
		containerSv.addView(contentInSv);
		// scrollviewをcontainerのLinearLayoutに加える
		pLinearLayout.addView(containerSv, lp_containerSv);

		// 実体の生成
		LinearLayout body = AgreementLayout.getAgreementLayout(this, null,
				AgreementLayout.LOCATION_FLOAT_CONTENT_CONFIG2);

		// 生成したbodyを1にadd =========================
		// 戻る
		Button button_return = new Button(this);
		button_return.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				tabHost.setCurrentTabByTag(returnTab);
			}
		});
		button_return.setText("戻る");
		body.addView(button_return);
		contentInSv.addView(body);

		return pLinearLayout;
	}

	// Override implementation for "View.OnClickListener"
	// --------------------------------------------------------
	public void onClick(final View v) {
		// Only the apply button is handled here; any other view routed to this listener is
		// ignored.
		if (v == button_ok) {
			// Get the radio button that is currently selected
			final int radioId = agreegroup.getCheckedRadioButtonId();
			// With nothing checked, the group returns -1 and the lookup yields null, which the
			// first branch turns into the none-selected dialog.
			RadioButton tmpRb = (RadioButton) findViewById(radioId);
			if (tmpRb == null) {
				try {
					showDialog(DIALOG_PERMISSION_CLICK_NONE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (tmpRb == agreebox_yes) {
				// clear appd-id on preference.(set blank)
				// if user permit send log configure!
				mySdk.sendLogOff(mActivity, null);

				// Permission is stored as 0 while the removal runs. It becomes 1 only in the final
				// receiver below, after every receiver of the removal broadcast has run.
				mySdk.setMyPrefLogPermission("0");

				// remove appd-id on server
				// localpref is removed...
				Intent remove_intent = new Intent(
						"jp.co.galvetia.appc.sdk.android.remote.command.gid.remove");
				// Ordered broadcast with a final result receiver. The anonymous receiver runs
				// after all registered receivers of the remove action, on the main thread.
				// Reconfiguration and the confirmation dialog therefore happen only once removal
				// has been handled.
				sendOrderedBroadcast(remove_intent, null,
						new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {

								// reset pref
								mySdk.setMyPrefLogPermission("1");

								// create appd-id and send log!!
								mySdk.configure();

								// This confirmation's OK button also finishes the activity.
								try {
									showDialog(DIALOG_PERMISSION_CLICK_YES);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						}, null, Activity.RESULT_OK, "r1", new Bundle());

			} else if (tmpRb == agreebox_no) {
				// clear appd-id on preference.(set blank)
				mySdk.sendLogOff(mActivity, null);

				// Here permission stays 0 and configure runs at once, before the removal broadcast
				// is sent, so the order differs from the enable branch.
				mySdk.setMyPrefLogPermission("0");

				mySdk.configure();

				// remove appd-id
				Intent remove_intent = new Intent(
						"jp.co.galvetia.appc.sdk.android.remote.command.gid.remove");
				// The final receiver does nothing; the confirmation below is shown without waiting
				// for the broadcast to complete.
				sendOrderedBroadcast(remove_intent, null,
						new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								// no operation

							}
						}, null, Activity.RESULT_OK, "r1", new Bundle());

				try {
					showDialog(DIALOG_PERMISSION_CLICK_NO);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				// Reached when the checked id belongs to some view other than the two choices;
				// treated the same as no selection.
				try {
					showDialog(DIALOG_PERMISSION_CLICK_NONE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	// 浮遊レイヤーコンテンツ生成処理
	/**
	 * Update layout of ListView.<br/>
	 * 
	 * @param m
	 *            mode.performs the following update.<br/>
	 *            : pr: update PR-layout.<br/>
	 *            : ha: update HotApps-layout.<br/>
	 *            : gm: update Gamelist-layout.<br/>
	 *            : rcm: update Recommends-layout.<br/>
	 *            : sr: update staff review-layout.<br/>
	 * @param cLinear
	 *            layout that receives the list.<br/>
	 * @param resultList
	 *            list items to show.
	 */
	private void reloadLayout(String m, LinearLayout cLinear,
			List<HashMap<String, String>> resultList) {

		// Background color comes from a stored parameter, white when unset, and is reapplied on
		// every reload.
		int floatcontents_color_bg = AppPreference.loadAppCParameterColor(this,
				"appc_floatcontents_color_bg",
				Color.parseColor("#FFFFFF"));
		cLinear.setBackgroundColor(floatcontents_color_bg);

		// clear list views.
		cLinear.removeAllViews();

		// An empty list, whether the fetch failed or returned nothing, produces the error text
		// instead of a list.
		int size = resultList.size();

		// mode select
		if (size > 0) {
			ListView lv_tab = new ListView(this);

			// The adapter is chosen by mode, each mode passing its own display label to
			// ListAdapter; a mode outside the five leaves it null.
			ListAdapter la_tab = null;
			if (m.equals("pr")) {
				// update for PR(Pay per Install).
				la_tab = new ListAdapter(this, resultList, "PR");
			} else if (m.equals("ha")) {
				// update for HotApps list.
				la_tab = new ListAdapter(this, resultList, "HotApps");
			} else if (m.equals("gm")) {
				// update for GameRanking list.
				la_tab = new ListAdapter(this, resultList, "GameRanking");
			} else if (m.equals("rcm")) {
				// update for Recommends list.
				la_tab = new ListAdapter(this, resultList, "Recommends");
			}  else if (m.equals("sr")) {
				// update for Staff review list.
				la_tab = new ListAdapter(this, resultList, "StaffReview");
			}

			// ========================================================
			final Button button0 = new Button(this);
			button0.setText("利用規約");
			button0.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					tabHost.setCurrentTabByTag(TAB[7]);
				}
			});
			final Button button1 = new Button(this);
			button1.setText("プライバシーポリシー");
			button1.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					tabHost.setCurrentTabByTag(TAB[5]);
				}
			});
			// listview added.
			lv_tab.addFooterView(button0);
			// Footers reach the hidden terms (TAB[7]) and privacy (TAB[5]) tabs. They carry no
			// tag, so the item-click handler skips them if a click reaches it.
			lv_tab.addFooterView(button1);
			// ========================================================
			final String mode = m;
			// A fully transparent cache color hint keeps the list's own background from being
			// painted over while scrolling.
			lv_tab.setCacheColorHint(Color.parseColor("#00000000"));
			lv_tab.setAdapter(la_tab);
			
			// Each item view is expected to carry a map tag with package, ad_apps_id, content_url
			// and redirect_url. configure runs first on every click, then the mode decides between
			// opening the item in the web tab and registering it through registCPI_Move2Market
			// with a per-mode label.
			lv_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// setting by app-c server.
					mySdk.configure();

					// get clicked Ad.
					@SuppressWarnings("unchecked")
					Map<String, Object> adObj = (Map<String, Object>) v
							.getTag();

					// find outer Ad on URI.
					if (adObj != null) {
						String targetPackageName = (String) adObj
								.get("package");
						String targetAdAppsID = (String) adObj.get("ad_apps_id");
						String targetURL = (String) adObj.get("content_url");
						String redirectURL = (String) adObj.get("redirect_url");

						HashMap<String, String> params = new HashMap<String, String>();
						params.put("target_package",
								targetPackageName);
						params.put("ad_apps_id",
								targetAdAppsID);
						params.put("target_web",
								targetURL);
						params.put("redirect_url",
								redirectURL);

						// regist CPI(Cost Pay Per Install)
						if (mode.equals("pr")) {
							mySdk.registCPI_Move2Market(v.getContext(), params,
									"appC_pr");
						} else if (mode.equals("ha")) {
							mySdk.registCPI_Move2Market(v.getContext(), params,
									"appC_ha");
						} else if (mode.equals("gm")) {
							mySdk.registCPI_Move2Market(v.getContext(), params,
									"appC_gm");
						} else if (mode.equals("rcm")) {
							mySdk.registCPI_Move2Market(v.getContext(), params,
									"appC_rcm");
						} else {
							if (mode.equals("sr")) {
								// Staff review items are not registered here. The URL is stored
								// and the web tab loads it when its view is built or rebuilt; the
								// page itself may then call registCpiByStaffReview.
								selectURL = targetURL;
								tabHost.setCurrentTabByTag(TAB[8]);
							} else {
								// Fallback label for a mode outside the known five.
								mySdk.registCPI_Move2Market(v.getContext(),
										params,
										"appC_def");
							}
						}
						
					}
				}
			});

			// for saved Result.
			if (m.equals("pr")) {
				// Stores the shown list in its mode's field; while it stays non-empty, a later
				// build of the same tab reuses it unless onTabChanged clears it.
				prResultList = resultList;
			} else if (m.equals("ha")) {
				hotResultList = resultList;
			} else if (m.equals("rcm")) {
				recResultList = resultList;
			} else if (m.equals("sr")) {
				srResultList = resultList;
			} else if (m.equals("gm")) {
				gmResultList = resultList;
			}

			cLinear.addView(lv_tab);
		} else {
			// Shows a network error message asking the user to retry where reception is better.
			TextView tvError = new TextView(this);
			tvError.setText("通信エラーが発生しました。\n※電波状態の良い場所で再度試してみてください。\n");
			tvError.setTextColor(Color.parseColor("#323232"));

			cLinear.addView(tvError);
		}
	}

	/**
	 * TabContentFactory callback, also called directly by onTabChanged to rebuild a tab. List tabs
	 * return a RelativeLayout with id 8001 to 8004 holding a placeholder while their list loads.
	 * The privacy, opt-out and terms tabs return the createAgreeMent screens, and TAB[8] returns a
	 * web view for selectURL.
	 */
	public View createTabContent(String tab) {

		int floatcontents_color_bg = AppPreference.loadAppCParameterColor(this,
				"appc_floatcontents_color_bg",
				Color.parseColor("#FFFFFF"));

		// Tab 1 uses mode pr; the three branches after it repeat this build with their own fields,
		// mode, id and cache list.
		if (tab == TAB[0]) {

			pRelativeLayout_tab1 = new RelativeLayout(this);
			pLinearLayout_tab1 = new LinearLayout(this);
			// ラインナーレイアウトにタグを指定(index)取得用
			pRelativeLayout_tab1.setId(8001);

			pLinearLayout_tab1.setOrientation(LinearLayout.VERTICAL);
			pLinearLayout_tab1.setBackgroundColor(floatcontents_color_bg);

			cLinearLayout_tab1 = new LinearLayout(this);
			cLinearLayout_tab1.setOrientation(LinearLayout.VERTICAL);
			cLinearLayout_tab1.setBackgroundColor(floatcontents_color_bg);
			pLinearLayout_tab1.addView(cLinearLayout_tab1,
					new LinearLayout.LayoutParams(FP, FP));

			// ここで ListView に表示するものを設定する

			TextView tvNowDownloading = new TextView(this);
			// Placeholder shown until the posted reload empties cLinearLayout_tab1.
			tvNowDownloading.setText("Now Downloading ....");
			cLinearLayout_tab1.addView(tvNowDownloading);

			// UIスレッドに対するスレッドの生成
			HandlerThread bgThread = new HandlerThread("BGThread");
			// A new single-use looper thread is started on every build, so the network fetch stays
			// off the main thread.
			bgThread.start();
			Handler bgThreadHandler = new Handler(bgThread.getLooper());

			bgThreadHandler.post(new Runnable() {
				public void run() {
					// write background process.....

					if (prResultList == null || prResultList.size() == 0) {
						// Fetches only when the cache is null or empty: the first build sees the
						// empty initial list, and onTabChanged nulls it to force a refresh.
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("m",
								"pr");

						// The fetch goes through getCPIList with the mode in parameter m. The
						// result is read back from the controller's mResult and converted into the
						// list of maps that reloadLayout expects.
						AppControler threadinSdk = AppControler
								.getIncetance(mActivity, new Intent());
						threadinSdk.getCPIList(FloatContents.this,
								params);

						prResultList = threadinSdk.mResult
								.convertResultAppData();

					}
					// バックグラウンドで完全なビューが完成されたならUIスレッドに切り替え
					Handler mainThreadHandler = new Handler(
							Looper.getMainLooper());
					// Views may only change on the main thread, so the reload is posted to the
					// main looper; it reads the cache field as it stands when it runs.
					mainThreadHandler.post(new Runnable() {
						public void run() {
							// UI スレッドに戻ったら View を更新
							reloadLayout("pr", cLinearLayout_tab1,
									prResultList);
						}
					});
					// Quits this thread's looper once its one task has posted the reload; the
					// posted runnable belongs to the main looper and still runs.
					bgThread.quit();

				}
			});
			pRelativeLayout_tab1.addView(pLinearLayout_tab1);

			return pRelativeLayout_tab1;

		} else if (tab == TAB[1]) {
			// hotapps
			pRelativeLayout_tab2 = new RelativeLayout(this);
			// Same build as tab 1 with mode ha, id 8002 and hotResultList.
			pLinearLayout_tab2 = new LinearLayout(this);
			// ラインナーレイアウトにタグを指定(index)取得用
			pRelativeLayout_tab2.setId(8002);
			pLinearLayout_tab2.setOrientation(LinearLayout.VERTICAL);
			pLinearLayout_tab2.setBackgroundColor(floatcontents_color_bg);

			cLinearLayout_tab2 = new LinearLayout(this);
			cLinearLayout_tab2.setOrientation(LinearLayout.VERTICAL);
			cLinearLayout_tab2.setBackgroundColor(floatcontents_color_bg);
			pLinearLayout_tab2.addView(cLinearLayout_tab2,
					new LinearLayout.LayoutParams(FP, FP));

			// ここで ListView に表示するものを設定する
			TextView tvNowDownloading = new TextView(this);
			tvNowDownloading.setText("Now Downloading ....");
			cLinearLayout_tab2.addView(tvNowDownloading);

			// UIスレッドに対するスレッドの生成
			HandlerThread bgThread = new HandlerThread("BGThread");
			bgThread.start();
			Handler bgThreadHandler = new Handler(bgThread.getLooper());

			bgThreadHandler.post(new Runnable() {
				public void run() {
					// write background process.....

					if (hotResultList == null || hotResultList.size() == 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("m",
								"ha");

						AppControler threadinSdk = AppControler
								.getIncetance(mActivity, new Intent());
						threadinSdk.getCPIList(FloatContents.this,
								params);

						hotResultList = threadinSdk.mResult
								.convertResultAppData();

					}
					// バックグラウンドで完全なビューが完成されたならUIスレッドに切り替え
					Handler mainThreadHandler = new Handler(
							Looper.getMainLooper());
					mainThreadHandler.post(new Runnable() {
						public void run() {
							// UI スレッドに戻ったら View を更新
							reloadLayout("ha", cLinearLayout_tab2,
									hotResultList);
						}
					});
					bgThread.quit();

				}
			});
			// ----------------------------------------
			pRelativeLayout_tab2.addView(pLinearLayout_tab2);

			return pRelativeLayout_tab2;

		} else if (tab == TAB[2]) {
			// gamerank
			pRelativeLayout_tab3 = new RelativeLayout(this);
			// Same build as tab 1 with mode gm, id 8003 and gmResultList.
			pLinearLayout_tab3 = new LinearLayout(this);
			// ラインナーレイアウトにタグを指定(index)取得用
			pRelativeLayout_tab3.setId(8003);
			pLinearLayout_tab3.setOrientation(LinearLayout.VERTICAL);
			pLinearLayout_tab3.setBackgroundColor(floatcontents_color_bg);

			cLinearLayout_tab3 = new LinearLayout(this);
			cLinearLayout_tab3.setBackgroundColor(floatcontents_color_bg);
			cLinearLayout_tab3.setOrientation(LinearLayout.VERTICAL);
			pLinearLayout_tab3.addView(cLinearLayout_tab3,
					new LinearLayout.LayoutParams(FP, FP));

			// ----------------
			// ここで ListView に表示するものを設定する

			TextView tvNowDownloading = new TextView(this);
			tvNowDownloading.setText("Now Downloading ....");
			cLinearLayout_tab3.addView(tvNowDownloading);

			// UIスレッドに対するスレッドの生成
			HandlerThread bgThread = new HandlerThread("BGThread");
			bgThread.start();
			Handler bgThreadHandler = new Handler(bgThread.getLooper());

			bgThreadHandler.post(new Runnable() {
				public void run() {
					// write background process.....

					if (gmResultList == null || gmResultList.size() == 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("m",
								"gm");

						AppControler threadinSdk = AppControler
								.getIncetance(mActivity, new Intent());
						threadinSdk.getCPIList(FloatContents.this,
								params);

						gmResultList = threadinSdk.mResult
								.convertResultAppData();

					}
					// バックグラウンドで完全なビューが完成されたならUIスレッドに切り替え
					Handler mainThreadHandler = new Handler(
							Looper.getMainLooper());
					mainThreadHandler.post(new Runnable() {
						public void run() {
							// UI スレッドに戻ったら View を更新
							reloadLayout("gm", cLinearLayout_tab3,
									gmResultList);
						}
					});
					bgThread.quit();

				}
			});

			// ----------------------------------------
			pRelativeLayout_tab3.addView(pLinearLayout_tab3);

			return pRelativeLayout_tab3;

		} else if (tab == TAB[3]) {
			// staff review
			pRelativeLayout_tab4 = new RelativeLayout(this);
			// Same build as tab 1 with mode sr, id 8004 and srResultList; items here open the web
			// tab instead of registering.
			pLinearLayout_tab4 = new LinearLayout(this);
			// ラインナーレイアウトにタグを指定(index)取得用
			pRelativeLayout_tab4.setId(8004);
			pLinearLayout_tab4.setOrientation(LinearLayout.VERTICAL);
			pLinearLayout_tab4.setBackgroundColor(floatcontents_color_bg);

			cLinearLayout_tab4 = new LinearLayout(this);
			cLinearLayout_tab4.setOrientation(LinearLayout.VERTICAL);
			cLinearLayout_tab4.setBackgroundColor(floatcontents_color_bg);
			pLinearLayout_tab4.addView(cLinearLayout_tab4,
					new LinearLayout.LayoutParams(FP, FP));

			// ================
			// ここで ListView に表示するものを設定する

			TextView tvNowDownloading = new TextView(this);
			tvNowDownloading.setText("Now Downloading ....");
			cLinearLayout_tab4.addView(tvNowDownloading);

			// UIスレッドに対するスレッドの生成
			HandlerThread bgThread = new HandlerThread("BGThread");
			bgThread.start();
			Handler bgThreadHandler = new Handler(bgThread.getLooper());

			bgThreadHandler.post(new Runnable() {
				public void run() {
					// write background process.....

					if (srResultList == null || srResultList.size() == 0) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("m",
								"sr");

						AppControler threadinSdk = AppControler
								.getIncetance(mActivity, new Intent());
						threadinSdk.getCPIList(FloatContents.this,
								params);

						srResultList = threadinSdk.mResult
								.convertResultAppData();

					}
					// バックグラウンドで完全なビューが完成されたならUIスレッドに切り替え
					Handler mainThreadHandler = new Handler(
							Looper.getMainLooper());
					mainThreadHandler.post(new Runnable() {
						public void run() {
							// UI スレッドに戻ったら View を更新
							reloadLayout("sr", cLinearLayout_tab4,
									srResultList);
						}
					});
					bgThread.quit();

				}
			});

			// ----------------------------------------
			pRelativeLayout_tab4.addView(pLinearLayout_tab4);

			return pRelativeLayout_tab4;

		} else if (tab == TAB[4]) {
			// CLOSE

		} else if (tab == TAB[5]) {
			// PP
			pLinearLayout_tab6 = (LinearLayout) createAgreeMent0(tab);
			// Privacy screen; the cast holds because createAgreeMent0 returns its outer
			// LinearLayout.
			return pLinearLayout_tab6;

		} else if (tab == TAB[6]) {
			// OptOut
			pLinearLayout_tab7 = (LinearLayout) createAgreeMent1(tab);
			return pLinearLayout_tab7;

		} else if (tab == TAB[7]) {
			// 利用規約
			pLinearLayout_tab8 = (LinearLayout) createAgreeMent2(tab);
			return pLinearLayout_tab8;

		} else if (tab == TAB[8]) {
			
			// Built fresh on each call so every selected item gets a new page, with JavaScript
			// enabled for it.
			final WebView webview = new WebView(this);
			webview.getSettings().setJavaScriptEnabled(true);
			// Only from 17 on does the bridge offer just its @JavascriptInterface methods.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Exposes this activity to page script as SDK, which is how registCpiByStaffReview
				// is reached.
				webview.addJavascriptInterface(this, "SDK");
			}
			
			//ローディング画面
			final ProgressDialog loading = new ProgressDialog(this);
			// A spinner-style dialog covers the page while it loads; the client below shows it on
			// page start and dismisses it on finish.
			loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loading.setMessage("Now loading....");
			
			//WebViewのイベントハンドラ設定
			WebViewClient client = new WebViewClient() {
				// Guarded by isShowing, so a finish with no visible dialog does nothing.
				public void onPageFinished(WebView view, String url) {
					//ロード完了時に閉じる
					if (loading.isShowing()) loading.dismiss();
				}
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					//ロード開始時に会話ボックス表示
					loading.show();
				}
			};
			// Forwards load progress, 0 to 100, to the loading dialog.
			WebChromeClient chrome = new WebChromeClient() {
				//読み込みの進行に応じてプログレスバーの表示を進める
				public void onProgressChanged(WebView view, int progress) {
					loading.setProgress( progress );
				}
			};

			//WebViewにイベントハンドラを設定
			webview.setWebViewClient(client);
			webview.setWebChromeClient(chrome);

			//URLを読み込む
			webview.loadUrl(selectURL);

			// WebView表示用RelativeLayoutインスタンス
			pRelativeLayout_tab9 = new RelativeLayout(this);
			// ラインナーレイアウトにタグを指定(index)取得用
			pRelativeLayout_tab9.setId(8009);
			// Id 8009 is what onTabChanged looks up to replace this layout when the web tab is
			// selected again.
			pRelativeLayout_tab9.addView(webview);
			
			// 戻る
			Button button_return = new Button(this);
			button_return.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// Returns to the last list tab, which is the staff review tab when one of its
					// items opened this page.
					tabHost.setCurrentTabByTag(returnTab);
				}
			});
			button_return.setText("戻る");

			// align to bottom.
			RelativeLayout.LayoutParams param1 = createParam(WC, WC);
			// Pins the return button to the bottom of the relative layout, drawn over the web view
			// added before it.
			param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			pRelativeLayout_tab9.addView(button_return, param1);

			return pRelativeLayout_tab9;
		}

		// The factory must return a view, so any other tag, including the close tab that
		// onTabChanged finishes on, gets an empty TextView.
		TextView tv = new TextView(this);
		return tv;

	}

	/**
	 * create default value for each Layout on Relative Layout.
	 * 
	 * @param w
	 * @param h
	 * @return
	 */
	private RelativeLayout.LayoutParams createParam(int w, int h) {
		// Returns fresh params on each call, so rules one caller adds do not carry over to another
		// view.
		return new RelativeLayout.LayoutParams(w, h);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The controller instance shared by every handler in this activity.
		mySdk = AppControler.getIncetance(this, new Intent(""));

		Bundle extras = getIntent().getExtras();

		String redirect_tab = null;
		if (extras != null) {
			redirect_tab = extras.getString("redirect_tab");
		}

		// Defaults to the first tab. The loop keeps the last TAB entry equal to redirect_tab, so
		// tab4 gives 3, while a missing or unknown tag leaves 0.
		int next_tab = 0;
		if (redirect_tab != null) {
			for (int i = 0; i < TAB.length; i++) {
				if (TAB[i].equals(redirect_tab)) {
					next_tab = i;
				}
			}
		}

		// The stored visibility setting picks the layout: null, empty or A builds all nine tabs
		// and B builds only staff review and close. Any other value adds no tabs.
		String float_contents_visibility = AppPreference.loadFloatContentsVisibility(mActivity);

		if (float_contents_visibility == null
				|| float_contents_visibility.equals("")
				|| float_contents_visibility.equals("A")) {

			// Full layout: five visible tabs, then four whose indicators are hidden.
			tabHost = getTabHost();
			tabHost.setOnTabChangedListener(this);
	        tabHost.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
			// Every tab uses the activity as its content factory, so its view comes from
			// createTabContent with this tag.
			tab1 = tabHost.newTabSpec(TAB[0]);
			Drawable d1 = getResources().getDrawable(android.R.drawable.ic_menu_mylocation);
			tab1.setIndicator(LABEL[0], d1);
			tab1.setContent(this);
			tabHost.addTab(tab1);

			Drawable d2 = getResources().getDrawable(android.R.drawable.ic_menu_recent_history);
			tab2 = tabHost.newTabSpec(TAB[1]);
			tab2.setIndicator(LABEL[1], d2);
			tab2.setContent(this);
			tabHost.addTab(tab2);

			Drawable d3 = getResources().getDrawable(android.R.drawable.ic_menu_myplaces);
			tab3 = tabHost.newTabSpec(TAB[2]);
			tab3.setIndicator(LABEL[2], d3);
			tab3.setContent(this);
			tabHost.addTab(tab3);

			Drawable d4 = getResources().getDrawable(android.R.drawable.ic_menu_agenda);
			tab4 = tabHost.newTabSpec(TAB[3]);
			tab4.setIndicator(LABEL[3], d4);
			tab4.setContent(this);
			tabHost.addTab(tab4);

			Drawable d5 = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			tab5 = tabHost.newTabSpec(TAB[4]);
			tab5.setIndicator(LABEL[4], d5);
			tab5.setContent(this);
			tabHost.addTab(tab5);

			// Runs before the hidden tabs are added, when only indexes 0 to 4 exist.
			tabHost.setCurrentTab(next_tab);

			Drawable d6 = getResources().getDrawable(android.R.drawable.ic_menu_save);
			tab6 = tabHost.newTabSpec(TAB[5]);
			tab6.setIndicator(LABEL[5], d6);
			tab6.setContent(this);
			// The indicators of tabs 5 to 8 are hidden, so those screens are reachable only
			// through buttons that call setCurrentTabByTag.
			tabHost.addTab(tab6);
			// 非表示に
			tabHost.getTabWidget().getChildAt(5).setVisibility(View.GONE);

			Drawable d7 = getResources().getDrawable(android.R.drawable.ic_menu_save);
			tab7 = tabHost.newTabSpec(TAB[6]);
			tab7.setIndicator(LABEL[6], d7);
			tab7.setContent(this);
			tabHost.addTab(tab7);
			// 非表示に
			tabHost.getTabWidget().getChildAt(6).setVisibility(View.GONE);

			Drawable d8 = getResources().getDrawable(android.R.drawable.ic_menu_save);
			tab8 = tabHost.newTabSpec(TAB[7]);
			tab8.setIndicator(LABEL[7], d8);
			tab8.setContent(this);
			tabHost.addTab(tab8);
			// 非表示に
			tabHost.getTabWidget().getChildAt(7).setVisibility(View.GONE);
			
			Drawable d9 = getResources().getDrawable(android.R.drawable.ic_menu_save);
			tab9 = tabHost.newTabSpec(TAB[8]);
			tab9.setIndicator(LABEL[8], d9);
			tab9.setContent(this);
			tabHost.addTab(tab9);
			// 非表示に
			tabHost.getTabWidget().getChildAt(8).setVisibility(View.GONE);
			

		} else if (float_contents_visibility.equals("B")) {

			// Reduced layout with only TAB[3] and TAB[4], and no background color set on the host.
			tabHost = getTabHost();
			tabHost.setOnTabChangedListener(this);

			tab4 = tabHost.newTabSpec(TAB[3]);
			tab4.setIndicator(LABEL[3], getResources().getDrawable(android.R.drawable.ic_menu_save));
			tab4.setContent(this);
			tabHost.addTab(tab4);

			tab5 = tabHost.newTabSpec(TAB[4]);
			tab5.setIndicator(LABEL[4], getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
			tab5.setContent(this);
			tabHost.addTab(tab5);

			// Selection here is by tag, so the index from the redirect loop is turned back into
			// its TAB string.
			tabHost.setCurrentTabByTag(TAB[next_tab]);

		}

	}

	/**
	 * Left empty; the radio choice is read only when the apply button is pressed.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	/**
	 * Runs on each tab switch: list tabs record their tag in returnTab and rebuild, the close tab
	 * ends the activity, and the web tab rebuilds so it loads the current selectURL. The privacy,
	 * opt-out and terms tabs keep the view made when first shown.
	 */
	public void onTabChanged(String tabId) {

		if (tabId == TAB[0]) {
			returnTab = tabId;

			// Finds the tab's wrapper by its fixed id; if it is not in the window yet, nothing is
			// rebuilt.
			RelativeLayout tabLayout = (RelativeLayout) findViewById(8001);

			if (tabLayout != null) {
				// Clearing the cache makes the new build fetch again, so every return to this tab
				// refreshes its list.
				prResultList = null;
				RelativeLayout newTabLayout = (RelativeLayout) createTabContent(tabId);
				// The old children are removed and the freshly built layout goes inside the
				// existing wrapper, which keeps id 8001 for the next lookup.
				tabLayout.removeAllViews();
				tabLayout.addView(newTabLayout);
				tabLayout.invalidate();
			}

		} else if (tabId == TAB[1]) {
			returnTab = tabId;

			RelativeLayout tabLayout = (RelativeLayout) findViewById(8002);
			if (tabLayout != null) {
				hotResultList = null;
				RelativeLayout newTabLayout = (RelativeLayout) createTabContent(tabId);
				tabLayout.removeAllViews();
				tabLayout.addView(newTabLayout);
				tabLayout.invalidate();
			}

		} else if (tabId == TAB[2]) {
			returnTab = tabId;

			RelativeLayout tabLayout = (RelativeLayout) findViewById(8003);
			if (tabLayout != null) {
				gmResultList = null;
				RelativeLayout newTabLayout = (RelativeLayout) createTabContent(tabId);
				tabLayout.removeAllViews();
				tabLayout.addView(newTabLayout);
				tabLayout.invalidate();
			}

		} else if (tabId == TAB[3]) {
			returnTab = tabId;

			RelativeLayout tabLayout = (RelativeLayout) findViewById(8004);
			if (tabLayout != null) {
				srResultList = null;
				RelativeLayout newTabLayout = (RelativeLayout) createTabContent(tabId);
				tabLayout.removeAllViews();
				tabLayout.addView(newTabLayout);
				tabLayout.invalidate();
			}

		} else if (tabId == TAB[4]) {
			// CLOSE BUTTON=========================================
			finish();

		} else if (tabId == TAB[5]) {

		} else if (tabId == TAB[6]) {

		} else if (tabId == TAB[7]) {

		} else if (tabId == TAB[8]) {

			// Same replacement for the web tab, so a newly stored selectURL is loaded in a new web
			// view.
			RelativeLayout tabLayout = (RelativeLayout)findViewById(8009);
			if (tabLayout != null) {
				RelativeLayout newTabLayout = (RelativeLayout) createTabContent(tabId);
				tabLayout.removeAllViews();
				tabLayout.addView(newTabLayout);
				tabLayout.invalidate();
			}

		}

	}

	/**
	 * Any uncaught throwable handed here closes the activity; neither the thread nor the throwable
	 * is examined.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		finish();
	}
}
