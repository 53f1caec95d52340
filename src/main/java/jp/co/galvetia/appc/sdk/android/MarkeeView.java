/*
 * Builds a clickable scrolling-text banner whose text is fetched in the background. getView picks
 * large or small button and badge assets by display width and decides whether to show the badge
 * from a "click_date" preference. It stacks a tiled background, the marquee TextView, the button
 * and the optional badge in a FrameLayout, then starts getHttpResponseTask to fill in the text.
 * onClick stores today's date in the same preference, removes the badge and opens WebViewActivity.
 * setTextColor must be called before getView to take effect.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;

public class MarkeeView implements View.OnClickListener {

	private Context						mContext;
	private FrameLayout					pFrameLayout;
	/**
	 * Replaced by the background task with the converted result list; only the first entry's
	 * "markee_text" is shown.
	 */
	List<HashMap<String, String>>	prResultList	= new ArrayList<HashMap<String, String>>();
	List<?>								packageList;
	private final int					FP				= ViewGroup.LayoutParams.FILL_PARENT;

	private TextView						markeeView;
	private String						assetImagePath				= "appC_sdk/images/";
	private String						backPatternImgName			= assetImagePath
																			+ "marquee_back_putturn.png";
	private String						NewIconSmallImgName			= assetImagePath
																			+ "marquee_new_icon_s.png";
	private String						NewIconLargeImgName			= assetImagePath
																			+ "marquee_new_icon_l.png";
	private String						OpenBtnSmallImgName			= assetImagePath
																			+ "marquee_open_btn_s.png";
	private String						OpenBtnLargeImgName			= assetImagePath
																			+ "marquee_open_btn_l.png";
	/**
	 * Set to true by getView when no click date is stored or the stored date is not today; nothing
	 * here sets it back to false.
	 */
	private Boolean						newIconFlag					= false;
	/**
	 * Created only when the badge is shown; onClick removes it from the frame.
	 */
	private LinearLayout					NewBtnViewHolder;

	private String						mTextColor;
	private String						defaultTextColor			= "#ffffffff";

	public static String					INF_VERSION					= "APPC_CPISDK_INF_X1";
																			

	public MarkeeView(Activity activity) {
		this.mContext = activity;
		AppControler.getIncetance(activity, new Intent(""));
	}

	public void setTextColor(String textColor) {
		this.mTextColor = textColor;
	}

	public View getView() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int displayWidth = display.getWidth();
		
		String openBtn 		 = "";
		String newMark 		 = "";
		int padding_top = 0;
		// Widths above 480 pixels pick the large assets and a top padding of 12; for example, 720
		// gives large and exactly 480 gives small.
		if(displayWidth > 480){
			openBtn = this.OpenBtnLargeImgName;
			newMark = this.NewIconLargeImgName;
			padding_top = 12;
		} else {
			openBtn = this.OpenBtnSmallImgName;
			newMark = this.NewIconSmallImgName;
			padding_top = 5;
		}
		
		// Same preference file name as in onClick; both must agree for the badge logic to work.
		String FILE_INF = AppControler.INF_VERSION + "_" + mContext.getPackageName();
		SharedPreferences privatePref = mContext.getSharedPreferences(FILE_INF,Context.MODE_PRIVATE);
		String click_date = privatePref.getString("click_date",null);
		// A stored date other than today, in yyyy/MM/dd form, shows the badge and clears the date
		// so that the next click stores a new one; no stored date also shows it, and today's date
		// hides it.
		if (click_date!=null && !click_date.equals("")){
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy/MM/dd");
	        Calendar calendar = Calendar.getInstance();
	        long CurrentTimeMillis = calendar.getTimeInMillis();
	        String today_date = dfm.format(new Date(CurrentTimeMillis));
			if(!click_date.equals(today_date)){
				newIconFlag = true;
				SharedPreferences.Editor editor = privatePref.edit();
				editor.remove("click_date");
				editor.commit();
			}
		} else {
			newIconFlag = true;
		}

		pFrameLayout = new FrameLayout(mContext);
		// 画像の取得
		InputStream is = null;
	    try{
	        is = mContext.getResources().getAssets().open(this.backPatternImgName);
	    } catch(IOException e){
	        e.printStackTrace();
	    }
	    Bitmap bm = BitmapFactory.decodeStream(is);
	    try{
	        is.close();
	    } catch(Exception e){
	    }
	    final BitmapDrawable back_pattern = new BitmapDrawable(bm);
	    // Tiled in both directions so the pattern fills the banner at any size.
	    back_pattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	    pFrameLayout.setBackgroundDrawable(back_pattern);
		/***
		 * ここからテキスト部分の設定
		 */
		markeeView = new TextView(mContext);
		markeeView.setPadding(0, padding_top, 0, 0);
		// Marquee scrolling needs single-line text, TruncateAt.MARQUEE and a selected view;
		// setSelected(true) below starts it without focus.
		markeeView.setSingleLine();
		markeeView.setFocusableInTouchMode(true);
		markeeView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		markeeView.setMarqueeRepeatLimit(100);
		markeeView.setFocusable(true);
		markeeView.setGravity(Gravity.LEFT);
		markeeView.setTextSize(16);
		// mTextColor is read here, so setTextColor affects only views built afterwards;
		// Color.parseColor throws on a string it cannot parse.
		if(mTextColor!=null && !mTextColor.equals("")){
			markeeView.setTextColor(Color.parseColor(mTextColor));
		} else {
			markeeView.setTextColor(Color.parseColor(this.defaultTextColor));
		}
		markeeView.invalidate();
		markeeView.setSelected(true);
		pFrameLayout.addView(markeeView, FP, FP);

		/***
		 * ここから右側のボタン画像の設定
		 */
		LinearLayout openBtnViewHolder = new LinearLayout(mContext);
		ImageView open_btn_image_view = new ImageView(mContext);
		
	    is = null;
	    try{
	        is = mContext.getResources().getAssets().open(openBtn);
	    } catch(IOException e){
	        e.printStackTrace();
	    }
	    bm = BitmapFactory.decodeStream(is);
	    try{
	        is.close();
	    } catch(Exception e){
	    }
		open_btn_image_view.setImageBitmap(bm);
		openBtnViewHolder.addView(open_btn_image_view);
		openBtnViewHolder.setGravity(Gravity.RIGHT);
		pFrameLayout.addView(openBtnViewHolder);
		// The badge is added last, so it is drawn over the text on the left.
		if (this.newIconFlag) {
			NewBtnViewHolder = new LinearLayout(mContext);
			ImageView new_btn_image_view = new ImageView(mContext);
			
			is = null;
		    try{
		        is = mContext.getResources().getAssets().open(newMark);
		    } catch(IOException e){
		        e.printStackTrace();
		    }
		    bm = BitmapFactory.decodeStream(is);
		    try{
		        is.close();
		    } catch(Exception e){
		    }
			new_btn_image_view.setImageBitmap(bm);
			NewBtnViewHolder.addView(new_btn_image_view);
			NewBtnViewHolder.setGravity(Gravity.LEFT);
			NewBtnViewHolder.setPadding(10, 0, 0, 0);
			pFrameLayout.addView(NewBtnViewHolder);
		}
		pFrameLayout.setOnClickListener(this);
		// 情報を取得して、テキストを変更
		getHttpResponseTask res_task = new getHttpResponseTask();
		res_task.execute();
		return pFrameLayout;
	}

	public void onClick(View v) {
		String FILE_INF = AppControler.INF_VERSION + "_" + mContext.getPackageName();
		SharedPreferences privatePref = mContext.getSharedPreferences(FILE_INF,Context.MODE_PRIVATE);
		String click_date = privatePref.getString("click_date",null);
		// The date is stored only on the first click after it was cleared, so repeated clicks on
		// the same day leave it unchanged.
		if (click_date==null || click_date.equals("")){
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy/MM/dd");
	        Calendar calendar = Calendar.getInstance();
	        long CurrentTimeMillis = calendar.getTimeInMillis();
	        String today_date = dfm.format(new Date(CurrentTimeMillis));
			SharedPreferences.Editor editor = privatePref.edit();
			editor.putString("click_date", today_date);
			editor.commit();
			pFrameLayout.removeView(NewBtnViewHolder);
		}
		// mContext came from an Activity in the constructor, so startActivity works here without a
		// new-task flag.
		Intent intent = new Intent(mContext,WebViewActivity.class);
		intent.putExtra("type","pr_list");
		intent.putExtra("pr_type","marquee_web");
		mContext.startActivity(intent);
	}

	/**
	 * マーキーに表示するテキストを取得して表示する
	 */
	private class getHttpResponseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
            // Sends m=mv and linktag=marquee to AppControler.getCPIList; the converted result
            // replaces prResultList on the worker thread and is read on the UI thread in
            // onPostExecute.
            HashMap<String, String> parameter = new HashMap<String, String>();
            parameter.put("m","mv");
            parameter.put("linktag","marquee");

            AppControler threadinSdk = AppControler.getIncetance(mContext, new Intent());
            threadinSdk.getCPIList(mContext,parameter);
            prResultList = threadinSdk.mResult.convertResultAppData();
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			int size = prResultList.size();
			// An empty result leaves the marquee text unchanged.
			if (size != 0) {
				HashMap<String, String> data = prResultList.get(0);
				String markee_text = data.get("markee_text");
				markeeView.setText(markee_text);
			}

		}
	}

}
