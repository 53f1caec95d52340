/*
 * A lazily created singleton for the whole process that holds at most one overlay at a time in
 * mArea. getAdArea fetches off the UI thread. showAd removes any earlier overlay and then builds
 * the new one on the UI thread. init or the close button removes it again. Nothing is shown when
 * the server list is empty.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.utils.ImageDownloadTask;

/**
 * 「戻る」ボタン連動の広告エリア（カットイン）。
 * 
 * getAdArea fetches the cut-in list from the server and shows its first ad over the given root.
 * Its close button finishes the activity in "finish" mode and only removes the area in "anywhere"
 * mode. While the area shows, it holds the focus and the back key does nothing.
 */
public class backBtnAdArea {

	private static backBtnAdArea instance = null;

	private Context mContext;
	private FrameLayout mArea = null;

	private backBtnAdArea(Context context) {
		// The instance outlives the screen that made it, so it keeps no activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * synchronized so two threads calling at once cannot create two instances; only the first
	 * caller's context is kept.
	 */
	public static synchronized backBtnAdArea getInstance(Context context) {
		if (instance == null) {
			instance = new backBtnAdArea(context);
		}
		return instance;
	}

	/**
	 * 広告を取得して root の上に表示する
	 */
	public void getAdArea(final ViewGroup root, final String mode) {
		new AsyncTask<Void, Void, HashMap<String, String>>() {
			@Override
			protected HashMap<String, String> doInBackground(Void... params) {
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("m", "cutin");
				parameter.put("linktag", "cutin");
				AppControler threadinSdk = AppControler.getIncetance(mContext, new Intent());
				threadinSdk.getCPIList(mContext, parameter);
				List<HashMap<String, String>> ads = threadinSdk.mResult.convertResultAppData();
				// Only the first ad is used; an empty list becomes null, which onPostExecute
				// treats as nothing to show.
				return ads.size() == 0 ? null : ads.get(0);
			}

			@Override
			protected void onPostExecute(HashMap<String, String> ad) {
				if (ad != null) {
					showAd(root, mode, ad);
				}
			}
		}.execute();
	}

	private void showAd(final ViewGroup root, final String mode, final HashMap<String, String> ad) {
		// Views are built with the root's context, not the stored application context, so they
		// take the screen's theme.
		final Context context = root.getContext();
		// Removing first keeps a second getAdArea call from stacking a second overlay on the
		// first.
		removeArea();

		mArea = new FrameLayout(context);
		mArea.setBackgroundColor(Color.parseColor("#99000000"));
		// Clickable so touches on the dim backdrop stop here and do not reach the screen below.
		mArea.setClickable(true);
		mArea.setFocusable(true);
		mArea.setFocusableInTouchMode(true);
		mArea.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes only the back key, both its down and up events, while the overlay has
				// focus; all other keys pass on.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		box.setPadding(20, 20, 20, 20);

		ImageView iconView = new ImageView(context);
		box.addView(iconView, new LinearLayout.LayoutParams(90, 90));
		ImageDownloadTask task = new ImageDownloadTask(context);
		task.setImageTask(ad.get("icon_url"), iconView);
		task.execute();

		TextView title = new TextView(context);
		title.setText(ad.get("title"));
		title.setTextSize(16);
		title.setTextColor(Color.parseColor("#333333"));
		box.addView(title);

		TextView description = new TextView(context);
		description.setText(ad.get("description"));
		description.setTextSize(12);
		description.setTextColor(Color.parseColor("#323232"));
		box.addView(description);

		Button download = new Button(context);
		download.setText("ダウンロード");
		download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("target_package", ad.get("package"));
				params.put("ad_apps_id", ad.get("ad_apps_id"));
				params.put("redirect_url", ad.get("redirect_url"));
				AppControler.getIncetance(mContext, new Intent()).registCPI_Move2Market(context,
						params, "cutin");
			}
		});
		box.addView(download);

		Button close = new Button(context);
		close.setText("閉じる");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mode.equals("finish")) {
					// Under an action bar theme the root's context wraps the activity.
					Context owner = context;
					// Each step unwraps one ContextWrapper; for example, one step leads from a
					// ContextThemeWrapper to the activity it wraps.
					while (!(owner instanceof Activity)) {
						owner = ((ContextWrapper) owner).getBaseContext();
					}
					((Activity) owner).finish();
				} else {
					removeArea();
				}
			}
		});
		box.addView(close);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		lp.setMargins(30, 0, 30, 0);
		mArea.addView(box, lp);
		root.addView(mArea, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// Focus is what routes key events, and so the back key, to the key listener above.
		mArea.requestFocus();
	}

	/**
	 * 初期化：表示中の広告エリアを取り除く
	 */
	public void init(ViewGroup root) {
		removeArea();
	}

	private void removeArea() {
		if (mArea != null && mArea.getParent() != null) {
			((ViewGroup) mArea.getParent()).removeView(mArea);
		}
		// Cleared even when the overlay had no parent, so the next showAd starts from nothing.
		mArea = null;
	}
}
