/*
 * Builds list rows for app entries, each held as a string-keyed map, and lays them out according
 * to a mode string given at construction. The constructor decodes asset bitmaps once: three badge
 * images keyed "hot_l", "hot_m" and "hot_h", plus a placeholder icon. getView reads the row map
 * back through the parent ListView and reuses or builds a horizontal row holding a left and a
 * right vertical box. It then empties both boxes and refills them with freshly built views chosen
 * by mode. Icons come from ImageCache when present; otherwise the placeholder is shown while
 * ImageViewTask downloads the image in the background, caches it and sets it on the view.
 */
package jp.co.galvetia.appc.sdk.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import jp.co.galvetia.appc.sdk.android.utils.HttpClient;
import jp.co.galvetia.appc.sdk.android.utils.ImageCache;
import jp.co.galvetia.appc.sdk.android.utils.Logger;
import jp.co.galvetia.appc.sdk.android.utils.StringUtils;

public class ListAdapter extends BaseAdapter {

	public final static String	LOG_TAG_BASE		= "appC";

	public final static String	LOG_TAG_UTILITY		= LOG_TAG_BASE
															+ "-ADVIEW";

	public final static Logger	LOGGER				= new Logger(LOG_TAG_UTILITY);
															
	private Context							mContext;
	List<? extends Map<String, ?>>	mData;
	/**
	 * Compared against "PR", "HotApps", "GameRanking" and "StaffReview" in getView, and any other
	 * value gets the default layout; it must not be null, since every comparison calls equals on
	 * it.
	 */
	private String							mMode	= new String("");
	/**
	 * Filled by the constructor with keys matching what StringUtils.convertHotIcon returns, and
	 * read only in HotApps mode; a key is missing when its asset failed to open.
	 */
	private HashMap<String,Bitmap>				hotIcon;
	/**
	 * Placeholder shown on a cache miss until the background download replaces it.
	 */
	private Bitmap								no_image;
	/**
	 * Shared by every ImageViewTask of this adapter, so only one download runs at a time.
	 */
	private Object objLock = new Object();

