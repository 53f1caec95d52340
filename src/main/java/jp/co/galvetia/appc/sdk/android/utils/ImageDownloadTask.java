/*
 * Loads thumbnails for queued ImageViews on a background thread. Callers queue url/view pairs with
 * setImageTask before executing the task; doInBackground then takes each pair, checks ImageCache,
 * downloads through HttpClient on a miss, stores a 90x90 rounded-corner copy in the cache and
 * hands a fresh 90x90 copy to showImage, which sets it on the UI thread with a short fade-in.
 */
package jp.co.galvetia.appc.sdk.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageDownloadTask extends AsyncTask<String, Void, Boolean> {
    public static final String LOG_TAG_BASE = "AppC";
    public static final String LOG_TAG_UTILITY = LOG_TAG_BASE + "-ImageDownloadTask";
    public static final Logger LOGGER = new Logger(LOG_TAG_UTILITY);
    
    private List<HashMap<String, ImageView>> imageViewList = new ArrayList<HashMap<String, ImageView>>();
    private Context mContext;
    
    public ImageDownloadTask(Context context) {
        mContext = context;
    }
    
    /**
     * Must be called before execute, since doInBackground reads the list from another thread and
     * the list has no locking.
     */
    public void setImageTask(String url, ImageView iv) {
        HashMap imageMap = new HashMap();
        imageMap.put("url", url);
        imageMap.put("view", iv);
        this.imageViewList.add(imageMap);
    }
    
    /**
     * The execute arguments are not read; the queued pairs drive the work, and the result is true
     * on every path.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        for (int i=0; i<imageViewList.size(); i++) {
            HashMap map = imageViewList.get(i);
            String url = (String) map.get("url");
            ImageView iv = (ImageView) map.get("view");
            // The view is tagged with its URL while loading; showImage clears the tag once the
            // bitmap is set.
            iv.setTag(url);
            updateImageView(mContext, url, iv);
        }
        return new Boolean(true);
    }
    
    protected void onPostExecute(Bitmap result) {
    }
        
    /**
     * サムネイルを変更する
     * 
     * @param context
     * @param url
     * @param iv
     */
    private void updateImageView(Context context, String url, final ImageView iv) {

        // 開始ログ
        LOGGER.info("url loading start: " + url);
        Bitmap b = ImageCache.getImage(url);
        if (b == null) {
            // A failed download or a null bitmap leaves the view as it was, with the URL tag still
            // set.
            try {
                b = HttpClient.getImage(url);
                if (b != null) {
                    ImageCache.setImage(url, ImageUtils.resizeBitmapToSpecifiedSizeDrawable(b, 90, 90));
                    Bitmap b2 = ImageUtils.resizeBitmapToSpecifiedSizeDrawable(ImageCache.getImage(url), 90, 90);
                    showImage(iv, b2);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                b = null;
            }
        } else {
            Bitmap b2 = ImageUtils.resizeBitmapToSpecifiedSizeDrawable(ImageCache.getImage(url), 90, 90);
            showImage(iv, b2);
        } 
    }

    /**
     * Views may only be touched on the UI thread, so the image is set there.
     */
    private void showImage(final ImageView iv, final Bitmap b2) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
                alpha.setDuration(500);
                iv.startAnimation(alpha);
                iv.setImageBitmap(b2);
                iv.setTag(null);
            }
        });
    }
}
