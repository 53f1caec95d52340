/*
 * Each instance logs at info level under the tag fixed at construction.
 */
package jp.co.galvetia.appc.sdk.android.utils;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log under one tag.
 */
public class Logger {

	private String mTag;

	public Logger(String tag) {
		mTag = tag;
	}

	public void info(String msg) {
		// A null message is logged as the text null.
		Log.i(mTag, String.valueOf(msg));
	}
}