	public ListAdapter(Context context, List<? extends Map<String, ?>> itemList,String listmode) {
		mContext = context;
		mData = itemList;
		this.mMode = listmode;
		String fileName_hot_l = "appC_sdk/images/hot_l.png";
		String fileName_hot_m = "appC_sdk/images/hot_m.png";
		String fileName_hot_h = "appC_sdk/images/hot_h.png";
		String fileName_no_image ="appC_sdk/images/app_noimage.png";
		hotIcon = new HashMap<String,Bitmap>();
		
		InputStream is;
		Bitmap bm;
		// Each asset is loaded in its own try block, so one missing file leaves the others loaded;
		// a failed open skips only that put.
		try{
			is = mContext.getResources().getAssets().open(fileName_hot_l);
			bm = BitmapFactory.decodeStream(is);
			is.close();
			hotIcon.put("hot_l", bm);
		}catch(IOException e){
			e.printStackTrace();
		}
		try{
			is = mContext.getResources().getAssets().open(fileName_hot_h);
			bm = BitmapFactory.decodeStream(is);
			is.close();
			hotIcon.put("hot_h", bm);
		}catch(IOException e){
			e.printStackTrace();
		}
		try{
			is = mContext.getResources().getAssets().open(fileName_hot_m);
			bm = BitmapFactory.decodeStream(is);
			is.close();
			hotIcon.put("hot_m", bm);
		}catch(IOException e){
			e.printStackTrace();
		}
		try{
			is = mContext.getResources().getAssets().open(fileName_no_image);
			bm = BitmapFactory.decodeStream(is);
			is.close();
			no_image = bm;
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the entry, when the data
		// changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while reading the item or casting it to a map sends the row to the else
		// branch, which returns an empty TextView.
		boolean dataExistFlag = false;
		Map<String, Object> data = new HashMap<String, Object>();
		ListView listView = (ListView) parent;
		try {
			data = (Map<String, Object>) listView.getItemAtPosition(position);
			dataExistFlag = true;
		} catch (Exception ex) {
			dataExistFlag = false;
		}
		if (dataExistFlag) {
			// Only the skeleton row with its two boxes is built once; everything inside the boxes
			// is rebuilt on every call.
			if (convertView == null) {
				LinearLayout linerEntireBox = new LinearLayout(
						parent.getContext());

				linerEntireBox.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout leftBox = new LinearLayout(linerEntireBox
						.getContext());
				leftBox.setOrientation(LinearLayout.VERTICAL);
				LinearLayout rightBox = new LinearLayout(linerEntireBox
						.getContext());
				rightBox.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				rightParams.setMargins(10, 10, 10, 10);

				linerEntireBox.addView(leftBox);
				linerEntireBox.addView(rightBox, rightParams);

				convertView = linerEntireBox;
			}

			// All content views are created fresh on each call and attached after the boxes are
			// cleared, so nothing from an earlier binding of a recycled row survives.
			FrameLayout flImage = new FrameLayout(parent.getContext());
			TextView tvAppID = new TextView(parent.getContext());
			TextView tvAppName = new TextView(parent.getContext());
			TextView tvAppDescription = new TextView(parent.getContext());
			TextView tvAppPrice = new TextView(parent.getContext());
			RatingBar ratingBar = new RatingBar(parent.getContext(), null,
					android.R.attr.ratingBarStyleSmall);
			ratingBar.setNumStars(5);
			ratingBar.setMax(5);
			ratingBar.setStepSize(0.5f);
			ratingBar.setMinimumHeight(30);
			ImageView imageView = new ImageView(parent.getContext());

			tvAppID.setText((String) data.get("package"));
			// PR prefixes "[PR] ", the ranking and StaffReview modes prefix the 1-based rank, and
			// other modes show the bare title; the text style is the same in every branch.
			if (mMode.equals("PR")) {
				tvAppName.setText("[PR] "+(String) data.get("title"));
				tvAppName.setTextColor(Color.parseColor("#7dd7f9"));
				tvAppName.setTextSize(14);
			} else if (mMode.equals("HotApps") || mMode.equals("GameRanking")) {
				// HOT APPS,GAME RANKINGの時は順位を表示させる。先頭は0なので1足す。
				tvAppName.setText((position + 1) + "."
						+ (String) data.get("title"));
				tvAppName.setTextColor(Color.parseColor("#7dd7f9"));
				tvAppName.setTextSize(14);
			} else if (mMode.equals("StaffReview")) {
				// StaffRevew  [ランク]. タイトル
				tvAppName.setText((position + 1) + "."
						+ (String) data.get("title"));
				tvAppName.setTextColor(Color.parseColor("#7dd7f9"));
				tvAppName.setTextSize(14);
			} else {
				tvAppName.setText((String) data.get("title"));
				tvAppName.setTextColor(Color.parseColor("#7dd7f9"));
				tvAppName.setTextSize(14);
			}

			// Description text depends on mode: PR shows "description" as is, StaffReview passes
			// "content_promo_txt" with limit 360 and "..." to StringUtils.cutString and shows two
			// lines, and the default passes "description" with limit 90 and shows three lines.
			if (mMode.equals("PR")) {
				tvAppDescription.setText((String) data.get("description"));
				tvAppDescription.setTextSize(12);
				tvAppDescription.setTextColor(Color.parseColor("#323232"));
			} else if (mMode.equals("StaffReview")) {
				tvAppDescription
						.setText(StringUtils.cutString(360,
								(String) data.get("content_promo_txt"), "..."));
				tvAppDescription.setTextColor(Color.parseColor("#323232"));
				tvAppDescription.setTextSize(12);
				tvAppDescription.setLines(2);
			} else {
				tvAppDescription
						.setText(StringUtils.cutString(90, (String) data
								.get("description"), "..."));
				tvAppDescription.setTextSize(12);
				tvAppDescription.setLines(3);
				tvAppDescription.setTextColor(Color.parseColor("#323232"));
			}
			if (mMode.equals("PR")) {
				tvAppPrice.setText(StringUtils.padding((String) data
						.get("price"), 10, " "));
				tvAppPrice.setTextColor(Color.parseColor("#cecece"));
			} else {
				tvAppPrice.setText(StringUtils.padding((String) data
						.get("price"), 10, " "));
				tvAppPrice.setTextColor(Color.parseColor("#cecece"));
				// The rating is set only when present and non-empty; the converted string must
				// parse as a float, because a NumberFormatException from parseFloat is not caught
				// here.
				if (data.get("rating") != null
						&& !data.get("rating").equals("")) {
					ratingBar.setRating(Float.parseFloat(StringUtils
							.convertForRatingStar((String) data.get("rating"))));
				}
			}
			tvAppPrice.setPadding(0, 0, 0, 0);
			tvAppPrice.setIncludeFontPadding(false);

			// A cache hit shows the bitmap immediately; on a miss the placeholder goes in first,
			// and the task replaces it only if the download yields a bitmap.
			String imageUrl = (String) data.get("icon_url");
			Bitmap cachedImage = ImageCache.getImage(imageUrl);
			
			if (cachedImage != null) {
				imageView.setImageBitmap(cachedImage);
			} else {
				imageView.setImageBitmap(no_image);
				ImageViewTask task = new ImageViewTask(imageView);
	            // execute throws RejectedExecutionException when the executor refuses the task;
	            // the row then just keeps the placeholder.
	            try{
	            	task.execute(imageUrl);
	            }catch(RejectedExecutionException e) {
	            	Log.d("appc","rejectedExecutionException");
	            }
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 5, 10);
			// Fixed 90 by 90 size for the icon frame in the left box.
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					90, 90);
			layoutParams2.setMargins(10, 15, 5, 10);

			LinearLayout linerEntireBox = (LinearLayout) convertView;
			flImage.addView(imageView);

			// Children 0 and 1 are the left and right boxes added when the row was first built, so
			// that insertion order must be kept.
			LinearLayout leftBox = (LinearLayout) linerEntireBox.getChildAt(0);
			LinearLayout rightBox = (LinearLayout) linerEntireBox.getChildAt(1);
			leftBox.removeAllViews();
			rightBox.removeAllViews();
			
			// In HotApps mode the numeric "moment" value is mapped through convertHotIcon to a
			// hotIcon key, and the badge is overlaid at the bottom right of the icon frame; a
			// non-numeric value or a missing key just skips the badge.
			if(mMode.equals("HotApps")){
				try{
					String hot_icon = StringUtils.convertHotIcon(Integer.parseInt((String)data.get("moment")));
					Bitmap bm = hotIcon.get(hot_icon);
					if(bm!=null){
						ImageView hi = new ImageView(mContext);
						hi.setImageBitmap(bm);
						FrameLayout.LayoutParams flh = new FrameLayout.LayoutParams(35,35);
						flh.gravity = Gravity.BOTTOM|Gravity.RIGHT;
						flh.leftMargin = 10;
						flh.rightMargin = 0;
						flImage.addView(hi, flh);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
			}
			
			leftBox.addView(flImage, layoutParams2);
			rightBox.addView(tvAppName, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// StaffReview shows the description followed by a right-aligned reviewer line; the
			// other modes show an optional category, the description and a price row.
			if (mMode.equals("StaffReview")) {
				rightBox.addView(tvAppDescription,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView tvContentReviewer = new TextView(parent.getContext());
				TextView tvContentAuthor = new TextView(parent.getContext());
				tvContentReviewer.setText("レビュアー:");
				tvContentReviewer.setTextSize(12);
				tvContentAuthor.setTextColor(Color.parseColor("#CCCCCC"));
				LinearLayout boxInRight = new LinearLayout(linerEntireBox
						.getContext());
				boxInRight.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				boxInRight.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				boxInRight.setLayoutParams(layoutParams4);
				tvContentAuthor.setText(((String) data.get("content_author"))
						+ "       ");
				tvContentAuthor.setTextSize(12);
				tvContentAuthor.setTextColor(Color.parseColor("#fdc200"));
				boxInRight.addView(tvContentReviewer);
				boxInRight.addView(tvContentAuthor);
				rightBox.addView(boxInRight, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				// The category line appears only when the category is non-empty; with a type
				// present it reads "[type > category]", for example type "ゲーム" and category "RPG"
				// give "[ゲーム > RPG]", and without a type it reads "[category]".
				if ((String) data.get("category") != null
						&& !data.get("category").equals("")) {
					TextView tvAppCategory = new TextView(parent.getContext());
					tvAppCategory.setTextSize(10);
					if ((String) data.get("type") != null) {
						if ((String) data.get("type") != null
								&& data.get("type").equals("ゲーム")) {
							tvAppCategory.setText("["
									+ (String) data.get("type")
									+ " > "
									+ (String) data.get("category")
									+ "]");
							tvAppCategory.setTextColor(Color
									.parseColor("#fdc200"));
						} else {
							tvAppCategory.setText("["
									+ (String) data.get("type")
									+ " > "
									+ (String) data.get("category")
									+ "]");
							tvAppCategory.setTextColor(Color
									.parseColor("#fdc200"));
						}
					} else {
						tvAppCategory.setText("["
								+ (String) data.get("category")
								+ "]");
						tvAppCategory.setTextColor(Color.parseColor("#fdc200"));
					}
					rightBox.addView(tvAppCategory,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				rightBox.addView(tvAppDescription,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

				LinearLayout boxInRight = new LinearLayout(linerEntireBox
						.getContext());
				boxInRight.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				boxInRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				boxInRight.setLayoutParams(layoutParams4);
				// PR rows show the price alone; other modes add the rating bar at a fixed height
				// of 20.
				if (!mMode.equals("PR")) {
					boxInRight.addView(tvAppPrice);
					boxInRight.addView(ratingBar,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, 20
											));
					rightBox.addView(boxInRight,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					boxInRight.addView(tvAppPrice);
					rightBox.addView(boxInRight,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
			// Storing the row map as the tag lets code holding the view read the entry back.
			convertView.setTag(data);
		} else {
			// Fallback for unreadable items: a fresh empty TextView built with the adapter's own
			// context.
			TextView tv = new TextView(mContext);
			return tv;
		}
		return convertView;
	}
	/**
	 * Downloads one icon URL and writes the result into the ImageView given at construction.
	 */
	public class ImageViewTask extends AsyncTask<String,Integer,Bitmap> {
		
		private ImageView imageView = null;
		public ImageViewTask(ImageView iv){
			imageView = iv;
		}
		@Override
	    protected void onPreExecute() {
	    }
	    // 非同期でデータを取得(imageViewへの描写はできないので注意)
	    @Override
	    protected Bitmap doInBackground(String... params) {
	    	// Holding objLock serializes downloads across all tasks of this adapter; a downloaded
	    	// bitmap is cached under its URL, so later getView calls for the same URL find it and
	    	// start no task.
	    	synchronized(objLock){
	        final String url = params[0];
	        Bitmap b=null;
		        try{
					b = HttpClient.getImage(url);
					if(b!=null)
						ImageCache.setImage(url, b);
				}catch (Exception ex){
					// Any failure yields null, which onPostExecute ignores.
					b = null;
					return null;
				}
		        return b;
	    	}
	}
	// UIスレッドで実行(Bitmapをimageviewで表示)
    @Override
    protected void onPostExecute(Bitmap result) {
    	// A null result leaves the placeholder in place.
    	if (result != null) {
    		imageView.setImageBitmap(result);
    	}
    }
}

}
