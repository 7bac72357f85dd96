/*
 * Looks up the four quick option buttons in a root view and switches each one's visibility, either
 * singly or all at once through setOptionsVisible. Hidden buttons are set to GONE rather than
 * INVISIBLE, so the remaining buttons close up in their row. Callers reach the buttons through the
 * getters to attach their own click handlers.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * A holder for the four option buttons.
 * Constructor gets activity context, view root and the linear
 * layout container for the buttons.
 */
public class OptionButtonsHolder
{
	protected LinearLayout optionsContainer;
	protected int state = 0;

	protected Button quickMessageButton;
	protected Button voicemailButton;
	protected Button cameraButton;
	protected Button videoButton;

	public OptionButtonsHolder(Activity activity, View rootView, LinearLayout optionButtonContainer)
	{
		optionsContainer = optionButtonContainer;

		// All four buttons are looked up in rootView rather than in optionButtonContainer, so
		// rootView must contain every id. A missing id leaves that field null, and its setter then
		// fails.
		quickMessageButton = (Button)rootView.findViewById(ViewIds.buttonOptionQuickMessage);
		voicemailButton = (Button)rootView.findViewById(ViewIds.buttonOptionQuickVoicemail);
		cameraButton = (Button)rootView.findViewById(ViewIds.buttonOptionQuickCamera);
		videoButton = (Button)rootView.findViewById(ViewIds.buttonOptionQuickVideo);

		setState(0);
	}

	public Button getQuickMessageButton()
	{
		return quickMessageButton;
	}

	/**
	 * Stores the value as given, with no range check; the constructor starts it at 0.
	 */
	protected void setState(int newState)
	{
		state = newState;
	}

	protected void setViewVisible(View button, boolean isVisible)
	{

	    if (isVisible == true)
	    {
	    	button.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	button.setVisibility(View.GONE);
	    }
	}

	public void setQuickMessageVisible(boolean isVisible)
	{
		setViewVisible(quickMessageButton, isVisible);
	}
	
	/**
	 * Applies all four flags in one call. Example: (true, false, false, true) shows only the quick
	 * message and video buttons.
	 */
	public void setOptionsVisible(boolean quickMessageVisible, boolean voicemailVisible, boolean cameraVisible, boolean videoVisible)
	{
		setQuickMessageVisible(quickMessageVisible);
		setVoicemailVisible(voicemailVisible);
		setCameraVisible(cameraVisible);
		setVideoVisible(videoVisible);
	}

	public Button getVoicemailButton()
	{
		return voicemailButton;
	}
	
	public void setVoicemailVisible(boolean isVisible)
	{
		setViewVisible(voicemailButton, isVisible);
	}
	
	public Button getCameraButton()
	{
		return cameraButton;
	}

	public void setCameraVisible(boolean isVisible)
	{
		setViewVisible(cameraButton, isVisible);
	}
	
	public Button getVideoButton()
	{
		return videoButton;
	}
	
	public void setVideoVisible(boolean isVisible)
	{
		setViewVisible(videoButton, isVisible);
	}

}
