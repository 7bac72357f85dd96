package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AnimRes;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * The daily gift pop-up: a present that opens; Open goes to the gift centre, Close dismisses it.
 */
public class AdvertPopupActivity extends BaseActivity
{
	{
		activityCode = "C3";
	}

	/** Opens the gift centre and closes the pop-up. */
	void openGifts()
	{
		MainActivity.openGiftCentre(this);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.advert_popup);

		ImageView presentTop = (ImageView) findViewById(ViewIds.imageViewPresentTop);
		presentTop.startAnimation(AnimationUtils.loadAnimation(this, AnimRes.open_gift));
		presentTop.setOnClickListener(new AdvertPopupClickListener(this, true));
		((TextView) findViewById(ViewIds.textViewOpen)).setOnClickListener(new AdvertPopupClickListener(this, true));
		((TextView) findViewById(ViewIds.textViewClose)).setOnClickListener(new AdvertPopupClickListener(this, false));
	}
}
