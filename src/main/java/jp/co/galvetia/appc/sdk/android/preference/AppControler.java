/*
 * Drives the SDK's per-app control state, its server calls and the sharing of one device
 * identifier (gid) across every package that declares a receiver for AppPreference.SDK_PACKAGE_ID.
 * getIncetance sets the context and intent and then runs configure(), which reads this package's
 * preference file to set the initialized, permitted, master and disabled flags, and may start
 * IDService. Every server call goes through doControleHttp, which builds the request, caches list
 * responses in SQLite, parses the reply with ResultParser into mCtrlMap and can force an opt-out.
 * procGID asks other packages for a gid by ordered broadcast and falls back to
 * getHttpResponseTask, which fetches one over the network, stores it, announces it and then sends
 * the logon log.
 */
package jp.co.galvetia.appc.sdk.android.preference;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.galvetia.appc.sdk.android.HotAppDataManager;
import jp.co.galvetia.appc.sdk.android.MySQLiteOpenHelper;
import jp.co.galvetia.appc.sdk.android.ResultParser;
import jp.co.galvetia.appc.sdk.android.background.BgAppChange;
import jp.co.galvetia.appc.sdk.android.background.IDService;
import jp.co.galvetia.appc.sdk.android.utils.DateUtil;
import jp.co.galvetia.appc.sdk.android.utils.HttpMultipartRequest;
import jp.co.galvetia.appc.sdk.android.utils.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * SDKとして制御に必要となる
 * 制御クラスです。
 */
public class AppControler
{
    /**
     * Fetches a gid over the network off the main thread, then stores and announces it on the main
     * thread. params[0] is the gid procGID saw before searching, so it is always null or empty,
     * and it decides whether a logon or a relogon log follows.
     */
    private class getHttpResponseTask extends AsyncTask<String,Void,String>
    {
            /**
             * Kept as a field because the broadcast receiver in onPostExecute reads it long after
             * doInBackground returns.
             */
            private String gid ;
            /**
             * getGIDByNetwork runs the get_gid action, which doControleHttp allows even while log
             * sending is not permitted. The parsed reply lands in mCtrlMap rather than in the
             * return value, so null is returned and onPostExecute reads the map instead.
             */
            protected String doInBackground(String...params)
            {
                 gid = params[0] ;
                 LOGGER.info("gid asynctask background: gid = " + gid) ;
                 getGIDByNetwork(mContext,null) ;
                 return null ;
            }

            /**
             * The gid is stored before the permission is set to "1" because setMyPrefLogPermission
             * re-runs configure(). That run then finds a gid and does not start IDService again,
             * and it leaves the flags initialized and permitted before the logon log is sent.
             */
            protected void onPostExecute(String result) {

                 LOGGER.info("gid asynctask post: result = " + result);
                 Map<String,String> map = getResultData() ;
                 LOGGER.info(mContext.getPackageName() + ":network:appcsid:" + map.get("appcsid"));
                 setMyGID(map.get("gid")) ;
                 setMyPrefLogPermission("1") ;

                 // Ordered broadcast that tells the other packages this package's name and the new
                 // gid; receivers get it one at a time.
                 Intent set_intent = new Intent("jp.co.galvetia.appc.sdk.android.remote.command.gid.set");
                 set_intent.putExtra("package", mContext.getPackageName() );
                 set_intent.putExtra("gid", map.get("gid")  );
                 //直列 
                 mContext.sendOrderedBroadcast(set_intent,
                                            null,new BroadcastReceiver() {
                                               // Final receiver that runs after every other
                                               // receiver of the set broadcast. Example: procGID
                                               // found no stored gid, so the task got null and
                                               // sends send_logon; a stored empty gid gives ""
                                               // here, which sends send_relogon.
                                               @Override
                                               public void onReceive(Context context,
                                                    Intent intent) {

                                                    if(gid == null) {
                                                        sendLogOn(mContext,null);
                                                    } else {
                                                        sendReLogOn(mContext,null);
                                                    }

                                                    LOGGER.info(mContext.getPackageName() + ":network:setsid");
                                                    // The ID service is only stopped after the log
                                                    // thread has been started, so it stays alive for the
                                                    // whole acquisition.
                                                    stopIDService() ;
                                              }
                                            },null,Activity.RESULT_OK,"r2",new Bundle());


               }
    }

    /**
     * Shared by every instance; every message is logged under one tag.
     */
    private static final Logger LOGGER = new Logger( "appC" );

    /**
     * appC SDK 2 version
     */
    public static String VERSION_2 = "appc2.2.2";
    /**
     * preference file define for SDK 2
     */
    public static String INF_VERSION    = "APPC_CPISDK_INF_X1";

    /**
     * Endpoint for every action except get_cpi_list.
     */
    public static final String CTLRL_API_URL     = "https://api.app-c.net/AppC/";
    /**
     * Endpoint used only by get_cpi_list; its responses are cached in the appc_regist_xml table.
     */
    public static final String LIST_API_URL     = "https://api.app-c.net/v1.0/ja/list.xml";

    /**
     * Name of this package's preference file, INF_VERSION + "_" + package name. It stays empty
     * until configure() runs, and getGroupPrefLogPermission rebuilds the same name to read other
     * packages' files.
     */
    private String FILE_INF      = "";

    /**
     * Set only by getIncetance, and used for preferences, the database, broadcasts and services.
     */
    private Context mContext;
    /**
     * Only its action is read, in configure(), to tell whether this instance was created for a gid
     * command broadcast.
     */
    private Intent mIntent;
    /**
     * Replaced with a new map on each doControleHttp call, so getResultData always returns the
     * result of the most recent call on this instance.
     */
    private Map<String, String> mCtrlMap = new HashMap<String, String>();

