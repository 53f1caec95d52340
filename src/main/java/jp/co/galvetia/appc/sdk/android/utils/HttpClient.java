/*
 * Loads images over HTTP; a system property can send every request to another server.
 */
package jp.co.galvetia.appc.sdk.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpClient {

	/**
	 * Downloads the image at url with a GET and decodes it. Returns null when the body is not an
	 * image; a failed request throws.
	 */
	public static Bitmap getImage(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(resolveUrl(url)).openConnection();
		// Both connecting and reading throw after 10 seconds without progress.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream is = conn.getInputStream();
			// The stream is closed and the connection disconnected on every path, including when
			// decoding throws.
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * With the system property sdk.server set (for example http://127.0.0.1:8080), the request goes
	 * to that server with the URL's path and query kept. Unset, the URL is returned as it is.
	 */
	public static String resolveUrl(String url) throws MalformedURLException {
		String server = System.getProperty("sdk.server");
		if (server == null || server.equals("")) {
			return url;
		}
		// getFile returns the path plus the query and drops the scheme, host and port, so the
		// property must supply those without a trailing slash to avoid a double slash.
		return server + new URL(url).getFile();
	}
}
