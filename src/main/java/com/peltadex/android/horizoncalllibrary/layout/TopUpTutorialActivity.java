package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * Coach mark over the settings tab for users who must top up before using the app: it points at
 * the top-up row. A tap anywhere closes it; SettingsFragment shows it again at most every ten
 * seconds while the top-up is still owed.
 */
public class TopUpTutorialActivity extends BaseActivity implements View.OnClickListener {

	{
		activityCode = "M4";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.coach_marks_gift_centre);
		findViewById(ViewIds.topUpCoachMark).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