    //Preference Parameter
    private boolean masterFlag         = false;
    /**
     * True when the stored permission is null, empty, "0" or "1"; false for any other value.
     */
    private boolean initialFlag        = false;
    /**
     * True only when the stored permission is exactly "1"; it gates registration calls and the
     * device fields sent to the server.
     */
    private boolean logPermissionFlag  = false;
    /**
     * Set as the last step of configure(), so it stays false when configure returns early because
     * the SDK is disabled.
     */
    private boolean configSuccess      = false;
    /**
     * Set when the Android API level is above the configured appc_enable_max_version; once true it
     * is never cleared on this instance.
     */
    private boolean disableFlag        = false;

    //Result Object
    public ResultParser mResult;

    //Log Type
    private String mLogType  = "";


    /**
     * The only path that sets mContext and mIntent before configure() runs; a bare constructor
     * leaves the context null.
     */
    public static AppControler getIncetance(Context context,Intent intent) {
        AppControler mySdk = new AppControler();
        mySdk.mContext = context;
        mySdk.mIntent = intent;
        mySdk.configure();
        return mySdk;
    }

    /**
     * Reflects the API-level check made in configure().
     */
    public boolean isDisable() {
        return this.disableFlag;
    }


    /**
     * Recomputes the flags from stored preferences and from the other SDK packages; registration
     * and list calls re-run it first so changes written by other code are seen. Example:
     * appc_enable_max_version 19 on API 21 sets disableFlag and returns before mResult is created;
     * a value of 0 disables the check.
     */
    public synchronized void configure() {
        FILE_INF = INF_VERSION + "_" + mContext.getPackageName() ;

        int appc_enable_max_version = AppPreference.loadAppCParameterInt(mContext,"appc_enable_max_version",0);
        if(appc_enable_max_version != 0) {
           int build_no = Build.VERSION.SDK_INT ;
           if(build_no > appc_enable_max_version) {
              disableFlag= true ;
              return ;
           }
        }

        // Permission states: null or "" means not yet decided, "0" means opted out, "1" means
        // permitted, and anything else leaves the SDK uninitialized.
        String logPermission = getMyPrefLogPermission() ;
        if(logPermission != null) {
            logPermission.trim().replace("\n", "") ;
        }

        // Undecided: counts as initialized but not permitted, and starts IDService, which does
        // nothing when a gid is already stored.
        if(logPermission == null || logPermission.equals("")) {
            initialFlag= true ;
            logPermissionFlag  = false ;
            startIDService() ;
        }else{
            // Opted out: initialized, and no service is started.
            if(logPermission.equals("0")) {
               initialFlag= true ;
               logPermissionFlag  = false ;
            }else if(logPermission.equals("1")) {
               initialFlag= true ;
               logPermissionFlag  = true ;

               String gid = getMyGID() ;
               if((gid != null && !gid.equals("")) 
                    || (mIntent.getAction() != null && mIntent.getAction().contains("jp.co.galvetia.appc.sdk.android.remote.command.gid") ) 
                ) {

                 if(mIntent.getAction() != null && mIntent.getAction().contains("jp.co.galvetia.appc.sdk.android.remote.command.gid") ) {
                 }

               }else{

                    startIDService() ;

               }
            }else{
               // Unknown stored value: neither initialized nor permitted, so registration calls
               // send nothing.
               initialFlag= false ;
               logPermissionFlag  = false ;
            }
        }    

        // Picks the master: the first package in receiver-query order whose stored permission is
        // "1" decides the result. masterFlag becomes true only if that package is this one; a
        // package that cannot be opened is skipped.
        if(initialFlag == true && logPermissionFlag == true) {
            String tmpLogPermissionValue = null ;
            List<?> pacageList = getCpiSdkListInDevice() ;
            for(int i = 0 ; i < pacageList.size(); i++) {
                 ResolveInfo info = (ResolveInfo) pacageList.get(i);
                 ActivityInfo activityinfo = info.activityInfo;

                 try{
                   // The flags come from groupContextReadblePermission, so they depend on the API
                   // level.
                   Context packageContext= mContext.createPackageContext(activityinfo.packageName,groupContextReadblePermission());
                   tmpLogPermissionValue=getGroupPrefLogPermission(packageContext) ;

                   if(tmpLogPermissionValue != null && tmpLogPermissionValue.equals("1")){
                       if(activityinfo.packageName.equals(mContext.getPackageName())){
                           masterFlag = true ;
                       }else {
                           masterFlag = false ;
                       }
                       break ;        
                   }    
                 }catch(Exception ex) {
                   ex.printStackTrace();
                 }   
            }
        }    
        // A new parser is created on every configure(), so list data parsed before a registration
        // or list call is dropped.
        mResult = new ResultParser(mContext) ;
        configSuccess = true ;
    } 

   /**
    * Returns 0 from API 9 (GINGERBREAD) onward and CONTEXT_IGNORE_SECURITY on earlier versions,
    * for use in createPackageContext.
    */
   public int groupContextReadblePermission(){
       int build_no = Build.VERSION.SDK_INT ;
       if(build_no >= Build.VERSION_CODES.GINGERBREAD) {
          return 0x0  ;
       }else {
          return Context.CONTEXT_IGNORE_SECURITY ;
       }
   }


    /**
     * Returns the raw stored "log_permission" string, or null when it is absent or the read
     * throws.
     */
    public synchronized String getMyPrefLogPermission() {
        String retValue = null;
        SharedPreferences myPref = null ;

        try {
            myPref = mContext.getSharedPreferences(FILE_INF, Context.MODE_PRIVATE) ;
            retValue = myPref.getString("log_permission",null);

            if(retValue !=null )
                retValue.subSequence(0,0);
             
        }catch(Exception ex) {
           ex.printStackTrace();
        }   
        return retValue;
    }

