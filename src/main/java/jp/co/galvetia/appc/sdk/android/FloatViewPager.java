/*
 * Builds a full-width banner pager that scrolls through ads on its own. getView reads earlier
 * clicks from appc_click_history, starts getHttpResponseTask to fetch the ad list, and returns a
 * layout holding a ViewPager that has no pages yet. onPostExecute then sets MyPagerAdapter and
 * starts the back-and-forth timer. Each page loads its banner image on a worker thread and shows a
 * "new" badge until that ad is clicked; a click records the ad id in packageList and the database,
 * rebuilds the pages and reports the click through AppControler.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.utils.HttpClient;
import jp.co.galvetia.appc.sdk.android.utils.ImageCache;
import jp.co.galvetia.appc.sdk.android.utils.ImageUtils;

/**
 * 
 * 下の方とかにポっと出てくる系で使う。左から、広告画像を、自動で流す Androidのバナーぽいやつ
 * 
 * 
 **/
public class FloatViewPager {

	/* 基本設定で使うもの */
	private Context mContext;

	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;

	private final int WC = LayoutParams.WRAP_CONTENT;// 高さ計算用のコントロールで使う。
	private final int FP = LayoutParams.FILL_PARENT;// 表示に関する部分で考慮

	/**
	 * Pager height in pixels, set in getView to one tenth of the display height.
	 */
	private int TH = 0;
	/**
	 * Banner source size; images are scaled to the display width keeping this 720:120 ratio.
	 */
	private double banner_width = 720;
	private double banner_height = 120;
	private int target_width;
	private int target_height;

	/**
	 * Page count. It is replaced by the size of the fetched list before the adapter is set, so
	 * getCount never returns the initial 5.
	 */
	private int NUM_OF_VIEWS = 5;

	private LinearLayout pLinearLayout;

	// ハンドラ類
	private Handler handler = new Handler(); // runnable問い合わせ⽤ハンドラ
	private Runnable runnable; // 画像切り替え⽤runnable
	/**
	 * True while the timer moves pages back toward position 0.
	 */
	private boolean reverseFlg = false;
	/**
	 * Milliseconds between page moves.
	 */
	private final int REPEAT_INTERVAL = 10000;

	/**
	 * Written on the background thread by doInBackground and read on the UI thread after
	 * onPostExecute; a page's position and its view id both index into it.
	 */
	List<HashMap<String, String>> prResultList = new ArrayList<HashMap<String, String>>();
	/**
	 * ad_apps_id values already clicked; a page whose id is in this list shows no badge.
	 */
	List<String> packageList;

