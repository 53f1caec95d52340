/*
 * Builds a collapsible app-recommendation panel as a view tree for a host Activity, configured
 * from AppPreference values that fall back to the setter-supplied mode, skin and colour. getView
 * reads the mode, visibility rule and list names, and fills floatViewColorMap. It then decides
 * whether taps must route to the agreement screen first, builds the header row, and calls
 * createScrollView once per list to add an arrow-flanked ArrowHorizontalScroll. Mode "A" yields
 * one strip with the title button above it and a logo button beside it. Other modes stack titled
 * strips under a header whose rotate and title buttons open and close the panel. Setters take
 * effect only if called before getView, which builds once per instance and leaves its views in
 * fields that the later click handlers use.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.galvetia.appc.sdk.android.preference.AppControler;
import jp.co.galvetia.appc.sdk.android.preference.AppPreference;
import jp.co.galvetia.appc.sdk.android.utils.ImageUtils;
import jp.co.galvetia.appc.sdk.android.utils.Logger;

/**
 * Keeps the built views in fields so that click listeners and createScrollView can reach them
 * after getView has returned; one instance produces at most one panel.
 */
public class FloatView {

	public static final String LOG_TAG_BASE = "appC";
	public static final String LOG_TAG_UTILITY = LOG_TAG_BASE + "-FloatView";
	public static final Logger LOGGER = new Logger(LOG_TAG_UTILITY);
	private Activity mActivity;
	/**
	 * Scroll container for all list strips; the toggle listeners edit its height params, so it
	 * must already be assigned when a toggle click happens.
	 */
	private ScrollView svContent;
	
	
	/**
	 * Set during the first getView; every later call returns an empty LinearLayout, so an instance
	 * builds at most once, even when that first build ended in an empty TextView.
	 */
	boolean alreadyShow = false;
	private ImageButton rotateButton;
	private ImageButton contentButton;
	private Button contentButton2;
	private Button controleButton;
	/**
	 * Static, so all instances share it; each getView overwrites it with display width divided by
	 * icon_coefficient, e.g. a 720 px wide display gives 120.
	 */
	private static int BOX_SIZE;
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	/**
	 * One scroll per list kind: scrollSingle serves mode A and the others serve the stacked lists;
	 * getView recreates all five on each build.
	 */
	private ArrowHorizontalScroll scrollSingle;
	private ArrowHorizontalScroll scrollPr;
	private ArrowHorizontalScroll scrollHotApps;
	private ArrowHorizontalScroll scrollGameRanking;
	private ArrowHorizontalScroll scrollRandom;
	/**
	 * Defaults handed to the AppPreference lookups; a stored preference value overrides each of
	 * them.
	 */
	private String setViewMode = new String("A");
	private String setSkinColorMode = new String("Black");
	/**
	 * Only the else skin branch uses this, as the default for the background gradients; it must be
	 * a string Color.parseColor accepts.
	 */
	private String setSkinColor = new String("#FF333333");

	/**
	 * Read and written only inside the content button listeners.
	 */
	boolean agreementDone = false;
	private AppControler mySdk;
	/**
	 * Divisor applied to the display width to get BOX_SIZE.
	 */
	private static final int icon_coefficient = 6;
	/**
	 * Fixed pixel height of each scroll strip in stacked modes; mode A uses BOX_SIZE instead.
	 */
	private static final int BOX_LONG_SIZE = 120;
	/**
	 * Colour ints keyed by role; every skin branch stores the same 18 keys, so the gets and int
	 * unboxing in getView and createScrollView find a value for each key read.
	 */
	private HashMap<String, Integer> floatViewColorMap = new HashMap<String, Integer>();
	
	public FloatView(Activity a){
		this.mActivity = a;
	}

	/**
	 * Fallback for the appc_floatview_mode preference; "A" gives the single strip, any other value
	 * the stacked lists.
	 */
	public void setViewMode(String mode){
		setViewMode = mode;
	}
	
	/**
	 * Fallback for appc_floatview_color_skin_type; only "green" and "pink" pick their own palette,
	 * anything else uses setSkinColor.
	 */
	public void setSkinColorMode(String mode){
		setSkinColorMode = mode;
	}
	
	public void setSkinColor(String colorStr){
		setSkinColor = colorStr;
	}
	
