/*
 * Sets activity code "A1", shows the contact fragment layout, and stores this activity's
 * FragmentManager in a static field.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.FragmentManager;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.LayoutResources;

public class ContactsFragmentActivity extends BaseActivity
{
	private static final String logTag = ContactsFragmentActivity.class.getName();

	{
		activityCode = "A1";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(LayoutResources.contact_fragment_display);

        fragmentManager = getFragmentManager(); 
	}
	
	/**
	 * Static, so it holds the manager of the most recently created instance, and stays null until
	 * the first onCreate.
	 */
	protected static FragmentManager fragmentManager = null;
}