	/**
	 * ImageViewPagerのコンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public FloatViewPager(Activity context) {
		super();
		mContext = context;
	}

	public View getView() {
		
		// ViewPagerの作成

		Log.d("viewPager", "getView");

		mViewPager = new ViewPager(mContext);
		mViewPager.setId(100);

		// 親のLinearLayout;
		pLinearLayout = new LinearLayout(mContext);
		pLinearLayout.setGravity(Gravity.LEFT);

		// Banner既読クリック状態にしない
		MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(mContext);
		SQLiteDatabase mydb = hlpr.getReadableDatabase();

		packageList = new ArrayList<String>();
		String sql = "SELECT * FROM appc_click_history";
		// Collects the second column of every history row before the fetch starts.
		Cursor c = mydb.rawQuery(sql, null);

		boolean isEof = c.moveToFirst();
		while (isEof) {
			packageList.add(c.getString(1));
			isEof = c.moveToNext();
		}
		c.close();
		mydb.close();

		getHttpResponseTask res_task = new getHttpResponseTask();
		// Runs asynchronously; the returned layout has no pages until onPostExecute sets the
		// adapter.
		res_task.execute();

		// 画面サイズからバナーの表示サイズを計算
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		target_width = displayWidth;

		// Example: a 1080-pixel-wide display gives scale 1.5 and target_height 180, which is the
		// size images are resized to; the pager itself uses TH.
		double scale_width = target_width / banner_width;
		target_height = (int) (banner_height * scale_width);

		// Example: a 1920-pixel-high display gives TH 192, independent of the banner ratio.
		TH = displayHeight / 10;

		pLinearLayout.addView(mViewPager, FP, TH);

		return pLinearLayout;
	}

	/**
	 *
	 * ViewPagerの基本設定。
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {
		public int getCount() {
			return NUM_OF_VIEWS;
		}

		/**
		 * Each page is built anew from prResultList at its position and added at wrap width and TH
		 * height; the view itself serves as the key object.
		 */
		public Object instantiateItem(View collection, int position) {
			LinearFloatInnerView innerLayout = new LinearFloatInnerView(mContext, "banner");
			View innerView = innerLayout.getInnerView(position);
			((ViewPager) collection).addView(innerView, LayoutParams.WRAP_CONTENT, TH);
			return innerView;
		}

		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		public boolean isViewFromObject(View view, Object object) {
			if (view == object) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged discard and rebuild every page, which is how a
		 * clicked page loses its badge.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * 
	 * LinearFloatInnerView()
	 * 
	 * 【処理概要】
	 * 
	 * 内部View。これをViewPger へ放り込む
	 * 
	 */
	public class LinearFloatInnerView implements OnClickListener {

		/**
		 * The context and type arguments are ignored; the outer class's fields are used instead.
		 */
		public LinearFloatInnerView(Context context, String type) {

		}

		public View getInnerView(int position) {

			HashMap<String, String> data = prResultList.get(position);

			FrameLayout innerLayout = new FrameLayout(mContext);

			ImageView bn_image_view = new ImageView(mContext);
			bn_image_view.setScaleType(ScaleType.FIT_START);
			// The tag carries ad_apps_id and the id carries the list position; onClick reads both
			// back.
			bn_image_view.setTag(data.get("ad_apps_id"));
			bn_image_view.setId(position);
			// Black shows until the image arrives, and stays if loading fails.
			bn_image_view.setBackgroundColor(Color.BLACK);

			final String banner_url = "http://android.giveapp.jp/images/banner/appc/"
					+ data.get("ad_apps_id") + ".png";

			bn_image_view.setOnClickListener(this);

			innerLayout.addView(bn_image_view, new LinearLayout.LayoutParams(
					FP, WC));

			// Returns at once; the bitmap is set later through the Handler created inside
			// updateImageView.
			updateImageView(mContext, banner_url, bn_image_view, target_width,
					target_height);

			// The badge is a second ImageView laid over the banner in the FrameLayout, added for
			// ids not yet in packageList.
			if (packageList.indexOf(data.get("ad_apps_id")) == -1) {
				ImageView new_image_view = new ImageView(mContext);
				InputStream is;
				Bitmap bm = null;

				try {
					is = mContext.getResources().getAssets()
							.open("appC_sdk/images/banner_new_image.png");
					bm = BitmapFactory.decodeStream(is);
					is.close();
					new_image_view.setImageBitmap(bm);
				}

				catch (IOException e) {
				}
				// If the badge asset fails to open, the error is dropped and an empty view is
				// still added.
				innerLayout.addView(new_image_view);
			}

			return innerLayout;
		}

		@Override
		public void onClick(View v) {

			// Updating the in-memory list first lets the rebuilt page drop its badge without
			// reading the database again.
			packageList.add(v.getTag().toString());
			mViewPager.getAdapter().notifyDataSetChanged();

			MySQLiteOpenHelper hlpr = new MySQLiteOpenHelper(mContext);
			SQLiteDatabase mydb = hlpr.getWritableDatabase();

			try {

				mydb.beginTransaction();

				// Checks for an existing row inside a transaction, so repeated clicks on one ad
				// add at most one 'app' row for it through this method.
				String sql = "SELECT * FROM appc_click_history WHERE ad_apps_id = ?"
						+ " AND type = 'app'";

				Cursor c = mydb.rawQuery(sql,
						new String[] { v.getTag().toString() });

				boolean isEof = c.moveToFirst();

				if (!isEof) {

					String insert_sql = "INSERT INTO appc_click_history (ad_apps_id,type) VALUES (?,'app')";

					mydb.execSQL(insert_sql,
							new Object[] { v.getTag().toString() });

				}

				c.close();
				// Marked successful only after the check and insert; an exception before this
				// point rolls back in endTransaction.
				mydb.setTransactionSuccessful();

			} finally {
				mydb.endTransaction();
			}

			mydb.close();

			AppControler mySdk = AppControler.getIncetance(mContext,
					new Intent());

			HashMap<String, String> params = new HashMap<String, String>();
			// v.getId() is the page position set in getInnerView, so this looks up the same ad as
			// the tag.
			params.put("target_package", prResultList.get(v.getId()).get("package"));
			params.put("ad_apps_id",prResultList.get(v.getId()).get("ad_apps_id"));
			params.put("redirect_url", prResultList.get(v.getId()).get("redirect_url"));

			// The click is reported with tag "banner", the same value used as linktag when
			// fetching the list.
			mySdk.registCPI_Move2Market(mContext, params, "banner");
		}

		/**
		 * 
		 * updateImageView()
		 * 
		 * 【処理概要】
		 * 
		 * ImageView の画像更新する。重い処理は裏側でやらせて、スレッドがすんだら画像をいれる
		 * 
		 * 
		 * @param context
		 *            コンテキスト
		 * @param uri
		 *            リソースURI
		 * @param imageView
		 *            更新するImage
		 * @param width
		 *            更新後の幅
		 * @param height
		 *            更新後の高さ
		 */
		private void updateImageView(final Context context,
				final String uri, final ImageView imageView, final int width,
				final int height) {

			// Created on the calling thread, which must have a Looper; pages are built from
			// instantiateItem on the UI thread, so results are posted there.
			final Handler mHandler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A cache hit skips the download; on a miss the image is fetched, stored, and
					// then read back from the cache for resizing.
					Bitmap b = ImageCache.getImage(uri);
					if (b == null) {
						try {
							b = HttpClient.getImage(uri);
							if (b != null) {
								ImageCache.setImage(uri, b);

								b = null; // メモリ節約

								// Resizes to the target_width by target_height computed in
								// getView.
								final Bitmap b2 = ImageUtils
										.resizeBitmapToSpecifiedSize(
												ImageCache.getImage(uri),
												width, height);

								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// Fades in from half to full opacity over 500 ms as the
										// bitmap is set.
										AlphaAnimation alpha = new AlphaAnimation(
												0.5f, 1.0f);
										alpha.setDuration(500);
										imageView.startAnimation(alpha);
										imageView.setImageBitmap(b2);
									}
								});
							}
						} catch (Exception ex) {
							// Any download or resize failure is dropped, and the view keeps its
							// black background.
							b = null; // メモリ節約
						}
					} else {
						final Bitmap b2 = ImageUtils
								.resizeBitmapToSpecifiedSize(
										ImageCache.getImage(uri), width,
										height);
						b = null; // メモリ節約
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								AlphaAnimation alpha = new AlphaAnimation(0.5f,
										1.0f);
								alpha.setDuration(500);
								imageView.startAnimation(alpha);
								imageView.setImageBitmap(b2);
							}
						});
					}
				}
			}).start();
		}

	}

	/**
	 * 
	 * getHttpResponseTask()
	 * 
	 * 【処理概要】 通信非同期通信用クラス
	 * 
	 */
	private class getHttpResponseTask extends AsyncTask<Void, Void, Void> {

		/**
		 * 
		 * doInBackground()
		 * 
		 * 【処理概要】 バナー用のCPI広告リストを取得する
		 * 
		 */

		@Override
		protected Void doInBackground(Void... params) {

			HashMap<String, String> parameter = new HashMap<String, String>();

			parameter.put("m", "vp");
			parameter.put("linktag", "banner");
			// Uses the shared controller, whose mResult holds the response after getCPIList, so
			// the result is read right after that call.
			AppControler threadinSdk = AppControler.getIncetance(mContext,
					new Intent());

			// 注意threadinSdk.mSettingはいじらないんだから気をつけろい！！

			threadinSdk.getCPIList(mContext, parameter);
			prResultList = threadinSdk.mResult.convertResultAppData();

			// NUM_OF_VIEWS follows the list size, so getCount matches prResultList.
			NUM_OF_VIEWS = prResultList.size();

			return null;

		}

		/**
		 * MyPagerAdapter をViewPagerにセットし、一定間隔でページを往復させる
		 */
		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread after the list arrives; setting the adapter only now keeps
			// getCount and getInnerView from reading an empty list.
			mPagerAdapter = new MyPagerAdapter();
			mViewPager.setAdapter(mPagerAdapter);

			// Pages bounce back and forth. With 5 pages: 0,1,2,3,4,3,2,1,0,1…; reaching 5 turns
			// into 3 and reverses direction. The timer of an earlier getView stops here, and
			// this one stops once the activity finishes.
			handler.removeCallbacks(runnable);
			runnable = new Runnable() {
				public void run() {
					// Ends the chain once the hosting activity is finishing.
					if (((Activity) mContext).isFinishing()) {
						return;
					}

					int nextId = 1;
					int nowId = mViewPager.getCurrentItem();

					if (!reverseFlg) {
						nextId = nowId + 1;
					} else {
						nextId = nowId - 1;
					}

					// At the left end the same rule applies: moving left from 0 gives -1, which
					// becomes 1, and the direction turns right.
					if (nextId >= NUM_OF_VIEWS) {
						nextId = nextId - 2;
						reverseFlg = true;
					} else if (nextId < 0) {
						nextId = nextId + 2;
						reverseFlg = false;
					}

					mViewPager.setCurrentItem(nextId);
					// Reposts itself, so it runs every REPEAT_INTERVAL until the check above stops
					// it.
					handler.postDelayed(this, REPEAT_INTERVAL);
				}
			};
			handler.postDelayed(runnable, REPEAT_INTERVAL);
		}
	}
}
