/*
 * Builds a horizontal strip whose content is replaced on every setResource call. At first the row
 * holds only the loading text. A background task then asks the server for the list. On the UI
 * thread the row is cleared again and refilled with one square icon per app. All icons of one load
 * share a single ImageDownloadTask for their bitmaps.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.utils.ImageDownloadTask;

/**
 * One row of app icons for FloatView, scrolled sideways by its arrows. setResource loads the list
 * named PR, HotApps, GameRanking or Random from the server and shows one icon per app; a tap on
 * an icon registers the CPI and opens the market.
 */
public class ArrowHorizontalScroll extends HorizontalScrollView {

	/**
	 * The scroll view's only child, since a HorizontalScrollView takes one direct child; every
	 * icon goes into this row.
	 */
	private LinearLayout mRow;

	public ArrowHorizontalScroll(Activity activity) {
		super(activity);
		mRow = new LinearLayout(activity);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		addView(mRow);
	}

	public void setResource(String floatview_mode, final String listName, final Activity activity,
			Button titleButton, TextView label, ImageView leftArrow, ImageView rightArrow,
			TextView loadingText, final int iconSize) {
		// Clearing first lets setResource be called again for another list without icons from the
		// old list staying behind.
		mRow.removeAllViews();
		mRow.addView(loadingText);

		new AsyncTask<Void, Void, List<HashMap<String, String>>>() {
			@Override
			protected List<HashMap<String, String>> doInBackground(Void... params) {
				// The same list modes as FloatContents' tabs; Random has its own.
				HashMap<String, String> parameter = new HashMap<String, String>();
				if (listName.equals("PR")) {
					parameter.put("m", "pr");
				} else if (listName.equals("HotApps")) {
					parameter.put("m", "ha");
				} else if (listName.equals("GameRanking")) {
					parameter.put("m", "gm");
				} else {
					parameter.put("m", "random");
				}
				parameter.put("linktag", "floatview");
				AppControler threadinSdk = AppControler.getIncetance(activity, new Intent());
				threadinSdk.getCPIList(activity, parameter);
				// The list is read from the controller's mResult after getCPIList returns, all on
				// the background thread.
				return threadinSdk.mResult.convertResultAppData();
			}

			@Override
			protected void onPostExecute(List<HashMap<String, String>> apps) {
				mRow.removeAllViews();
				// One task collects every icon's URL and view, and execute is called once after
				// the loop, when every icon is already in the row.
				ImageDownloadTask task = new ImageDownloadTask(activity);
				for (final HashMap<String, String> app : apps) {
					ImageView icon = new ImageView(activity);
					icon.setPadding(4, 4, 4, 4);
					icon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("target_package", app.get("package"));
							params.put("ad_apps_id", app.get("ad_apps_id"));
							params.put("redirect_url", app.get("redirect_url"));
							// Each listener keeps its own app map, so a tap passes that app's
							// package, ad_apps_id and redirect_url with the link tag floatview.
							AppControler.getIncetance(activity, new Intent())
									.registCPI_Move2Market(activity, params, "floatview");
						}
					});
					mRow.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
					task.setImageTask(app.get("icon_url"), icon);
				}
				task.execute();
			}
		}.execute();
	}

	public void goToLeftEdge() {
		scrollTo(0, getScrollY());
	}

	public void goToRightEdge() {
		// scrollTo on a HorizontalScrollView is clamped to the child's bounds, so the full row
		// width lands on the right edge; for example, a 900-pixel row in a 300-pixel view stops at
		// 600.
		scrollTo(mRow.getWidth(), getScrollY());
	}
}