    /**
     * Writes the value together with an update timestamp and commits synchronously, then re-runs
     * configure() so the flags match at once. Being synchronized on this instance, the nested
     * configure call re-enters the same lock.
     */
    public synchronized void setMyPrefLogPermission(String log_permission) {
        SharedPreferences myPref = null ;

        try {
            myPref = mContext.getSharedPreferences(FILE_INF, 
                 Context.MODE_PRIVATE ) ;

            myPref.getString("sdk_log_permission",null);
            
            SharedPreferences.Editor editor = myPref.edit();
            editor.putString("update_datetime", DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
            editor.putString("log_permission", log_permission);
            editor.commit();
            configure() ;

        }catch(Exception ex) {
           ex.printStackTrace();
        }   
    }


    /**
     * Opens another package's preference file under the same naming rule and returns its
     * "log_permission", or null if the file cannot be read.
     */
    public synchronized String getGroupPrefLogPermission(Context contextInGroup) {
        String retValue = null;
        SharedPreferences myPref = null ;
        try {
            myPref = contextInGroup.getSharedPreferences(INF_VERSION  + "_" + contextInGroup.getPackageName()  , Context.MODE_PRIVATE) ;
            retValue = myPref.getString("log_permission",null);
        }catch(Exception ex) {
           ex.printStackTrace();
        }   
        return retValue;
    }

    /**
     * Null removes the "sdk_lonlyinstall" key; any other value, "" included, is stored.
     */
    public synchronized void setMyPrefLonlyInstallLog(String value) {
        SharedPreferences myPref = null ;

        try {
            myPref = mContext.getSharedPreferences(FILE_INF, Context.MODE_PRIVATE) ;
            SharedPreferences.Editor editor = myPref.edit();

            if(value == null ) {
               editor.remove("sdk_lonlyinstall");
               editor.commit();
            }else {
               editor.putString("sdk_lonlyinstall", value);
               editor.commit();
            }

        }catch(Exception ex) {
           ex.printStackTrace();
        }   
    }


    /**
     * Returns the stored "sdk_lonlyinstall" value, or null when it is absent or the read fails.
     */
    public String getMyPrefLonlyInstallLog() {
        String retValue = null;
        SharedPreferences myPref = null ;
        try {
            myPref = mContext.getSharedPreferences(FILE_INF, Context.MODE_PRIVATE) ;
            retValue = myPref.getString("sdk_lonlyinstall",null);
        }catch(Exception ex) {
           ex.printStackTrace();
        }   
        return retValue;
    }



    /**
     * True as soon as any SDK package stores "1" once trimmed, so "1 " counts here even though
     * configure() compares without trimming.
     */
    public boolean hasLogPermissionInGroup() {
        String tmpLogPermissionValue = null ;
        List<?> pacageList = getCpiSdkListInDevice() ;
        for(int i = 0 ; i < pacageList.size(); i++) {
             ResolveInfo info = (ResolveInfo) pacageList.get(i);
             ActivityInfo activityinfo = info.activityInfo;
             try{
                Context packageContext= mContext.createPackageContext(activityinfo.packageName,groupContextReadblePermission());

               tmpLogPermissionValue=getGroupPrefLogPermission(packageContext) ;

               if(tmpLogPermissionValue != null && tmpLogPermissionValue.trim().equals("1")){
                     return true ;        
               }    
             }catch(Exception ex) {
               ex.printStackTrace();
             }   
        }

        return false ;
    }

    /**
     * True if any SDK package has stored any permission value at all, including "" or "0".
     */
    public boolean hasInitializedPackageInGroup() {
        String tmpLogPermissionValue = null ;
        List<?> pacageList = getCpiSdkListInDevice() ;
        for(int i = 0 ; i < pacageList.size(); i++) {
             ResolveInfo info = (ResolveInfo) pacageList.get(i);
             ActivityInfo activityinfo = info.activityInfo;
             try{
               Context packageContext= mContext.createPackageContext(activityinfo.packageName,groupContextReadblePermission());
               tmpLogPermissionValue=getGroupPrefLogPermission(packageContext) ;

               if(tmpLogPermissionValue != null    ){
                     return true ;        
               }    
             }catch(Exception ex) {
               ex.printStackTrace();
             }   
        }

        return false ;
    }

    /**
     * One-shot: when the flag is "1", calls BgAppChange.onReceive directly with a package: URI for
     * this app. Both branches reset the flag to "", so a second call returns false until the flag
     * is set to "1" again.
     */
    public boolean sendLonlyInstallLog() {
        boolean foundLonlyInstall = false ;
        String lonlyInstall  = getMyPrefLonlyInstallLog() ;
        if(lonlyInstall != null && lonlyInstall.equals("1")) {
            BgAppChange changeApp  = new BgAppChange() ; 
            Uri uri=Uri.fromParts("package", mContext.getPackageName() , null );
            Intent intent = new Intent() ;
            intent.setData(uri);
            changeApp.onReceive(mContext,intent) ;
            setMyPrefLonlyInstallLog("") ;
            foundLonlyInstall = true ;
        }else {
            setMyPrefLonlyInstallLog("") ;
        }

        return foundLonlyInstall ;
    }

    /**
     * Runs a control action with the single extra parameter m=pr; the result is read through
     * getResultData.
     */
    public boolean doControleHttpPublic(String serverAction) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("m","pr"));
        return doControleHttp(serverAction ,params) ;

    }

    /**
     * The map from the last doControleHttp call; it is empty when that call failed before parsing.
     */
    public Map<String, String> getResultData() {
        return mCtrlMap ;
    }

    /**
     * Builds the request, chooses between the cache and the network for lists, parses the reply
     * into mCtrlMap and reports success. It runs on the calling thread, so callers on the main
     * thread block on the network.
     */
    private boolean doControleHttp(String serverAction,List<NameValuePair> optionParams) { 

          // A fresh map makes sure a failed call never leaves an older result visible.
          mCtrlMap = new HashMap<String, String>();
          boolean resultFlag = false ;

          Resources resources  = mContext.getResources();
          Configuration config = resources.getConfiguration();
      	  // String.valueOf of an int is never null, so the null fallbacks below always keep these
      	  // values.
      	  String mcc = String.valueOf(config.mcc);
      	  String mnc = String.valueOf(config.mnc);

          String httpData = new String("");

          List<NameValuePair> params = new ArrayList<NameValuePair>();
          ApplicationInfo appInfo =null;
          try {
            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
          }catch(Exception ex) {
           ex.printStackTrace();
          }    

          // Media key from the manifest meta-data "appc_media_key"; an empty string is sent when
          // it is absent.
          String mediaKey = (appInfo != null && appInfo.metaData != null) ? (String)appInfo.metaData.get("appc_media_key") : null;
          params.add(new BasicNameValuePair("mk",URLEncoder.encode(mediaKey!=null?mediaKey:"")));

          params.add(new BasicNameValuePair("mpkg",mContext.getPackageName() ));
          params.add(new BasicNameValuePair("act",serverAction ));
          params.add(new BasicNameValuePair("service","appC" ));

          // For list requests, reads the m, cache and linktag options. linktag is copied into the
          // base parameters as well as staying among the options.
          if(serverAction.equals("get_cpi_list")) {
              try {
                  String targetMode = new String("");
                  String cacheMode = new String("");
                  String linktag = new String("");
                  for (NameValuePair nv : optionParams) {
                    if(nv.getName().equals("m") ) {
                       targetMode = nv.getValue() ;
                    }else if(nv.getName().equals("cache") ){
                       cacheMode = nv.getValue() ;
                    }else if(nv.getName().equals("linktag") ){
                       linktag = nv.getValue() ;
                       params.add(new BasicNameValuePair("linktag",linktag));
                    }

                  }


                   // The short cache is consulted only when the cache option is exactly "", for
                   // rows of the same mode stored within 15 minutes. Example: now 1,000,000,000 ms
                   // matches rows with nowtime of at least 999,100,000. Column 3 is data; any
                   // error leaves httpData empty, which forces a network fetch.
                   if(cacheMode != null && cacheMode.equals("")) {
                   /* 15分以内のキャッシュ */
                    MySQLiteOpenHelper hlpr =
            			new MySQLiteOpenHelper(mContext.getApplicationContext());
            		SQLiteDatabase mydb = hlpr.getWritableDatabase();
            		String where = "mode =  ? and nowtime >=  ? - 60* 15 * 1000";
            		Cursor c = mydb.query("appc_regist_xml",
            				new String[]{"id","mode","nowtime","data"},
            				where , new String[]{targetMode,String.valueOf(System.currentTimeMillis())} , null, null, null);


            		boolean isEof = c.moveToFirst();
            		if(isEof) {
            			  httpData = c.getString(3) ;
            			  isEof = c.moveToNext();
            		}
            		c.close() ;
                    mydb.close() ;
                  }
              }catch(Exception ex){
              }
          }          


         // Device and version fields are added only when logs may be sent, or for get_gid, which
         // has to work before any permission exists.
         if(isPemmitedLogSend(  ) || serverAction.equals("get_gid") )
         {

          // Logs the registration target locally, then deletes rows older than one hour; database
          // errors are ignored and the request still goes ahead.
          if(serverAction.equals("regist_cpi")){
              try {
                  String targetPackage= new String("");
                  for (NameValuePair nv : optionParams) {
                    if(nv.getName().equals("target_package") ) {
                       targetPackage = nv.getValue() ;
                       break ;        
                    }
                  }

            		MySQLiteOpenHelper hlpr =
            			new MySQLiteOpenHelper(mContext.getApplicationContext());
            		SQLiteDatabase mydb = hlpr.getWritableDatabase();
                    ContentValues val = new ContentValues();
                    val.put("package", targetPackage) ;
                    val.put("nowtime",   System.currentTimeMillis());
                    mydb.insert("appc_regist_cpi", null, val);

                    String del_where = " nowtime <= ? - 3600  * 1000 " ;
                    mydb.delete("appc_regist_cpi", del_where ,new String[]{String.valueOf(System.currentTimeMillis())});

            		mydb.close() ;

              }catch(Exception ex){
              }
          }          

          // The stored gid is sent as sid, and may be null.
          params.add(new BasicNameValuePair("sid",getMyGID()));



          params.add(new BasicNameValuePair("mcc",URLEncoder.encode(mcc!=null?mcc:"")));
          params.add(new BasicNameValuePair("mnc",URLEncoder.encode(mnc!=null?mnc:"")));
          params.add(new BasicNameValuePair("locale",URLEncoder.encode(Locale.getDefault().toString()!=null?Locale.getDefault().toString():"")));
          params.add(new BasicNameValuePair("model",URLEncoder.encode(Build.MODEL)));
          params.add(new BasicNameValuePair("fwv",URLEncoder.encode(Build.VERSION.RELEASE)));
          // Build.VERSION.SDK is the API level as a string.
          params.add(new BasicNameValuePair("apl",URLEncoder.encode(Build.VERSION.SDK)));

          params.add(new BasicNameValuePair("sdkv",VERSION_2));

          try {
             // If reading the app version throws, mvn and mvc are skipped and the request is still
             // sent.
             params.add(new BasicNameValuePair("mvn",AppPreference.getAppVersion(mContext)));
             params.add(new BasicNameValuePair("mvc",String.valueOf(AppPreference.getAppVersionCode(mContext))));
          }catch(Exception ex) {
             ex.printStackTrace() ;
          }

         }
	   
  	      String result = "";
          try {
              
    	     String url = new String("");
             // Lists go to the list endpoint, and the short-cache hit is used only if it contains
             // "app"; everything else is always posted to the control endpoint.
             if(serverAction.equals("get_cpi_list")) { 
                url = LIST_API_URL;

                if(httpData == null || httpData.equals("") || !httpData.contains("app")) {
                    String targetMode = new String("");
                    // The mode is read again because the earlier copy is local to the cache block.
                    for (NameValuePair nv : optionParams) {
                      if(nv.getName().equals("m") ) {
                         targetMode = nv.getValue() ;
                         break ;        
                      }
                    }
                    // The option parameters travel separately from the base parameters into the
                    // request object.
                    HttpMultipartRequest postHttp =
                        new HttpMultipartRequest(mContext, url, params,optionParams);
                	result = postHttp.send(true);

                    /* Cache処理 */  
                    if (result.contains("app")) {
                        try {
                            MySQLiteOpenHelper hlpr =
                                new MySQLiteOpenHelper(mContext.getApplicationContext());
                            SQLiteDatabase mydb = hlpr.getWritableDatabase();
                            ContentValues val = new ContentValues();
                            val.put("mode"         ,targetMode);
                            val.put("nowtime"   ,   System.currentTimeMillis());
                            val.put("data"      ,   result);
                            mydb.insert("appc_regist_xml", null, val);
                            mydb.close();
                        } catch(Exception ex){
                        }
                    } else {
                        try {
                            MySQLiteOpenHelper hlpr =
                                new MySQLiteOpenHelper(mContext.getApplicationContext());
                            SQLiteDatabase mydb = hlpr.getWritableDatabase();
                            String where = "mode =  ? and nowtime >=  ? - 86400 * 1000";
                            Cursor c = mydb.query("appc_regist_xml",
                                    new String[]{"id","mode","nowtime","data"},
                                    where , new String[]{targetMode,String.valueOf(System.currentTimeMillis())} , null, null, null);
                            boolean isEof = c.moveToFirst();
                            if(isEof) {
                                result = c.getString(3) ;
                                isEof = c.moveToNext();
                            }
                            c.close() ;
                            mydb.close() ;

                        }catch(Exception ex){
                        }
                    }
                } else {
                       // Served from the 15-minute cache, with no network call.
                       result =  httpData ;
                }
             }else {
                url = CTLRL_API_URL;
                HttpMultipartRequest postHttp =
                        new HttpMultipartRequest(mContext, url, params,optionParams);
                result = postHttp.send(true);       
             }

             LOGGER.info(result);
             // Parsing also feeds the HotAppDataManager returned by getCpiListData.
             mResult.parseListXml(result);
             mCtrlMap = mResult.getResult() ;

             // Status "200" is success. "403" with command "1" opts this package out through
             // force_optout, and every other status, or none, fails.
             if(mCtrlMap.get("status") != null && mCtrlMap.get("status").equals("200")) {
                 resultFlag = true ;
             }else if(mCtrlMap.get("status") != null && mCtrlMap.get("status").equals("403")) {
                 if(mCtrlMap.get("command") != null && mCtrlMap.get("command").equals("1")) {
                      force_optout() ;
                 }
                 resultFlag = false ;
             }else {
                 resultFlag = false ;
                 LOGGER.info( "ERROR OCCURED" ) ;
                 LOGGER.info(result);
                 resultFlag = false ;
             }

                 mResult.printMap(mCtrlMap) ;
          }catch(Exception ex){
                 ex.printStackTrace();
                 resultFlag = false ;
          }

        return resultFlag ;
  }

    /**
     * Check CpiList Cache.
     *
     * @param  String mode
     * @return  String appList
     */
    public String checkCacheCpiList(String mode) {
        // Same 15-minute lookup that doControleHttp uses; returns "" when no row matches or the
        // query fails.
        String httpData = "";
        try {
            MySQLiteOpenHelper hlpr =
                new MySQLiteOpenHelper(mContext.getApplicationContext());
            SQLiteDatabase mydb = hlpr.getWritableDatabase();
            String where = "mode =  ? and nowtime >=  ? - 60* 15 * 1000";
            Cursor c = mydb.query("appc_regist_xml",
                    new String[]{"id","mode","nowtime","data"},
                    where , new String[]{mode,String.valueOf(System.currentTimeMillis())} , null, null, null);


            boolean isEof = c.moveToFirst();
            if(isEof) {
                      httpData = c.getString(3) ;
                      isEof = c.moveToNext();
            }
            c.close() ;
            mydb.close() ;
        }catch(Exception ex){
        }
        return httpData;
    }


    /**
     * Data parsed by the most recent list call on this instance's current parser.
     */
    public HotAppDataManager getCpiListData() {
        return this.mResult.getData() ;
    }

    /**
     * Result of the master scan in the last configure().
     */
    public boolean isMaster() {
        return this.masterFlag ;
    }

    /**
     * The SDK group: packages that declare a broadcast receiver for AppPreference.SDK_PACKAGE_ID,
     * in the order the package manager returns them.
     */
    public List<?> getCpiSdkListInDevice() {
        Intent mainIntent = new Intent(AppPreference.SDK_PACKAGE_ID) ;
        List<?> resolveInfo = mContext.getPackageManager().queryBroadcastReceivers(mainIntent,0);
        return resolveInfo ;
    }

  
    /**
     * True only after configure() has run to its end.
     */
    public boolean isConfigureSuccess() {
        return configSuccess ;
    }

    public boolean isInitialized(  ) {
        return this.initialFlag ;
    }

    public boolean isPemmitedLogSend(  ) {
        return this.logPermissionFlag ;
    }


    /**
     * Regist CPI record.
     *
     * @param  HashMap<String, String>
     */
    public void registCPI_Move2Market(final Context context, HashMap<String, String> params,String tag) {
        // Refresh the flags first, so a permission written since this instance was created is
        // respected.
        configure();

        String targetPackageName = params.get("target_package") ;
        String targetAdAppsID = params.get("ad_apps_id");
        String redirectURL = params.get("redirect_url");

        // The server record is sent only when initialized and permitted. Values are URL-encoded
        // here, and a missing ad id becomes "0".
        if(isInitialized() && isPemmitedLogSend() ) {
            final List<NameValuePair> optParams = new ArrayList<NameValuePair>();
            optParams.add(new BasicNameValuePair("ad_apps_id",URLEncoder.encode(targetAdAppsID!=null?targetAdAppsID:"0")));
            optParams.add(new BasicNameValuePair("target_package",URLEncoder.encode(targetPackageName!=null?targetPackageName:"")));
            optParams.add(new BasicNameValuePair("linktag",URLEncoder.encode(tag!=null?tag:"")));

            // The target counts as installed only if the package manager knows it; regist_cpi is
            // sent only when it is absent.
            String packageExist = "0" ;
            try {
              PackageManager packageManager = context.getPackageManager() ;
              packageManager.getApplicationInfo(targetPackageName, PackageManager.GET_META_DATA);
              packageExist = "1" ;
            }catch(PackageManager.NameNotFoundException exception) {
              packageExist = "0" ;
            }    

            optParams.add(new BasicNameValuePair("target_package_exist",URLEncoder.encode(packageExist!=null?packageExist:"")));
            if(packageExist.equals("0")) {
                // A dedicated thread runs the single request and then quits its looper, so the
                // caller does not wait on the network.
                HandlerThread bgThread = new HandlerThread("BGThread");
                bgThread.start();
                Handler bgThreadHandler =
                        new Handler(bgThread.getLooper());
                bgThreadHandler.post(new Runnable() {
                    public void run() {
                       doControleHttp("regist_cpi" ,optParams) ;
                       bgThread.quit();
                   }
               });
            }
        }
        Uri uri = null ;
        if(redirectURL != null && !redirectURL.equals("")) {
           uri = Uri.parse(redirectURL);
        }else {
           uri = Uri.parse("market://details?id=" + targetPackageName+ "&referrer=appC_" + context.getPackageName()  );
        }

        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }


    /**
     * Same registration as registCPI_Move2Market, but without opening any page.
     */
    public void registCPI(final Context context, HashMap<String, String> params,String tag) {
        configure();

        if(isInitialized() && isPemmitedLogSend() ) {
            String targetPackageName = params.get("target_package") ;

            String targetAdAppsID = params.get("ad_apps_id");

           final List<NameValuePair> optParams = new ArrayList<NameValuePair>();
            optParams.add(new BasicNameValuePair("ad_apps_id",URLEncoder.encode(targetAdAppsID!=null?targetAdAppsID:"0")));
            optParams.add(new BasicNameValuePair("target_package",URLEncoder.encode(targetPackageName!=null?targetPackageName:"")));
            optParams.add(new BasicNameValuePair("linktag",URLEncoder.encode(tag!=null?tag:"")));

        
            String packageExist = "0" ;
            try {
              PackageManager packageManager = context.getPackageManager() ;
              packageManager.getApplicationInfo(targetPackageName, PackageManager.GET_META_DATA);
              packageExist = "1" ;
            }catch(PackageManager.NameNotFoundException exception) {
              packageExist = "0" ;
            }    

            optParams.add(new BasicNameValuePair("target_package_exist",URLEncoder.encode(packageExist!=null?packageExist:"")));
            if(packageExist.equals("0")) {
                HandlerThread bgThread = new HandlerThread("BGThread");
                bgThread.start();
                Handler bgThreadHandler =
                        new Handler(bgThread.getLooper());
                bgThreadHandler.post(new Runnable() {
                    public void run() {
                       doControleHttp("regist_cpi" ,optParams) ;
                       bgThread.quit();
                   }
               });
            }
        }

    }

   /**
    * Unlike the CPI variants, regist_pv is sent whether or not the target is installed. The market
    * page always opens, and there is no redirect_url override.
    */
   public void registPV_Move2Market(final Context context, HashMap<String, String> params,String tag) {
       configure();

        String targetPackageName = params.get("target_package") ;
        String targetAdAppsID = params.get("ad_apps_id");

        if(isInitialized() && isPemmitedLogSend() ) {
           final List<NameValuePair> optParams = new ArrayList<NameValuePair>();
            optParams.add(new BasicNameValuePair("ad_apps_id",URLEncoder.encode(targetAdAppsID!=null?targetAdAppsID:"0")));
            optParams.add(new BasicNameValuePair("target_package",URLEncoder.encode(targetPackageName!=null?targetPackageName:"")));
            optParams.add(new BasicNameValuePair("linktag",URLEncoder.encode(tag!=null?tag:"")));

           String packageExist = "0" ;
            try {
              PackageManager packageManager = context.getPackageManager() ;
              packageManager.getApplicationInfo(targetPackageName, PackageManager.GET_META_DATA);
              packageExist = "1" ;
            }catch(PackageManager.NameNotFoundException exception) {
              packageExist = "0" ;
            }    

            optParams.add(new BasicNameValuePair("target_package_exist",URLEncoder.encode(packageExist!=null?packageExist:"")));


            HandlerThread bgThread = new HandlerThread("BGThread");
            bgThread.start();
            Handler bgThreadHandler =
                new Handler(bgThread.getLooper());
            bgThreadHandler.post(new Runnable() {
               public void run() {
                  doControleHttp("regist_pv" ,optParams) ;
                  bgThread.quit();
              }
           });
        }

        Uri uri = Uri.parse("market://details?id=" + targetPackageName+ "&referrer=appC_" + context.getPackageName() );
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
   }

   /**
    * Registration as in the CPI variants, with target_web also sent; the browser is then sent to
    * target_web whether or not anything was logged.
    */
   public void registCPI_Move2Web(final Context context, HashMap<String, String> params,String tag) {
       configure();

        String targetPackageName = params.get("target_package") ;
        String targetAdAppsID = params.get("ad_apps_id");
        String targetWeb = params.get("target_web");

        if(isInitialized() && isPemmitedLogSend() ) {
            String packageExist = "0" ;
            try {
              PackageManager packageManager = context.getPackageManager() ;
              packageManager.getApplicationInfo(targetPackageName, PackageManager.GET_META_DATA);
              packageExist = "1" ;
            }catch(PackageManager.NameNotFoundException exception) {
              packageExist = "0" ;
            }    

           final List<NameValuePair> optParams = new ArrayList<NameValuePair>();
           optParams.add(new BasicNameValuePair("ad_apps_id",URLEncoder.encode(targetAdAppsID!=null?targetAdAppsID:"0")));
           optParams.add(new BasicNameValuePair("target_package",URLEncoder.encode(targetPackageName!=null?targetPackageName:"")));
           optParams.add(new BasicNameValuePair("target_web",URLEncoder.encode(targetWeb!=null?targetWeb:"")));
           optParams.add(new BasicNameValuePair("linktag",URLEncoder.encode(tag!=null?tag:"")));
           optParams.add(new BasicNameValuePair("target_package_exist",URLEncoder.encode(packageExist!=null?packageExist:"")));


           if(packageExist.equals("0")) {
                HandlerThread bgThread = new HandlerThread("BGThread");
                bgThread.start();
                Handler bgThreadHandler =
                        new Handler(bgThread.getLooper());
                bgThreadHandler.post(new Runnable() {
                    public void run() {
                       doControleHttp("regist_cpi" ,optParams) ;
                       bgThread.quit();
                   }
               });
           }
        }

        Uri uri = Uri.parse(targetWeb);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
   }

    /**
     * Synchronous list fetch. An absent or empty cache option means the 15-minute cache is checked
     * first; results are read through getResultData and getCpiListData.
     */
    public boolean getCPIList( final Context context, HashMap<String, String> params) {
        configure();


        String listMode = params.get("m") ;
        String cacheMode = params.get("cache");
        String linktag = params.get("linktag");

        final List<NameValuePair> optParams = new ArrayList<NameValuePair>();
        optParams.add(new BasicNameValuePair("m",URLEncoder.encode(listMode!=null?listMode:"")));
        optParams.add(new BasicNameValuePair("cache",URLEncoder.encode(cacheMode!=null?cacheMode:"")));
        optParams.add(new BasicNameValuePair("linktag",URLEncoder.encode(linktag!=null?linktag:"")));

        boolean resultFlag = doControleHttp("get_cpi_list" ,optParams) ;
        
        return resultFlag ;
    }





    /**
     * Get CPI List for ViewPager.
     *
     * @param  HashMap<String, String>
     * @return boolean resultFlg
     */
    public boolean getCPIListForViewPager( final Context context, HashMap<String, String> params) {
        // No cache option is passed, so doControleHttp's cache mode stays "" and the 15-minute
        // cache is always consulted; size travels only among the options.
        configure();

        String listMode = params.get("m");
        String size = params.get("size");
        String linktag = params.get("linktag");
 
        final List<NameValuePair> optParams = new ArrayList<NameValuePair>();
        optParams.add(new BasicNameValuePair("m",URLEncoder.encode(listMode!=null?listMode:"")));
        optParams.add(new BasicNameValuePair("size",URLEncoder.encode(size!=null?size:"")));
        optParams.add(new BasicNameValuePair("linktag",URLEncoder.encode(linktag!=null?linktag:"")));

        boolean resultFlag = doControleHttp("get_cpi_list" ,optParams) ;
        
        return resultFlag ;
    }


    /**
     * Synchronous get_appcsid call, which needs log permission for the device fields; the reply is
     * read through getResultData.
     */
    public boolean getAppcSidByNetwork(final Context context, HashMap<String, String> params) {
        configure();
        final List<NameValuePair> optParams = new ArrayList<NameValuePair>();
        boolean resultFlag = doControleHttp("get_appcsid"  ,optParams) ;
        return resultFlag ;
    }

    /**
     * First logon after a gid is obtained; see sendLogThread.
     */
    public void sendLogOn(Context context, HashMap<String, String> params) {
        sendLogThread("send_logon");
    }

    /**
     * Logon sent when a gid was already known before the search.
     */
    public void sendReLogOn(Context context, HashMap<String, String> params) {
        sendLogThread("send_relogon");
    }

    /**
     * Off-log through the same thread path.
     */
    public void sendLogOff(Context context, HashMap<String, String> params) {
        sendLogThread("send_logoff");
    }


    /**
     * Records the type and returns at once; the request runs on a new thread that quits
     * afterwards, and its result reaches only mCtrlMap.
     */
    public void sendLogThread(final String log_type) { 

          this.mLogType = log_type ;

          HandlerThread bgThread = new HandlerThread("BGThread");
          bgThread.start();
          Handler bgThreadHandler =
                new Handler(bgThread.getLooper());
          bgThreadHandler.post(new Runnable() {
                public void run() {
                   List<NameValuePair> optParams = new ArrayList<NameValuePair>();
                    doControleHttp(log_type , optParams) ;
                    bgThread.quit();
                }});
    }

    /**
     * Runs synchronously and does not call configure() first; it relies on get_gid being allowed
     * without permission.
     */
    public boolean getGIDByNetwork(Context context, HashMap<String, String> params) {
        final List<NameValuePair> optParams = new ArrayList<NameValuePair>();
        boolean resultFlag = doControleHttp("get_gid"  ,optParams) ;
        return resultFlag ;
    }


    /**
     * Returns the stored gid, or null when none is stored or the read fails; callers treat "" the
     * same as null.
     */
    public synchronized String getMyGID() {
        String retValue = null;
        SharedPreferences myPref = null ;

        try {
            myPref = mContext.getSharedPreferences(FILE_INF, Context.MODE_PRIVATE) ;
            retValue = myPref.getString("gid",null);
        }catch(Exception ex) {
            ex.printStackTrace();
        }   

        return retValue;
    }

    /**
     * Null removes the key, while "" is stored and still counts as "no gid" for procGID and
     * startIDService.
     */
    public synchronized void setMyGID(String value) {
        SharedPreferences myPref = null ;

        try {
            myPref = mContext.getSharedPreferences(FILE_INF, Context.MODE_PRIVATE) ;
            SharedPreferences.Editor editor = myPref.edit();

            if(value == null ) {
               editor.remove("gid");
               editor.commit();
            }else {
               editor.putString("gid", value);
               editor.commit();
            }

        }catch(Exception ex) {
           ex.printStackTrace();
        }   
    }

    /**
     * Does nothing once a gid is stored. Global.lock only covers sending the search broadcast,
     * because the final receiver below runs later on the main thread.
     */
    public  void  procGID()  {
       synchronized(Global.lock) {
           final String gid = getMyGID() ;
           if(gid != null && !gid.equals("")) {
               return ;
           }
           LOGGER.info("start procGID!" );
           Intent intent = new Intent("jp.co.galvetia.appc.sdk.android.remote.command.gid.search");
           
           mContext.sendOrderedBroadcast(
                           intent,
                           null,
                           new BroadcastReceiver() {
                               @Override
                               public void onReceive(Context context,
                                                Intent intent) {
                               boolean existFlag_gidInDevice = false ;
                               boolean forceNotFlag = false ;
                               String  gidInDevice = "" ;

                                   // Every key returned by the search receivers is logged before
                                   // the results are read.
                                   Bundle results = getResultExtras(false);
                                   Set <String> keys = results.keySet();
                                   Iterator <String> ite = keys.iterator();
                                   while(ite.hasNext()) {
                                      String key = ite.next();
                                      Object obj = results.get(key);
                                      LOGGER.info("obj:" + key + ":" + obj.toString());
                                   }       


                                   // A missing result list becomes empty, which leads to the
                                   // network fetch.
                                   ArrayList<?> atrs = results.getStringArrayList("gid_search_result") ;
                              	   if(atrs == null) {
                                      atrs = new ArrayList<String>() ;
                                   	}


								// The first non-empty gid wins. An empty entry is taken as an
								// explicit "no gid" only while this package has never stored a
								// permission. Example: ["", "abc"] with no permission yields gid
								// "" and permission "0"; once a permission is stored, "abc" is
								// adopted instead.
								for(int i =0 ;i < atrs.size();i++){
										LOGGER.info("i:" + i + ":" + atrs.get(i)  );
                                        if(atrs.get(i) != null && !atrs.get(i).equals("")) {
                                               existFlag_gidInDevice = true ;
                                               gidInDevice = (String)atrs.get(i) ;
                                               break ;
										}else if(atrs.get(i) != null && atrs.get(i).equals("") && getMyPrefLogPermission() == null) {
                                                //明示的に空のGIDが回答された
                                                forceNotFlag = true ;
                                                gidInDevice = "" ;
                                                break ;
                                        }
								}

                               // An adopted gid grants permission "1", an explicit empty answer
                               // opts out with "0", and otherwise the network task runs with the
                               // old gid.
                               if(existFlag_gidInDevice ) {
                                     setMyGID(gidInDevice) ;
                                     setMyPrefLogPermission("1");
                               }else   if(forceNotFlag ) {
                                     setMyGID(gidInDevice) ;
                                     setMyPrefLogPermission("0");
                               }else {
                                    getHttpResponseTask res_task = new getHttpResponseTask();
                                    res_task.execute(gid);
                               }
							   LOGGER.info(mContext.getPackageName() + ":lock release");
                               }

                           },
                           null,
                           Activity.RESULT_OK,
                           "r1",
                           new Bundle());

           LOGGER.info("PROCESS END :" + mContext.getPackageName() );
         }
   }


    /**
     * Matches by class name against the component names of all running services, which the
     * platform limits to Integer.MAX_VALUE entries here.
     */
    public boolean isServiceRunning(Context c, Class<?> cls) {
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(Integer.MAX_VALUE);

        for(Iterator<ActivityManager.RunningServiceInfo> i = runningService.iterator(); i.hasNext();){
            ActivityManager.RunningServiceInfo running = i.next();
            if(cls.getName().equals(running.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



    /**
     * Starts IDService with the "start" action only if it is not already running and no gid is
     * stored.
     */
    public void startIDService() {
        if (isServiceRunning(mContext, IDService.class)) {
            return ;
        }
        String gid = getMyGID() ;
        if((gid == null || gid.equals(""))) {
            Intent serviceIntent = new Intent(mContext, IDService.class);
            serviceIntent.setAction("start");
            mContext.startService(serviceIntent);
        }
    }

    /**
     * Stops IDService whether or not it is running.
     */
    public void stopIDService() {
        mContext.stopService(new Intent(mContext, IDService.class));
    }

    /**
     * Stores "0", which already re-runs configure(), then runs configure() once more and
     * broadcasts the gid removal; the final receiver does nothing.
     */
    public void force_optout() {
        setMyPrefLogPermission("0");
        configure() ;
        Intent remove_intent = new Intent("jp.co.galvetia.appc.sdk.android.remote.command.gid.remove");
        mContext.sendOrderedBroadcast(remove_intent,
                               null,new BroadcastReceiver() {
                                  @Override
                                  public void onReceive(Context context,
                                       Intent intent) {


                                   }
                               },null,Activity.RESULT_OK,"r3",new Bundle());
    }

}
