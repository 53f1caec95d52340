/*
 * Holds only a static lock object shared by every class in the process.
 */
package jp.co.galvetia.appc.sdk.android.preference;

public class Global {

	/**
	 * Held while an ID is searched for, so one search runs at a time in the process.
	 */
	public static final Object lock = new Object();
}
