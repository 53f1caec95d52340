/*
 * Formats the current time in the default locale and time zone, which SimpleDateFormat's
 * one-argument constructor uses.
 */
package jp.co.galvetia.appc.sdk.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 現在日時を "yyyy-MM-dd HH:mm:ss" の文字列で取得する
	 */
	public static String getCurrentDateString() {
		return getCurrentDateString("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 現在日時を指定の書式の文字列で取得する
	 */
	public static String getCurrentDateString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
