/*
 * Both methods lock the class, so loader threads and the UI thread can share the map; entries are
 * never removed.
 */
package jp.co.galvetia.appc.sdk.android.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Images by their URL, kept in memory for the whole process.
 */
public class ImageCache {

	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static synchronized Bitmap getImage(String url) {
		return cache.get(url);
	}

	public static synchronized void setImage(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
