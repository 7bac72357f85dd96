package com.peltadex.android.horizoncalllibrary;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the framework's real TabHost.TabSpec run in tests (see RealTabHostShadow). */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
