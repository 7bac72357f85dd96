/*
 * Checks that the activity has a usable selected number, then anchors a two-item popup to the
 * tapped button, and MediaPickListener receives the choice together with that number.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;

/**
 * The gallery button: offers to send a picture or a video from the gallery to the selected
 * number.
 */
class ViewClickListener implements View.OnClickListener
{
	final ContactHistoryActivity activity;

	ViewClickListener(ContactHistoryActivity activity, ContactHistoryActivity contactActivity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		String number = activity.getSelectedNumber();
		// An empty selection or an email address cannot take media, so the user is asked to pick a
		// number and no popup opens.
		if (StringUtils.isEmpty(number) || ContactHistoryActivity.isValidEmail(number))
		{
			MainActivity.showToast(activity, StringResourceIds.Text_Please_Select_A_Number);
			return;
		}
		ListPopupWindow popup = new ListPopupWindow(activity);
		// List position 0 is Picture and position 1 is Video.
		popup.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {
				activity.getString(StringResourceIds.Text_Picture), activity.getString(StringResourceIds.Text_Video) }));
		popup.setAnchorView(v);
		popup.setOnItemClickListener(new MediaPickListener(this, number));
		popup.show();
	}
}
