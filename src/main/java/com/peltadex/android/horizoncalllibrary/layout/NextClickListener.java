package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class NextClickListener implements View.OnClickListener
{
	final CreateGroupActivity activity;
	
	NextClickListener(CreateGroupActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		// At least one member must be selected before the name dialog appears.
		if(CreateGroupActivity.selectedMembers.size() > 0)
		{
		    new CreateGroupDialog(activity, CreateGroupActivity.instance, 
				       CreateGroupActivity.groupNameLabel, CreateGroupActivity.enterGroupNameText).show2();
		    
		    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Forces the keyboard open so the name can be typed at once; CreateGroupDialog hides
			// it again.
			imm.toggleSoftInputFromWindow(CreateGroupActivity.dummyEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);		
		}
		else
		{
			MainActivity.showAlertDialog(CreateGroupActivity.instance, 
					CreateGroupActivity.errorText, 
					CreateGroupActivity.selectMembersText);
		}
	}
}