	/**
	 * True when the content buttons must check agreement before opening the list; getView resets
	 * it and then sets it from the visibility rule.
	 */
	private boolean redirect2Agreement;
	/**
	 * Returns the panel root, or an empty view when it should not show: on a repeat call, a
	 * disabled controller, a visibility rule that hides it, or any exception while building.
	 */
	public View getView(){
		try{
			if(alreadyShow){
				return new LinearLayout(mActivity);
			}
			//Logo image asset path
			String fileName_logo0 = "appC_sdk/images/logo_w.png";
			HashMap<String, Bitmap> logoIcon = new HashMap<String, Bitmap>();
			
			//Box size from display width
			WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int displayWidth = display.getWidth();
			// Square size used for the logo image and the mode-A strip, e.g. 1080 / 6 = 180.
			BOX_SIZE = displayWidth / icon_coefficient;

			Bitmap bm;
			
			//Images Loading Logo
			try {
				// Decodes the bundled logo into logoIcon under logo_0; an IOException is only
				// printed, leaving that key absent so the later get yields null.
				InputStream is;
				is = mActivity.getResources().getAssets().open(fileName_logo0);
				bm = BitmapFactory.decodeStream(is);
				is.close();
				logoIcon.put("logo_0", bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//ArrowScroll Initialize
			scrollSingle = new ArrowHorizontalScroll(mActivity);
			// Fresh scroll views each build; only those for lists actually shown get attached to
			// the tree.
			scrollPr = new ArrowHorizontalScroll(mActivity);
			scrollHotApps = new ArrowHorizontalScroll(mActivity);
			scrollGameRanking = new ArrowHorizontalScroll(mActivity);
			scrollRandom = new ArrowHorizontalScroll(mActivity);
			
			//Control reFlowing
			alreadyShow = true;
			
			// alreadyShow is already true here, so the early returns below also stop any later
			// call from building.
			Context context = mActivity.getApplicationContext();
			// Fetches the controller with an empty-action Intent; its isDisable, isInitialized and
			// isPemmitedLogSend answers drive the returns and redirect flag below.
			mySdk = AppControler.getIncetance(context, new Intent(""));
			
			if(mySdk.isDisable()){
				LOGGER.info("Device Version is not matched or forbidden");
				return new TextView(mActivity);
			}
			
			// Each lookup returns the given default when no preference is stored; mode and skin
			// defaults come from the setters, the three list names default to empty.
			String floatview_mode = AppPreference.loadAppCParameter(context, "appc_floatview_mode", setViewMode); 
			String floatview_visibilty = AppPreference.loadFloatviewVisibility(context); 
			String floatview_applist_1 = AppPreference.loadAppCParameter(context, "appc_floatview_applist_1", ""); 
			String floatview_applist_2 = AppPreference.loadAppCParameter(context, "appc_floatview_applist_2", ""); 
			String floatview_applist_3 = AppPreference.loadAppCParameter(context, "appc_floatview_applist_3", "");
			
			String appc_floatview_color_skin_type = AppPreference.loadAppCParameter(context, "appc_floatview_color_skin_type", setSkinColorMode); 

			// Collects the non-empty list names in order 1, 2, 3, with stackCount mirroring the
			// list size; names are not checked for duplicates or validity here.
			int stackCount = 0;
			List<String> stackStrList = new ArrayList<String>();

			// Mode A shows a single strip, so list names are gathered only for the other modes and
			// stackStrList stays empty in mode A.
			if(!floatview_mode.equals("A")){
				//Prepare Items
				if(!floatview_applist_1.equals("")){
					stackCount++;
					stackStrList.add(floatview_applist_1);
				}
				if(!floatview_applist_2.equals("")){
					stackCount++;
					stackStrList.add(floatview_applist_2);
				}
				if(!floatview_applist_3.equals("")){
					stackCount++;
					stackStrList.add(floatview_applist_3);
				}
				//Default lists when none is configured
				if(stackCount == 0){
					// With no names stored, stacked modes fall back to three lists in this order:
					// PR, HotApps, GameRanking.
					stackCount = 3;
					floatview_applist_1 = "PR";
					floatview_applist_2 = "HotApps";
					floatview_applist_3 = "GameRanking";
					
					stackStrList.add(floatview_applist_1);
					stackStrList.add(floatview_applist_2);
					stackStrList.add(floatview_applist_3);
				}
			}
			
			// Each branch stores the same keys and differs only in default colours; a stored
			// preference colour wins over the default in every case.
			if(appc_floatview_color_skin_type.equals("green")){
				floatViewColorMap.put("floatview_color_left_arrow", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_left_arrow", Color.parseColor("#FFBCDA00")))); 
				floatViewColorMap.put("floatview_color_right_arrow", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_right_arrow", Color.parseColor("#FFBCDA00")))); 
				floatViewColorMap.put("floatview_color_bg_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_grd_1", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_bg_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_grd_2", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_bg_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_grd_3", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_bg_in_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_in_grd_1", Color.parseColor("#99FFFFFF")))); 
				floatViewColorMap.put("floatview_color_bg_in_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_in_grd_2", Color.parseColor("#99FFFFFF")))); 
				floatViewColorMap.put("floatview_color_bg_in_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_in_grd_3", Color.parseColor("#99FFFFFF")))); 
				floatViewColorMap.put("floatview_color_bg_contr_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_contr_grd_1", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_bg_contr_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_contr_grd_2", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_bg_contr_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_contr_grd_3", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_bg_conts1_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts1_grd_1", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_bg_conts1_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts1_grd_2", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_bg_conts1_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts1_grd_3", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_bg_conts2_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts2_grd_1", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_bg_conts2_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts2_grd_2", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_bg_conts2_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts2_grd_3", Color.parseColor("#FFBCDA1B")))); 
				floatViewColorMap.put("floatview_color_button_txt", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_button_txt", Color.parseColor("#333333")))); 
			}
			else if(appc_floatview_color_skin_type.equals("pink")){
				floatViewColorMap.put("floatview_color_left_arrow", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_left_arrow", Color.parseColor("#FFFFD1CC")))); 
				floatViewColorMap.put("floatview_color_right_arrow", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_right_arrow", Color.parseColor("#FFFFD1CC")))); 
				floatViewColorMap.put("floatview_color_bg_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_grd_1", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_bg_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_grd_2", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_bg_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_grd_3", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_bg_in_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_in_grd_1", Color.parseColor("#99FFFFFF")))); 
				floatViewColorMap.put("floatview_color_bg_in_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_in_grd_2", Color.parseColor("#99FFFFFF")))); 
				floatViewColorMap.put("floatview_color_bg_in_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_in_grd_3", Color.parseColor("#99FFFFFF")))); 
				floatViewColorMap.put("floatview_color_bg_contr_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_contr_grd_1", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_bg_contr_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_contr_grd_2", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_bg_contr_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_contr_grd_3", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_bg_conts1_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts1_grd_1", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_bg_conts1_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts1_grd_2", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_bg_conts1_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts1_grd_3", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_bg_conts2_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts2_grd_1", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_bg_conts2_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts2_grd_2", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_bg_conts2_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts2_grd_3", Color.parseColor("#FFFFD1D4")))); 
				floatViewColorMap.put("floatview_color_button_txt", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_button_txt", Color.parseColor("#333333")))); 
			}
			else{
				floatViewColorMap.put("floatview_color_left_arrow", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_left_arrow", Color.parseColor("#00ff00")))); 
				floatViewColorMap.put("floatview_color_right_arrow", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_right_arrow", Color.parseColor("#00ff00")))); 
				// Background gradients here default to setSkinColor, so an unparsable value makes
				// parseColor throw and the outer catch return an empty TextView.
				floatViewColorMap.put("floatview_color_bg_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_grd_1", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_bg_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_grd_2", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_bg_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_grd_3", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_bg_in_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_in_grd_1", Color.parseColor("#CC000000")))); 
				floatViewColorMap.put("floatview_color_bg_in_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_in_grd_2", Color.parseColor("#CC000000")))); 
				floatViewColorMap.put("floatview_color_bg_in_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_in_grd_3", Color.parseColor("#CC000000")))); 
				floatViewColorMap.put("floatview_color_bg_contr_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_contr_grd_1", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_bg_contr_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_contr_grd_2", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_bg_contr_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_contr_grd_3", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_bg_conts1_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts1_grd_1", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_bg_conts1_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts1_grd_2", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_bg_conts1_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts1_grd_3", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_bg_conts2_grd_1", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts2_grd_1", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_bg_conts2_grd_2", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts2_grd_2", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_bg_conts2_grd_3", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_bg_conts2_grd_3", Color.parseColor(setSkinColor)))); 
				floatViewColorMap.put("floatview_color_button_txt", new Integer(AppPreference.loadAppCParameterColor(context, "appc_floatview_color_button_txt", Color.parseColor("#ffffff")))); 
			}
			
