package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * The gift centre: the list of active adverts (ActivationType) on its own screen.
 */
public class GiftCentreActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.gift_centre);
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().add(ViewIds.fragment_content_top, new ActivationType()).commit();
		}
	}
}
