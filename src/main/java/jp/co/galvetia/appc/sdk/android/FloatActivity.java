/*
 * Tab activity holding a single tab, labelled "PR" with the system more-menu icon, whose content
 * is a FloatViewPager banner built by createTabContent. TAB and LABEL pair nine entries by index,
 * but only index 0 is used here, and tab changes are ignored.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.TabActivity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

/**
 * 【embedded タブで表示する場合に使用するクラス】
 * 
 * 下の方とかにポっと出てくる系で使う。
 * 
 */
public class FloatActivity extends TabActivity implements
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {
	TabHost tabHost;
	TabHost.TabSpec tab1;

	private static final String[] TAB = { "tab1", "tab2", "tab3", "tab4",
			"tab5", "tab6", "tab7", "tab8", "tab9" };
	private static final String[] LABEL = { "PR", "HotApps Ranking",
			"GameRanking", "StaffReview", "Close", "PrivacyPolicy", "Opt-out",
			"Agreement", "StaffDetail" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		tabHost.setBackgroundColor(Color.parseColor("#FFFFFF"));

		// Only the first tab is added, and its content is the banner pager from createTabContent.
		tab1 = tabHost.newTabSpec(TAB[0]);
		Drawable d1 = getResources().getDrawable(
				android.R.drawable.ic_menu_more);
		tab1.setIndicator(LABEL[0], d1);
		tab1.setContent(this);

		tabHost.addTab(tab1);

	}

	public void onTabChanged(String tabId) {

	}

	/**
	 * Each call builds a new pager, which also starts a new ad-list fetch.
	 */
	public View createTabContent(String tag) {
		return new FloatViewPager(this).getView();
	}

}