			// Only the exact default locale string ja_JP selects Japanese; e.g. "ja" alone or a
			// locale with a variant appended gives en.
			String mLocaleCode = "ja";
			String myLocale = Locale.getDefault().toString();
			if (myLocale.equals("ja_JP")){
				mLocaleCode = "ja";
			}else{
				mLocaleCode = "en";
			}

			// Title text is a per-language preference with a built-in fallback; only one of the
			// two is shown.
			String floatview_title_default_txt_ja = AppPreference.loadAppCParameter(context, "appc_floatview_title_default_txt_ja", "あなたにおすすめのアプリ！"); 
			String floatview_title_default_txt_en = AppPreference.loadAppCParameter(context, "appc_floatview_title_default_txt_en", "Recommended Apps for You !"); 
			
			String floatview_title_default_txt = "";
			if(mLocaleCode.equals("ja")) floatview_title_default_txt = floatview_title_default_txt_ja;
			else floatview_title_default_txt = floatview_title_default_txt_en;
			
			// Visibility rules as traced: A always shows; B shows only if log sending is
			// permitted; C only if it is not; D only before initialization; other values always
			// show. Under every rule an uninitialized controller shows the panel with
			// redirect2Agreement true.
			redirect2Agreement = false;
			if(floatview_visibilty.equals("A")){
				//Checking Agreement
				if(!mySdk.isInitialized()){
					redirect2Agreement = true;
				}
			}	
			else if(floatview_visibilty.equals("B")){
				//Checking Agreement
				if(mySdk.isInitialized()){
					// Empty body: a permitted controller falls through and the panel is built.
					if(mySdk.isPemmitedLogSend()){
					}
					else{
						//Deny Agree
						return new TextView(context);
					}
				}
				else{
					redirect2Agreement = true;
				}
			}	
			else if(floatview_visibilty.equals("C")){
				//Checking Agreement
				if(mySdk.isInitialized()){
					if(mySdk.isPemmitedLogSend()){
						//Already Agree
						return new TextView(context);
					}
				}				
				else{
					redirect2Agreement = true;
				}
			}	
			else if(floatview_visibilty.equals("D")){
				//Checking Agreement
				if(mySdk.isInitialized()){
					if(mySdk.isPemmitedLogSend()){
					}
					else{
						//Deny Agree
						return new TextView(context);
					}
					// Reached after a permitted check as well, so under rule D an initialized
					// controller hides the panel whatever the permission.
					return new TextView(context);
				}
				else{
					redirect2Agreement = true;
				}
			}	
			
