/*
 * Declares Robolectric shadows that carry @Implements but no shadow methods. When a test
 * configures them in place of the defaults, calls fall through to the framework's own TabHost,
 * TabSpec and TabActivity code.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Pass-through shadows: Robolectric's own TabHost shadows leave getTabWidget() null, so these
 * put the framework's real tab code back for FloatContents and FloatActivity.
 */
public class TabShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}
}
