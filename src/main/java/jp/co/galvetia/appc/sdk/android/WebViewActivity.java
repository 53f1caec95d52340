/*
 * Shows the ad server's detail page for the host app in a full-screen WebView and lets that page
 * call back into the SDK. onStart reads the type and pr_type extras and builds the page address,
 * putting the ad's id in the path when type is detail. It then sets up the WebView and loads the
 * page. Page script can register an install through AppControler, open the agreement screen, or
 * ask whether a package is installed.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.utils.CustomWebViewClient;

public class WebViewActivity extends Activity {

	private WebView web;
	private AppControler mySdk = null;

	/**
	 * Stays empty unless the activity is opened with type detail; registCpiByStaffReview adds it
	 * only when non-empty.
	 */
	private String ad_apps_id = "";
	private String type = "";
	private String pr_type = "";
	private String url = "";
	

	
	@Override
	public void onResume()
	{
		super.onResume();
		String package_name = getPackageName();
		url = "https://ads.example/PrDetail/?media_pn="+package_name+"&version=2.2.1&pr_type="+pr_type;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Gets the AppControler instance with an empty-action intent; onStart fetches it again
		// before use.
		mySdk = AppControler.getIncetance(this,new Intent(""));
	}
	
	@Override
	public void onStart() 
	{ 
		super.onStart();

		mySdk = AppControler.getIncetance(this,new Intent(""));

		Intent intent = getIntent();
		// The activity must be started with extras that include type. Without extras, getExtras
		// returns null and these calls throw; a missing type makes the equals check below throw.
		type = intent.getExtras().getString("type");	
		pr_type = intent.getExtras().getString("pr_type");		
		String package_name = getPackageName();
		
		//**詳細経由URL
		if(type.equals("detail"))
		{
			ad_apps_id = intent.getExtras().getString("ad_apps_id");
			url = "https://ads.example/PrDetail/" + ad_apps_id + "/?media_pn="+package_name+"&version=2.2&pr_type="+pr_type;			
		}else{

			url = "https://ads.example/PrDetail/?media_pn="+package_name+"&version=2.2.2&pr_type="+pr_type+"&utm_source=appc&utm_medium=android&utm_term="+pr_type+"&utm_content=textlink&utm_campaign=appc2.2.2";
			
		}

		web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
        // Only from 17 on does the bridge offer just its @JavascriptInterface methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            web.addJavascriptInterface(this, "SDK");
        }
		
        
        // WebViewClientクラスを継承したCustomWebViewClientのインスタンスをsetWebViewClientで登録する
        web.setWebViewClient(new CustomWebViewClient());

        setContentView(web);    
		
		// Replaces the client set above. http and https links load inside the WebView. Any other
		// scheme goes to an ACTION_VIEW intent and returns true, so the WebView does not try to
		// load it.
		web.setWebViewClient(new    CustomWebViewClient() 
		{
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) 
		    {
		        if (url.startsWith("http:") || url.startsWith("https:")) 
		        {
		            return false;
		        }
		        // URLがhttp:/https:始まり以外の場合
		        // Intentの生成
		        Uri uri = Uri.parse(url);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        try {
		            startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		            // No app handles this scheme: the page stays as it is.
		        }
	 
		        return true;
		    }
		});

		// WebViewのキャッシュを無効に
		WebSettings ws = web.getSettings();
		ws.setJavaScriptEnabled(true); // JavaScriptを使えるように（初期設定ではfalse）
		ws.setPluginsEnabled(true); // Flashなどのプラグインを使えるように（初期設定ではfalse）        
		web.setInitialScale(100);
		web.setVerticalScrollbarOverlay(true); // スクロールバーを中に表示（初期設定ではfalse）
		// Every load of the page goes to the network instead of the cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		web.loadUrl(url);

		// キーフォーカスをWebViewに
		web.requestFocus();

	
	} 
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}
	
    @Override
    public void onPause() 
    {
        super.onPause();

    }	
    
    /**
     * Called from page script. Collects the target package and redirect address, plus the ad id
     * when opened in detail mode, and passes them with pr_type to AppControler. Bridge methods run
     * on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public void registCpiByStaffReview(String package_name,String redirect_url)
    {
    	
        HashMap<String,String> mParam = new HashMap<String,String>();
        mParam.put("target_package", package_name);
        mParam.put("redirect_url", redirect_url);

        if(!ad_apps_id.equals("")) {
        	mParam.put("ad_apps_id", ad_apps_id);        	
        }
        
        mySdk.registCPI_Move2Market(this, mParam,pr_type);
        
    }
    
    @JavascriptInterface
    public void DisplayAgreement()
    {
        AppClient ac = new AppClient(this);
        ac.goToAgreement(this,"");   	
    }
    
    /**
     * Returns the string 1 if the package manager finds the package and 0 when it throws
     * NameNotFoundException, giving page script a plain string instead of a boolean.
     */
    @JavascriptInterface
    public String checkInstalledApps(String ad_package)
    {
    	Log.d("adsdk","checkInstalledApps = 1");
    	PackageManager pm = getPackageManager();
		try {

		    pm.getApplicationInfo(ad_package, 0);
	    	Log.d("adsdk","checkInstalledApps = 1");		    
		    return "1";
		} catch (PackageManager.NameNotFoundException e) {
	    	Log.d("adsdk","checkInstalledApps = 0");		    

		    return "0";
		}   	
    }
    

  

}
