package com.mc.xinweibao;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and never adds their indicator views to the
 * TabWidget, which MainTabActivity styles; this empty shadow lets the real TabHost run instead.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The same for the tab specs, so that their real indicators are made. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
