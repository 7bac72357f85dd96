package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;

/**
 * Base of the app's fragments. Each subclass sets fragmentId, the code of its screen, in a static
 * initializer.
 */
public abstract class BaseFragment extends Fragment
{
	protected static String fragmentId;
}
