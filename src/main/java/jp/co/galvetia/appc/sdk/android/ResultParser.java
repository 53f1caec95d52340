/*
 * Parses one XML response from the ad server into two results: control values such as status,
 * dialog settings, package commands and list titles go into a string map, and each app element
 * becomes a HotItem in a list. parseListXml must run first. It fills the map that getResult
 * returns and hands the item list to the HotAppDataManager in mData. convertResultAppData later
 * reads that data back and renames its keys. The map and mData live as long as the instance, so a
 * second parse overwrites matching keys but keeps the others.
 */
package jp.co.galvetia.appc.sdk.android;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.galvetia.appc.sdk.android.utils.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResultParser {
	public static final String LOG_TAG_BASE = "appC";
	public static final String LOG_TAG_UTILITY = LOG_TAG_BASE
			+ "-RESULT";
	public static final Logger LOGGER = new Logger(LOG_TAG_UTILITY);

	private HotAppDataManager mData = new HotAppDataManager();
	/**
	 * Control values keyed by tag name. A later tag with the same name replaces the earlier value,
	 * and nothing clears the map between parses.
	 */
	private HashMap<String, String> mCtrlData = new HashMap<String, String>();


	/**
	 * The context argument is not used.
	 */
	public ResultParser(Context context) {

	}

	public HashMap<String, String> getResult() {

		return mCtrlData;
	}

	/**
	 * Reads every entry held by mData, in order, and copies each into a new map under its output
	 * name. For example, the value under app_id is stored as package and app_image as icon_url. A
	 * source key that is absent yields a null value under its new name.
	 */
	public List<HashMap<String, String>> convertResultAppData() {
		List<HashMap<String, String>> preSetData = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> resultData = new ArrayList<HashMap<String, String>>();
		preSetData = mData.getAllData();

		for (int i = 0; i < preSetData.size(); i++) {

			HashMap<String, String> preMap = new HashMap<String, String>();
			HashMap<String, String> childMap = new HashMap<String, String>();

			preMap = preSetData.get(i);
			childMap.put("package", preMap.get("app_id"));
			childMap.put("title", preMap.get("app_name"));
			childMap.put("description", preMap.get("app_description"));

			childMap.put("markee_text", preMap.get("markee_text"));

			childMap.put("icon_url", preMap.get("app_image"));
			childMap.put("banner_url", preMap.get("banner_url"));
			childMap.put("redirect_url", preMap.get("redirect_url"));
			childMap.put("price", preMap.get("app_price"));
			childMap.put("rating", preMap.get("app_rating"));
			childMap.put("moment", preMap.get("app_moment"));
			childMap.put("rank", preMap.get("app_rank"));
			childMap.put("type", preMap.get("app_type"));
			childMap.put("category", preMap.get("app_category"));
			childMap.put("ad_apps_id", preMap.get("ad_apps_id"));
			childMap.put("content_url", preMap.get("content_url"));
			childMap.put("content_body", preMap.get("content_body"));
			childMap.put("content_id", preMap.get("content_id"));
			childMap.put("content_promo_txt", preMap.get("content_promo_txt"));
			childMap.put("content_date", preMap.get("content_date"));
			childMap.put("content_author", preMap.get("content_author"));
			resultData.add(childMap);
		}

		return resultData;
	}


	/**
	 * Walks the pull parser's events once. For each start tag, a control tag's text is read with
	 * nextText into mCtrlData. An app start tag begins a new HotItem, and the item tags after it
	 * fill that item until the app end tag appends it to the result.
	 */
	public ArrayList<HotItem> parseListXml(String xml)
			throws IOException, XmlPullParserException {

		ArrayList<HotItem> resultData = new ArrayList<HotItem>();
		String tagName;
		HotItem mHotItem = null;

		XmlPullParser xpp = Xml.newPullParser();

		// The parser is created before this check, but null or empty input returns an empty list
		// before any input is set. In that case mCtrlData and mData stay as they were.
		if (xml == null || xml.equals("")) {
			return new ArrayList<HotItem>();
		}

		try {
			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xpp.getName();

					// Control tags are matched wherever they appear, including inside an app
					// element. None of their names overlaps an item tag, so each tag feeds at most
					// one of the two chains.
					if (tagName.equals("status")) {
						mCtrlData.put("status", xpp.nextText());
					}
					else if (tagName.equals("status_msg")) {
						mCtrlData.put("status_msg", xpp.nextText());						
					}
					else if (tagName.equals("action")) {
						mCtrlData.put("action", xpp.nextText());
					}
					else if (tagName.equals("gid")) {
						mCtrlData.put("gid", xpp.nextText());
					}
					else if (tagName.equals("from_app")) {
						mCtrlData.put("from_app", xpp.nextText());

					}
					else if (tagName.equals("dialog")) {
						mCtrlData.put("dialog", xpp.nextText());

					}
					else if (tagName.equals("dialog_msg")) {
						mCtrlData.put("dialog_msg", xpp.nextText());

					}
					else if (tagName.equals("dialog_link")) {
						mCtrlData.put("dialog_link", xpp.nextText());
					}
					else if (tagName.equals("dialog_link_target")) {
						mCtrlData.put("dialog_link_target", xpp.nextText());
					}
					else if (tagName.equals("dialog_link_by_finish")) {
						mCtrlData.put("dialog_link_by_finish", xpp.nextText());
					}					
					else if (tagName.equals("dialog_cache_second")) {
						mCtrlData.put("dialog_cache_second", xpp.nextText());
					}					
					else if (tagName.equals("command")) {
						mCtrlData.put("command", xpp.nextText());
					}
					else if (tagName.equals("intent_name")) {
						mCtrlData.put("intent_name", xpp.nextText());
					}
					else if (tagName.equals("install_package")) {
						mCtrlData.put("install_package", xpp.nextText());
					}
					else if (tagName.equals("update_package")) {
						mCtrlData.put("update_package", xpp.nextText());
					}
					else if (tagName.equals("delete_package")) {
						mCtrlData.put("delete_package", xpp.nextText());
					}
					else if (tagName.equals("reinstall_flag")) {
						mCtrlData.put("reinstall_flag", xpp.nextText());
					}
					else if (tagName.equals("target_package")) {
						mCtrlData.put("target_package", xpp.nextText());
					}
					else if (tagName.equals("schema")) {
						mCtrlData.put("schema", xpp.nextText());
					}
					else if (tagName.equals("type")) {
						mCtrlData.put("type", xpp.nextText());
					}
					else if (tagName.equals("list_mode")) {
						mCtrlData.put("list_mode", xpp.nextText());
					}
					else if (tagName.equals("list_title")) {
						mCtrlData.put("list_title", xpp.nextText());
					}
					else if (tagName.equals("ranking_name")) {
						mCtrlData.put("ranking_name", xpp.nextText());
					}
					else if (tagName.equals("ranking_description")) {
						mCtrlData.put("ranking_description", xpp.nextText());
					}					




					// This chain is separate from the control chain above. Item tags before the
					// first app element are ignored because mHotItem is still null.
					if (tagName.equals("app")) {
						mHotItem = new HotItem();
					} else if (mHotItem != null) {

						if (tagName.equals("app_rank")) {
							mHotItem.setRank(xpp.nextText());

						} else if (tagName.equals("app_id")) {
							mHotItem.setID(xpp.nextText());
						} else if (tagName.equals("app_name")) {
							mHotItem.setName(xpp.nextText());
						} else if (tagName.equals("app_image")) {
							mHotItem.setImage(xpp.nextText());
						} else if (tagName.equals("app_version")) {
							mHotItem.setVersion(xpp.nextText());
						} else if (tagName.equals("app_price")) {
							mHotItem.setPrice(xpp.nextText());
						} else if (tagName.equals("app_rating")) {
							mHotItem.setRating(xpp.nextText());
						} else if (tagName.equals("app_description")) {
							mHotItem.setDescription(xpp.nextText());
						} else if (tagName.equals("app_moment")) {
							mHotItem.setMoment(xpp.nextText());
						} else if (tagName.equals("ad_apps_id")) {
							mHotItem.setAdApps_ID(xpp.nextText());

						} else if (tagName.equals("app_type")) {
							mHotItem.setAppType(xpp.nextText());

						} else if (tagName.equals("app_am_category")) {
							mHotItem.setAppCategory(xpp.nextText());
						} else if (tagName.equals("content_id")) {
							mHotItem.setContentID(xpp.nextText());

						} else if (tagName.equals("content_url")) {
							mHotItem.setContentURL(xpp.nextText());
						} else if (tagName.equals("content_author")) {
							mHotItem.setContentAuthor(xpp.nextText());
						} else if (tagName.equals("content_promo_txt")) {
							mHotItem.setContentPromoTxt(xpp.nextText());
						} else if (tagName.equals("content_body")) {
							mHotItem.setContentBody(xpp.nextText());
						} else if (tagName.equals("content_date")) {
							mHotItem.setContentDate(xpp.nextText());
						}
						
						else if (tagName.equals("banner_url")) { 
							mHotItem.setBannerUrl(xpp.nextText());
						}	
						else if (tagName.equals("redirect_url")) { 
							mHotItem.setRedirectUrl(xpp.nextText());
						}

						else if (tagName.equals("markee_text")) { 
							mHotItem.setMarkeeText(xpp.nextText());
						}							
					}
					break;

				case XmlPullParser.END_TAG:
					tagName = xpp.getName();
					// Marks the item as loaded and appends it, so the list keeps document order.
					// For example, three app elements give three entries in the order they appear.
					if (tagName.equals("app")) {
						mHotItem.setStatus(HotItem.STATUS_LISTLOAD);
						resultData.add(mHotItem);
					}


					break;
				}
				// After nextText the parser rests on that element's end tag, so this step moves
				// past it without the END_TAG case seeing it.
				eventType = xpp.next(); // Next event type

			}

		} catch (Exception e) {
			// Prints the trace and rethrows the same exception, so the caller sees the read or
			// parse failure and mData is not updated.
			e.printStackTrace();
			throw e;
		} 	

		// Only a parse that reaches the end of the document gets here; the new list is handed to
		// mData for convertResultAppData.
		mData.setHotListData(resultData);
		
		return resultData;
	}

	public void printMap(Map<?, ?> mp) {
		Iterator<?> it = mp.entrySet().iterator();
		while (it.hasNext()) {
			it.next();
		}

	}


	/**
	 * Returns the same manager that parseListXml fills, so callers see later parses through it.
	 */
	public HotAppDataManager getData() {
		return mData;
	}



}
