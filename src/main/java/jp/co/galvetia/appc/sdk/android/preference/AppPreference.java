/*
 * Gives static access to the SDK's configuration. It reads the host app's label and version from
 * the PackageManager, keeps the last server update time in the app's default SharedPreferences,
 * and loads settings from the manifest's meta-data. Most of those settings fall back to a default
 * when a key is missing, empty or unreadable. It also holds process-wide static state: a version
 * name that setAppVersionName must fill before getAppVersionName returns anything but null, and
 * one HotAppDataManager shared by every caller. Package lookup failures are caught here rather
 * than thrown, except in getAppVersionCode.
 */
package jp.co.galvetia.appc.sdk.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import jp.co.galvetia.appc.sdk.android.HotAppDataManager;
import jp.co.galvetia.appc.sdk.android.utils.DateUtil;

public class AppPreference {
	//default preference XML file name
	public static String DEFAULT_PREFERENCE = "appC_config";

	//HOTAppManager Information
	public static String SDK_PACKAGE_ID = "jp.co.galvetia.appc.sdk.android.remote.command.gid.search";

	//preference key of the last update time
	private static final String PREF_LAST_UPDATE = "last_update_time";

	//server API url-related
	public static final String WEBAPI_HOTAPPLIST_URL = "http://api.appdirectory.example/appsearch/v1.3/apk/apps/4.6/ja/ranking/search.xml?order=hot&from=hotapps";
	/**
	 * The %s slot is meant for a package name; the URL is unusable until it is filled.
	 */
	public static final String WEBAPI_HOTAPPDETAIL_URL = "http://api.appdirectory.example/appsearch/v1.3/apk/apps/detail_hotapps.php?package_name=%s";
	/**
	 * The %s slot is meant for a user id.
	 */
	public static final String WEBAPI_RECOMMEND_URL = "http://api.appdirectory.example/appsearch/v1.3/apk/apps/5.1/ja/recommend/search.xml?type=user&useRecommend=1&user_id=%s";

	//get the label of the running app
	public static String getAppLabel(Context context){
		// Starts empty so that a failed package lookup still yields "" rather than null.
		String label = "";

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
	        label = (String) packageInfo.applicationInfo.loadLabel(context.getPackageManager());
		} catch (NameNotFoundException e) {
		}

        if(label == null){	//if the label does not exist, set the non-null
        	label = new String("");
        }

