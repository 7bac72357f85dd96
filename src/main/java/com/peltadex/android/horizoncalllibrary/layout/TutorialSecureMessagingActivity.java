package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * Coach mark explaining secure messaging, shown the first time a conversation is made secure. A
 * tap anywhere closes it.
 */
public class TutorialSecureMessagingActivity extends BaseActivity implements View.OnClickListener {

	{
		activityCode = "M2";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.coach_marks_secure_messaging);
		findViewById(ViewIds.coachMark1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
