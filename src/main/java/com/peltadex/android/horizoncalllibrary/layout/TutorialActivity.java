package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * Coach marks over the main screen, shown once after registration: the marks appear one at a time,
 * a tap moves to the next, and a tap on the last closes the tutorial.
 */
public class TutorialActivity extends BaseActivity implements View.OnClickListener {

	{
		activityCode = "M1";
	}

	protected static final int[] marks = { ViewIds.coachMark1, ViewIds.coachMark2, ViewIds.coachMark3,
			ViewIds.coachMark4, ViewIds.coachMark5 };
	protected int step = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.coach_marks);
		for (int i = 0; i < marks.length; i++) {
			View mark = findViewById(marks[i]);
			mark.setOnClickListener(this);
			mark.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		findViewById(marks[step]).setVisibility(View.GONE);
		step++;
		if (step < marks.length) {
			findViewById(marks[step]).setVisibility(View.VISIBLE);
		} else {
			finish();
		}
	}
}
