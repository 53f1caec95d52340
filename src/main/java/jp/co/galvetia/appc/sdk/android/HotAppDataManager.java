/*
 * Keeps the list given to setHotListData by reference. On each getAllData call it builds a new
 * list of copied maps, so callers can change the result without touching the stored items.
 */
package jp.co.galvetia.appc.sdk.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the last list of apps read from the server.
 */
public class HotAppDataManager {

	private List<HotItem> mHotList = new ArrayList<HotItem>();

	public void setHotListData(List<HotItem> hotList) {
		mHotList = hotList;
	}

	/**
	 * One map per app, in list order, keyed by the XML element names.
	 */
	public List<HashMap<String, String>> getAllData() {
		List<HashMap<String, String>> all = new ArrayList<HashMap<String, String>>();
		for (HotItem item : mHotList) {
			all.add(new HashMap<String, String>(item.mValues));
		}
		return all;
	}
}
