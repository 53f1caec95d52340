/*
 * A bag of strings: each setter stores its argument in mValues under a fixed key, and a second
 * call to the same setter replaces the earlier value. mValues is package-private, so
 * HotAppDataManager in the same package reads it directly to copy it. A key that was never set is
 * absent from the map, not empty.
 */
package jp.co.galvetia.appc.sdk.android;

import java.util.HashMap;

/**
 * One app of a list from the server. Each value is kept under the name of its XML element, the
 * names ResultParser.convertResultAppData reads back.
 */
public class HotItem {

	public static final int STATUS_LISTLOAD = 1;

	private int mStatus = 0;
	/**
	 * Element name to text; a null value is stored as given, since HashMap accepts null values.
	 */
	HashMap<String, String> mValues = new HashMap<String, String>();

	public void setStatus(int status) {
		mStatus = status;
	}

	public void setRank(String value) {
		mValues.put("app_rank", value);
	}

	public void setID(String value) {
		mValues.put("app_id", value);
	}

	public void setName(String value) {
		mValues.put("app_name", value);
	}

	public void setImage(String value) {
		mValues.put("app_image", value);
	}

	public void setVersion(String value) {
		mValues.put("app_version", value);
	}

	public void setPrice(String value) {
		mValues.put("app_price", value);
	}

	public void setRating(String value) {
		mValues.put("app_rating", value);
	}

	public void setDescription(String value) {
		mValues.put("app_description", value);
	}

	public void setMoment(String value) {
		mValues.put("app_moment", value);
	}

	/**
	 * The key is ad_apps_id with no app_ prefix, the same key the icon and cut-in click handlers
	 * read and pass on.
	 */
	public void setAdApps_ID(String value) {
		mValues.put("ad_apps_id", value);
	}

	public void setAppType(String value) {
		mValues.put("app_type", value);
	}

	public void setAppCategory(String value) {
		mValues.put("app_category", value);
	}

	public void setContentID(String value) {
		mValues.put("content_id", value);
	}

	public void setContentURL(String value) {
		mValues.put("content_url", value);
	}

	public void setContentAuthor(String value) {
		mValues.put("content_author", value);
	}

	public void setContentPromoTxt(String value) {
		mValues.put("content_promo_txt", value);
	}

	public void setContentBody(String value) {
		mValues.put("content_body", value);
	}

	public void setContentDate(String value) {
		mValues.put("content_date", value);
	}

	public void setBannerUrl(String value) {
		mValues.put("banner_url", value);
	}

	public void setRedirectUrl(String value) {
		mValues.put("redirect_url", value);
	}

	public void setMarkeeText(String value) {
		mValues.put("markee_text", value);
	}
}
