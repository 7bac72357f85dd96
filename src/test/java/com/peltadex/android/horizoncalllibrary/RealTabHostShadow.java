package com.peltadex.android.horizoncalllibrary;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's real TabHost run in tests (named in robolectric.properties): Robolectric's own
 * TabHost shadow keeps tabs in a list and never adds their indicators to the TabWidget, which the
 * main screen (FragmentTabHost) looks up and clicks.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