        return label;
	}

	//get the version name of the running app
	public static String getAppVersion(Context context){
		// Stays "" if the lookup fails, but can still come back null when the manifest sets no
		// versionName.
		String version = "";

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
	        version = packageInfo.versionName;
		} catch (NameNotFoundException e) {
		}

		return version;
	}

	//get the version code of the running app
	public static int getAppVersionCode(Context context) throws NameNotFoundException{
		// Unlike the other getters, a lookup failure is passed to the caller as
		// NameNotFoundException.
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		return packageInfo.versionCode;
	}

	//server last update time fetch
	public static String getLastUpdateTime(Context context){
		SharedPreferences app_sp = PreferenceManager.getDefaultSharedPreferences(context);

		String ret;
		try{
			// Before any setLastUpdateTime call, the key is unset, so this returns the current
			// date, as if the update had just happened.
			ret = app_sp.getString(PREF_LAST_UPDATE, DateUtil.getCurrentDateString());
		}catch(Exception e){
			// Reached when the stored value under the key is not a String, since getString then
			// throws ClassCastException.
			ret = DateUtil.getCurrentDateString();
		}

		return ret;
	}

	//set the last update time
	public static void setLastUpdateTime(Context context, String new_date){
		SharedPreferences app_sp = PreferenceManager.getDefaultSharedPreferences(context);

		// commit writes synchronously and blocks the caller until the value is saved; its success
		// flag is ignored.
		app_sp.edit().putString(PREF_LAST_UPDATE, new_date).commit();
	}


	//version name of the own application
	private static String versionName;

	//self application customized version information stored
	public static void setAppVersionName(Context context){
		// On failure versionName keeps its previous value, which is null if this never succeeded.
		try{
			String packegeName = context.getPackageName();
			PackageInfo packeageInfo = context.getPackageManager().getPackageInfo(packegeName, PackageManager.GET_META_DATA);
			versionName = packeageInfo.versionName;
		}
		catch(NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	//self application customized version information fetch
	public static String getAppVersionName()
	{
		// Returns null until setAppVersionName has run once.
		return versionName;
	}

	//hotPPManager the Data Manager
	private static HotAppDataManager mData = new HotAppDataManager();

	//hotPPManager the data manager instance retrieved
	public static HotAppDataManager getDataManagerInstance(){
		// Every caller gets the same instance, created once when the class loads.
		return mData;
	}

	//parameters for AppC loaded from the application meta-data
	public static String loadAppCParameter(Context context, String strPara, String strDefault)
	{
		String retValue = null;
		ApplicationInfo info = null;
		try
		{
			// If the manifest has no meta-data at all, metaData is null and the next line throws
			// NullPointerException, which the catch turns into the default.
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// getString yields null for a non-string entry, so a manifest value such as "10",
			// which is stored as an integer, falls back to strDefault.
			retValue = info.metaData.getString(strPara);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		if (retValue == null){
			retValue = strDefault;
		}
		return retValue;
	}

	/**
	 * Bundle.getInt also returns intDefault when the key holds a non-integer value, so a string
	 * entry is silently ignored.
	 */
	public static int loadAppCParameterInt(Context context, String strPara, int intDefault)
	{
		Integer retValue = null;
		ApplicationInfo info = null;
		try
		{
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing key gives intDefault; so does a failed lookup.
			retValue = info.metaData.getInt(strPara, intDefault);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		if (retValue == null){
			retValue = intDefault;
		}
		return retValue;
	}

	//a missing or zero color falls back to the default
	public static int loadAppCParameterColor(final Context context, final String strPara, final int defRes)
	{
		Integer ret = null;
		ApplicationInfo info = null;
		try
		{
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// getInt without a default yields 0 for a missing key, which is why 0 is treated as
			// missing below.
			ret = info.metaData.getInt(strPara);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// An explicit color of 0 (fully transparent black) can therefore never be configured,
		// while opaque black, 0xFF000000 = -16777216, is nonzero and is kept.
		if (ret == null || ret==0){
			ret = defRes;
		}
		return ret;
	}

	/**
	 * Has no default: returns null when the key or the meta-data is missing.
	 */
	public static String loadStartUpClass(Context context)
	{
		String startup_class = null;
		ApplicationInfo info = null;
		try
		{
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			startup_class = info.metaData.getString("appc_startup_class");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return startup_class;
	}

	public static String loadStarterVsibility(Context context)
	{
		String starter_visibility_set = null;
		ApplicationInfo info = null;
		try
		{
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			starter_visibility_set = info.metaData.getString("appc_starter_visibility");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Missing, empty or non-string values all become "A".
		if (starter_visibility_set == null || starter_visibility_set.equals("")){
			starter_visibility_set = "A";
		}
		return starter_visibility_set;
	}

	public static String loadFloatviewVisibility(Context context)
	{
		String floatview_visibility_set = null;
		ApplicationInfo info = null;
		try
		{
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			floatview_visibility_set = info.metaData.getString("appc_floatview_visibility");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Uses the same fallback as the starter setting, so an absent key and an empty value
		// cannot be told apart.
		if (floatview_visibility_set == null || floatview_visibility_set.equals("")){
			floatview_visibility_set = "A";
		}
		return floatview_visibility_set;
	}

	public static String loadFloatviewType(Context context)
	{
		String floatview_type_set = null;
		ApplicationInfo info = null;
		try
		{
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			floatview_type_set = info.metaData.getString("appc_floatview_type");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// A non-string value also reaches this point as null and becomes "A".
		if (floatview_type_set == null || floatview_type_set.equals("")){
			floatview_type_set = "A";
		}
		return floatview_type_set;
	}

	public static String loadFloatContentsVisibility(Context context)
	{
		String floatcontents_visibility = null;
		ApplicationInfo info = null;
		try
		{
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			floatcontents_visibility = info.metaData.getString("appc_float_contents_visibility");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Any lookup failure also ends here with "A", so this method never returns null.
		if (floatcontents_visibility == null || floatcontents_visibility.equals("")){
			floatcontents_visibility = "A";
		}
		return floatcontents_visibility;
	}
}
