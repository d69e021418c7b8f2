package cn.garvitix.wanxue;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets TabHost and its TabSpec run their own code: Robolectric's own shadows of them lay the tab
 * indicators over the whole tab host and leave the tab widget empty, so the main screen would show
 * one indicator and the app's tab highlighting would see no tabs. Registered for every run in robolectric.properties.
 */
public class RealTabHost {
	/**
	 * Declares no methods, so TabHost's own code runs in place of Robolectric's shadow; TabSpec
	 * below works the same way.
	 */
	@Implements(TabHost.class)
	public static class Host extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