			//GradientDrawable(Main Gradient BackGround)
			GradientDrawable bgMainGradientDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, 
					new int[] { 
							floatViewColorMap.get("floatview_color_bg_grd_1"), 
							floatViewColorMap.get("floatview_color_bg_grd_2"), 
							floatViewColorMap.get("floatview_color_bg_grd_3") 
							});

			//GradientDrawable(ControleLine Gradient)
			GradientDrawable bgControleGradientDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, 
					new int[] { 
							floatViewColorMap.get("floatview_color_bg_contr_grd_1"), 
							floatViewColorMap.get("floatview_color_bg_contr_grd_2"), 
							floatViewColorMap.get("floatview_color_bg_contr_grd_3") 
							});
			
			//GradientDrawable(ContentLine Gradient)
			GradientDrawable bgContentsGradientDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, 
					new int[] { 
							floatViewColorMap.get("floatview_color_bg_conts1_grd_1"), 
							floatViewColorMap.get("floatview_color_bg_conts1_grd_2"), 
							floatViewColorMap.get("floatview_color_bg_conts1_grd_3") 
							});
			//GradientDrawable(Contents Line Gradient)
			GradientDrawable bgContents2GradientDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, 
					new int[] { 
							floatViewColorMap.get("floatview_color_bg_conts2_grd_1"), 
							floatViewColorMap.get("floatview_color_bg_conts2_grd_2"), 
							floatViewColorMap.get("floatview_color_bg_conts2_grd_3") 
							});

			//GradientDrawable(InLine Gradient)
			GradientDrawable bgInGradientDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, 
					new int[] { 
							floatViewColorMap.get("floatview_color_bg_in_grd_1"), 
							floatViewColorMap.get("floatview_color_bg_in_grd_2"), 
							floatViewColorMap.get("floatview_color_bg_in_grd_3") 
							});
			
			//Create PartsOfLinearLayout
			
			//Parent layout with the main gradient background
			LinearLayout pLinearLayout = new LinearLayout(context);
			// Root takes the main gradient; the other gradients go to the title button, the two
			// content buttons and svContent, and unboxing each works because every key was filled
			// above.
			pLinearLayout.setOrientation(LinearLayout.VERTICAL);
			pLinearLayout.setBackgroundDrawable(bgMainGradientDrawable);
			
			//Containers for each app list
			
			LinearLayout ptLinearLayout0 = new LinearLayout(context);
			// Containers 0 to 4: 0 holds the single mode-A strip, while 1 to 4 hold PR, HotApps,
			// GameRanking and Random in stacked modes.
			ptLinearLayout0.setOrientation(LinearLayout.VERTICAL);
			ptLinearLayout0.setLayoutParams(new LinearLayout.LayoutParams(
					FP, WC));
			
			LinearLayout ptLinearLayout1 = new LinearLayout(context);
			ptLinearLayout1.setOrientation(LinearLayout.VERTICAL);
			ptLinearLayout1.setLayoutParams(new LinearLayout.LayoutParams(
					FP, WC));
			
			LinearLayout ptLinearLayout2 = new LinearLayout(context);
			ptLinearLayout2.setOrientation(LinearLayout.VERTICAL);
			ptLinearLayout2.setLayoutParams(new LinearLayout.LayoutParams(
					FP, WC));
			
			LinearLayout ptLinearLayout3 = new LinearLayout(context);
			ptLinearLayout3.setOrientation(LinearLayout.VERTICAL);
			ptLinearLayout3.setLayoutParams(new LinearLayout.LayoutParams(
					FP, WC));
			
			LinearLayout ptLinearLayout4 = new LinearLayout(context);
			ptLinearLayout4.setOrientation(LinearLayout.VERTICAL);
			ptLinearLayout4.setLayoutParams(new LinearLayout.LayoutParams(
					FP, WC));
			
			//CircleButton
			rotateButton = new ImageButton(context);
			// Circle images at 0 and 45 degrees mark the closed and open states; the button is
			// only attached to the header in stacked modes.
			rotateButton.setBackgroundColor(Color.TRANSPARENT);
			final Bitmap rotateCircle0 = ImageUtils.createSpecialCircle(0.0f);
			final Bitmap rotateCircle1 = ImageUtils.createSpecialCircle(45.0f);

			
			rotateButton.setImageBitmap(rotateCircle0);
			rotateButton.setPadding(10, 2, 3,3);
			rotateButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Edits svContent's params in place to wrap content; it starts at height 0 in
					// stacked modes, so this lets the opened root show the lists.
					final LinearLayout.LayoutParams lsv = (LinearLayout.LayoutParams) svContent.getLayoutParams();
					lsv.height = WC;
					// Handler is made on the click's UI thread, so the timer's background ticks
					// post the layout change back to that thread.
					final Handler mHandler = new Handler();
					final Timer timer = new Timer(true);
					// Decided once at click time: a root taller than the title button counts as
					// open and will be shrunk, otherwise it counts as closed and is opened.
					final boolean closeCmd = (controleButton.getHeight() != pLinearLayout.getHeight() ) ? true : false;
					// First run after 5 ms, then every 5 ms; each posted run applies the size and
					// cancels the timer.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Height is read when the post runs, so a closed root is sized
									// to exactly the title button's current height.
									int bh = controleButton.getHeight();
									
									if(closeCmd){
										pLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(FP, bh));
										rotateButton.setImageBitmap(rotateCircle0);
										timer.cancel();
									}
									else{
										rotateButton.setImageBitmap(rotateCircle1);

										// Wrap content lets the root grow back to header plus
										// svContent.
										pLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));
										timer.cancel();
									}
								}
							});
						}
					}, 5, 5);
				}
			});
			
			//Content Button
			contentButton = new ImageButton(context);
			// Logo scaled to a BOX_SIZE square over the conts1 gradient; this button is only
			// attached in mode A, by createScrollView.
			contentButton.setBackgroundDrawable(bgContentsGradientDrawable);
			contentButton.setImageBitmap(ImageUtils.resizeBitmapToSpecifiedSize(
							logoIcon.get("logo_0"), BOX_SIZE,
							BOX_SIZE));
			
			
			// Copies the field into a final local for the listener, so the redirect decision is
			// fixed at build time.
			final boolean button2Agreement = redirect2Agreement;
			contentButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Press feedback: every 200 ms for one second a LIGHTEN colour filter is
					// applied, and onFinish clears it.
					new CountDownTimer(1000, 200) {
						public void onTick(long millisUntilFinished) {
							bgContentsGradientDrawable.setColorFilter(0xcc000099, PorterDuff.Mode.LIGHTEN);
							contentButton.invalidate();
						}

						public void onFinish() {
							bgContentsGradientDrawable.setColorFilter(null);
							contentButton.invalidate();
						}
					}.start();
					// Controller is fetched again at click time so an agreement completed after
					// getView counts; when initialized the list web view opens, otherwise
					// AgreementStarter starts with an empty redirect_class, in both agreementDone
					// branches.
					if(button2Agreement){
						if(!agreementDone){
							mySdk = AppControler.getIncetance(context, new Intent());
							if(mySdk.isInitialized()){
								Intent it = new Intent(mActivity, WebViewActivity.class);
								// Extras pick the list page: type pr_list with pr_type simple_web
								// here, while the appC button uses tower_web.
								it.putExtra("type", "pr_list");
								it.putExtra("pr_type", "simple_web");
								mActivity.startActivity(it);
							}
							else{
								Intent it = new Intent(mActivity, AgreementStarter.class);
								it.putExtra("redirect_class","");
								mActivity.startActivity(it);
							}
						}
						else{
							mySdk = AppControler.getIncetance(context, new Intent());
							if(mySdk.isInitialized()){
								Intent it = new Intent(mActivity, WebViewActivity.class);
								it.putExtra("type", "pr_list");
								it.putExtra("pr_type", "simple_web");
								mActivity.startActivity(it);
							}
							else{
								agreementDone = true;
								Intent it = new Intent(mActivity, AgreementStarter.class);
								it.putExtra("redirect_class","");
								mActivity.startActivity(it);
							}
						}
					}
					else{
						// No agreement check needed: open the list page directly.
						Intent it = new Intent(mActivity, WebViewActivity.class);
						it.putExtra("type", "pr_list");
						it.putExtra("pr_type", "simple_web");
						mActivity.startActivity(it);
					}
					// After one second on a worker thread, posts a filter clear back through the
					// UI-thread Handler, repeating what onFinish does.
					final Handler mHandler = new Handler();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									bgContentsGradientDrawable.setColorFilter(null);
									contentButton.invalidate();
								}
							});
						}
					}).start(); 
				}
			});
			
			//Content Button2 (tower list)
			contentButton2 = new Button(context);
			// Text button opening the tower_web list; attached only in stacked modes, at the right
			// end of the header row.
			contentButton2.setBackgroundDrawable(bgContents2GradientDrawable);
			contentButton2.setText("appC");
			contentButton2.setTextSize(12);
			contentButton2.setTextColor( floatViewColorMap.get("floatview_color_button_txt"));
			
			
			// Same redirect capture and click flow as the logo button, differing only in pr_type
			// tower_web.
			final boolean button22Agreement = redirect2Agreement;
			contentButton2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new CountDownTimer(1000, 200) {
						public void onTick(long millisUntilFinished) {
							bgContents2GradientDrawable.setColorFilter(0xcc000099, PorterDuff.Mode.LIGHTEN);
							contentButton2.invalidate();
						}

						public void onFinish() {
							bgContents2GradientDrawable.setColorFilter(null);
							contentButton2.invalidate();
						}
					}.start();
					
					if(button22Agreement){
						if(!agreementDone){
							mySdk = AppControler.getIncetance(context, new Intent());
							if(mySdk.isInitialized()){
								Intent it = new Intent(mActivity, WebViewActivity.class);
								it.putExtra("type", "pr_list");
								it.putExtra("pr_type", "tower_web");
								mActivity.startActivity(it);
							}
							else{
								Intent it = new Intent(mActivity, AgreementStarter.class);
								it.putExtra("redirect_class","");
								mActivity.startActivity(it);
							}
						}
						else{
							mySdk = AppControler.getIncetance(context, new Intent());
							if(mySdk.isInitialized()){
								Intent it = new Intent(mActivity, WebViewActivity.class);
								it.putExtra("type", "pr_list");
								it.putExtra("pr_type", "tower_web");
								mActivity.startActivity(it);
							}
							else{
								agreementDone = true;
								Intent it = new Intent(mActivity, AgreementStarter.class);
								it.putExtra("redirect_class","");
								mActivity.startActivity(it);
							}
						}
					}
					else{
						Intent it = new Intent(mActivity, WebViewActivity.class);
						it.putExtra("type", "pr_list");
						it.putExtra("pr_type", "tower_web");
						mActivity.startActivity(it);
					}
					final Handler mHandler = new Handler();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									bgContents2GradientDrawable.setColorFilter(null);
									contentButton2.invalidate();
								}
							});
						}
					}).start(); 
				}
			});
			
			
			//Controle Button
			controleButton = new Button(context);
			// Title button: in mode A it sits in the strip's header row with small bottom-aligned
			// text; in stacked modes it fills the header and toggles the panel.
			controleButton.setBackgroundDrawable(bgControleGradientDrawable);
			
			//Fit ArrowView
			if(floatview_mode.equals("A")){
				controleButton.setText(floatview_title_default_txt);
				controleButton.setTextSize(10);
		        controleButton.setPadding(5, 2, 2,2);
		        controleButton.setIncludeFontPadding(false);
		        controleButton.setGravity(Gravity.BOTTOM);
			}
			else{
				//Change Text(Name)
				controleButton.setText(floatview_title_default_txt);
				controleButton.setTextSize(12);
		        controleButton.setGravity(Gravity.LEFT);
			}
			controleButton.setTextColor( floatViewColorMap.get("floatview_color_button_txt"));
			
			// Only stacked modes get this toggle; it repeats the rotate button's logic so either
			// control opens or closes the panel and updates the rotate image.
			if(!floatview_mode.equals("A")){
				controleButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final LinearLayout.LayoutParams lsv = (LinearLayout.LayoutParams) svContent.getLayoutParams();
						lsv.height = WC;
						final Handler mHandler = new Handler();
						final Timer timer = new Timer(true);
						final boolean closeCmd = (controleButton.getHeight() != pLinearLayout.getHeight() ) ? true : false;
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										int bh = controleButton.getHeight();
										
										if(closeCmd){
											pLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(FP, bh));
											rotateButton.setImageBitmap(rotateCircle0);
											timer.cancel();
										}
										else{
											pLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));
											rotateButton.setImageBitmap(rotateCircle1);
											timer.cancel();
										}
									}
								});
							}
						}, 5, 5);
					}
				});
			}
			
			//Outline
			TableLayout tbl_layout_float_header = new TableLayout(mActivity);
			TableLayout.LayoutParams tl = new TableLayout.LayoutParams(FP,WC);
			tbl_layout_float_header.setLayoutParams(tl);
			
			//Add for Horizontal Position
			FrameLayout flMid = new FrameLayout(mActivity);
			// Solid spacer placed between title and appC button; its 30 px width is set when it is
			// added below.
			flMid.setBackgroundColor(Color.parseColor("#FF000000"));
			
			LinearLayout hvLinearLayout = new LinearLayout(mActivity);
			hvLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			// Header row for stacked modes: rotate button, title button, spacer, appC button; in
			// mode A it stays empty because the title goes into the strip.
			if(!floatview_mode.equals("A")) {
				//Add Rotate Button
				hvLinearLayout.addView(rotateButton);
				// Params are read back after addView, which installed LinearLayout params that can
				// be cast and edited; weight 1 gives the title the leftover width.
				LinearLayout.LayoutParams lp_rotate = (LinearLayout.LayoutParams)rotateButton.getLayoutParams();
				lp_rotate.gravity = Gravity.CENTER_VERTICAL;
				//Add Controle Button
				hvLinearLayout.addView(controleButton);
				LinearLayout.LayoutParams lp_controleButton = (LinearLayout.LayoutParams)controleButton.getLayoutParams();
				lp_controleButton.weight = 1;
				
				//Add Extra Button
				hvLinearLayout.addView(flMid, new LinearLayout.LayoutParams(30,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				hvLinearLayout.addView(contentButton2);

				
			}
			
			svContent = new ScrollView(mActivity);
			
			LinearLayout svLinearLayout = new LinearLayout(mActivity);
			svLinearLayout.setOrientation(LinearLayout.VERTICAL);
			
			String tmp = "";
			
			
			// Builds strips in stored order; names other than PR, HotApps, GameRanking and Random
			// are skipped, and a name listed twice passes the same container and scroll to a
			// second build.
			if(!floatview_mode.equals("A")){
				for(int i = 0; i < stackStrList.size(); i++){
					tmp = stackStrList.get(i);
					if(tmp.equals("PR")){
						createScrollView(floatview_mode, "PR", controleButton,
								ptLinearLayout1, pLinearLayout,
								svContent, svLinearLayout, scrollPr);
						svLinearLayout.addView(ptLinearLayout1, new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT));							
					}
					else if(tmp.equals("HotApps")){
						createScrollView(floatview_mode, "HotApps", controleButton,
								ptLinearLayout2, pLinearLayout,
								svContent, svLinearLayout, scrollHotApps);
						svLinearLayout.addView(ptLinearLayout2, new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT));							
					}
					else if(tmp.equals("GameRanking")){
						createScrollView(floatview_mode, "GameRanking", controleButton,
								ptLinearLayout3, pLinearLayout,
								svContent, svLinearLayout, scrollGameRanking);
						svLinearLayout.addView(ptLinearLayout3, new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT));							
					}
					else if(tmp.equals("Random")){
						createScrollView(floatview_mode, "Random", controleButton,
								ptLinearLayout4, pLinearLayout,
								svContent, svLinearLayout, scrollRandom);
						svLinearLayout.addView(ptLinearLayout4, new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT));							
					}
				}
			}else{
				//Fit ArrowView
				createScrollView(floatview_mode, "Random", controleButton,
						ptLinearLayout0, pLinearLayout,
						svContent, svLinearLayout, scrollSingle);
				svLinearLayout.addView(ptLinearLayout0, new LinearLayout.LayoutParams(FP, LinearLayout.LayoutParams.WRAP_CONTENT));							
			}
			

			
			pLinearLayout.addView(hvLinearLayout, new LinearLayout.LayoutParams(FP, WC));
			
			// Stacked modes start svContent at height 0, so the panel appears closed until a
			// toggle sets it to wrap content.
			if(floatview_mode.equals("A"))
				pLinearLayout.addView(svContent, new LinearLayout.LayoutParams(FP, WC));
			else
				pLinearLayout.addView(svContent, new LinearLayout.LayoutParams(FP, 0));
			
			
			// A ScrollView takes a single child, so all strips are gathered in svLinearLayout and
			// added as that one child.
			svContent.addView(svLinearLayout);
			
			svContent.setBackgroundDrawable(bgInGradientDrawable);
			svContent.setPadding(0, 0, 0, 0);
			
			pLinearLayout.invalidate();
			
			return pLinearLayout;
		}
		catch(Exception ex){
			ex.printStackTrace();
			return new TextView(mActivity);
		}
	}
	
	
	/**
	 * Adds one strip into pt: stacked modes get a title table, then a row of left arrow, scroll
	 * and right arrow. Mode A gets an inner table whose first row is the title button spanning the
	 * arrow row's three columns, with the logo button beside it. The scroll receives its label,
	 * arrows, loading text and item size through setResource.
	 */
	private void createScrollView(String floatview_mode, String mode, Button conroleButton, LinearLayout pt, 
										LinearLayout parent, ScrollView sv, LinearLayout directparent, ArrowHorizontalScroll scroll) {
		//Header Title
		TextView tvLabel = new TextView(mActivity);
		tvLabel.setBackgroundColor(Color.TRANSPARENT);
		// Label colour follows the skin's button text colour so it matches the title button.
		tvLabel.setTextColor(floatViewColorMap.get("floatview_color_button_txt"));
		

		//Ranking0 Table
		TableLayout tbl_layout_float_content0 = new TableLayout(mActivity);
		
		//Ranking1 Table
		TableLayout tbl_layout_float_content1 = new TableLayout(mActivity);
		
		//Ranking1 ScrollView
		final ArrowHorizontalScroll hScrollView = scroll;

		
		//Arrow
		GradientDrawable bgControleLineGradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[] { 
						floatViewColorMap.get("floatview_color_bg_contr_grd_1"), 
						floatViewColorMap.get("floatview_color_bg_contr_grd_2"), 
						floatViewColorMap.get("floatview_color_bg_contr_grd_3") 
						});
		// Triangle bitmaps of size 20, coloured from the skin's left and right arrow entries.
		final Bitmap b_arrow_left = ImageUtils.createTriangle(20, "left", floatViewColorMap.get("floatview_color_left_arrow"));
		final Bitmap b_arrow_right = ImageUtils.createTriangle(20, "right", floatViewColorMap.get("floatview_color_right_arrow"));

		
		ImageView rarrow = new ImageView(mActivity);
		rarrow.setImageBitmap(b_arrow_right);
		// Clicks and long presses both move the scroll to an edge; returning false leaves the long
		// press unconsumed.
		rarrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				hScrollView.goToRightEdge();
			}
		});
		rarrow.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				hScrollView.goToRightEdge();
				return false;
			}
		});
		
		
		ImageView larrow = new ImageView(mActivity);
		larrow.setImageBitmap(b_arrow_left);
		larrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				hScrollView.goToLeftEdge();
			}
		});
		larrow.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				hScrollView.goToLeftEdge();
				return false;
			}
		});

		// Stacked strips get the fixed BOX_LONG_SIZE height and a title row; HotApps shows as
		// "HotApps Ranking", Random gets no title, other names appear as given.
		if(!floatview_mode.equals("A")){
			hScrollView.setLayoutParams(new LinearLayout.LayoutParams(FP,BOX_LONG_SIZE));
			
			//Header Title Row
			TableRow row_float_content0 = new TableRow(mActivity);
			if(mode.equals("Random")){
				tvLabel.setText("");
			}
			else if(mode.equals("HotApps")){
				tvLabel.setText("HotApps Ranking");
			}
			else{
				tvLabel.setText(mode);
			}
			tvLabel.setTextSize(16);
			tvLabel.setPadding(20, 2, 2, 2);
			tvLabel.setGravity(Gravity.CENTER);
			row_float_content0.addView(tvLabel);
			tbl_layout_float_content0.addView(row_float_content0, new TableLayout.LayoutParams(FP,WC));
			pt.addView(tbl_layout_float_content0, new LinearLayout.LayoutParams(FP, WC));
		}
		else{
			// Mode A strip height follows the screen, e.g. 120 on a 720 px wide display.
			hScrollView.setLayoutParams(new LinearLayout.LayoutParams(FP,BOX_SIZE));
		}

		// Placeholder text handed to the scroll through setResource.
		TextView tvLoading = new TextView(mActivity);
		tvLoading.setBackgroundColor(Color.TRANSPARENT);
		tvLoading.setText("Now Loading..");
		tvLoading.setTextSize(12);

		if(floatview_mode.equals("A")){
			// Item size for mode A is BOX_SIZE less a sixth with integer division, e.g. 120 - 120
			// / 6 = 100; stacked modes pass a fixed 105.
			hScrollView.setResource(floatview_mode, mode, mActivity, conroleButton, tvLabel, larrow, rarrow, tvLoading, BOX_SIZE - (BOX_SIZE / 6));
		}
		else{
			hScrollView.setResource(floatview_mode, mode, mActivity, conroleButton, tvLabel, larrow, rarrow, tvLoading, 105);
		}
		
		TableRow row_float_content1 = new TableRow(mActivity);
		
		// Arrow row: the scroll sits between the two arrows, each cell vertically centred.
		if(!floatview_mode.equals("A")){
			row_float_content1.addView(larrow,new TableRow.LayoutParams(FP,FP));
			row_float_content1.addView(hScrollView,new TableRow.LayoutParams(FP,WC));
			row_float_content1.addView(rarrow, new TableRow.LayoutParams(FP,FP));
			
			// Params are read back after addView so gravity can be set on the TableRow params that
			// addView installed.
			TableRow.LayoutParams params1_0 = (TableRow.LayoutParams)larrow.getLayoutParams();
			params1_0.gravity = Gravity.CENTER_VERTICAL;
			TableRow.LayoutParams params1_2 = (TableRow.LayoutParams)hScrollView.getLayoutParams();
			params1_2.gravity = Gravity.CENTER_VERTICAL;
			TableRow.LayoutParams params1_3 = (TableRow.LayoutParams)rarrow.getLayoutParams();
			params1_3.gravity = Gravity.CENTER_VERTICAL;
		}
		else{

			// Mode A nests the arrow row in an inner table whose header row carries the title
			// button on the control-line gradient.
			TableLayout tbl_layout_float_content_in = new TableLayout(mActivity);
			//Header Table
			TableRow row_float_content_in_header = new TableRow(mActivity);
			row_float_content_in_header.addView(conroleButton);
			row_float_content_in_header.setBackgroundDrawable(bgControleLineGradientDrawable);
			//Content Table
			TableRow row_float_content_in = new TableRow(mActivity);
			row_float_content_in.addView(larrow,new TableRow.LayoutParams(FP,FP));
			row_float_content_in.addView(hScrollView, new TableRow.LayoutParams(FP,WC));
			row_float_content_in.addView(rarrow, new TableRow.LayoutParams(FP,FP));
			//Inner(In) ====> Table
			tbl_layout_float_content_in.addView(row_float_content_in_header, new TableLayout.LayoutParams(FP,WC));
			tbl_layout_float_content_in.addView(row_float_content_in, new TableLayout.LayoutParams(FP,WC));
			// Column 1, holding the scroll, may shrink so the arrow columns keep their room.
			tbl_layout_float_content_in.setColumnShrinkable(1, true);
			// Title spans all three columns from column 0 with weight 1, so it stretches across
			// the strip above the arrows.
			TableRow.LayoutParams params0_0 = (TableRow.LayoutParams)conroleButton.getLayoutParams();
			params0_0.weight = 1;
			params0_0.span = 3;
			params0_0.column = 0;			
			params0_0.gravity = Gravity.LEFT;
			
			TableRow.LayoutParams params1_0 = (TableRow.LayoutParams)larrow.getLayoutParams();
			params1_0.gravity = Gravity.CENTER_VERTICAL;
			TableRow.LayoutParams params1_2 = (TableRow.LayoutParams)hScrollView.getLayoutParams();
			params1_2.gravity = Gravity.CENTER_VERTICAL;
			TableRow.LayoutParams params1_3 = (TableRow.LayoutParams)rarrow.getLayoutParams();
			params1_3.gravity = Gravity.CENTER_VERTICAL;
			
			// The inner table becomes the first cell of the outer row.
			row_float_content1.addView(tbl_layout_float_content_in, new TableRow.LayoutParams(FP,WC));
		}

		
		// Logo button goes at the right end of the same row, BOX_SIZE wide and BOX_SIZE + 8 tall,
		// e.g. 120 by 128; a view has one parent, and getView builds only one strip in mode A.
		if(floatview_mode.equals("A")){
			row_float_content1.addView(contentButton);
			TableRow.LayoutParams params1_4 = (TableRow.LayoutParams)contentButton.getLayoutParams();
			params1_4.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			params1_4.width = BOX_SIZE;
			params1_4.height = BOX_SIZE + 8;
			contentButton.setLayoutParams(params1_4);
			

		}
		

		
		// Both branches set up the outer table alike: column 0 stretches to fill width, column 1
		// may shrink.
		if(floatview_mode.equals("A")){
			//Ranking1 Table
			tbl_layout_float_content1.addView(row_float_content1, new TableLayout.LayoutParams(FP,WC));
			tbl_layout_float_content1.setColumnStretchable(0, true);
			tbl_layout_float_content1.setColumnShrinkable(1, true);
		}
		else{
		
			tbl_layout_float_content1.addView(row_float_content1, new TableLayout.LayoutParams(FP,WC));
			tbl_layout_float_content1.setColumnStretchable(0, true);
			tbl_layout_float_content1.setColumnShrinkable(1, true);
		}

		//Ranking1 Table
		pt.addView(tbl_layout_float_content1, new LinearLayout.LayoutParams(FP, WC));

		// pt now holds the title and strip tables; getView adds pt to svLinearLayout after this
		// returns.
		pt.setPadding(0, 0, 0, 0);

	}
}
