package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A key of the in-call keypad: plays the key's DTMF sound and dials its character, which sends it
 * to the far end (CallActivity.dialChar). The DigitN, Asterisk and Hash listeners fix the key.
 */
abstract class InCallKeyClickListener implements View.OnClickListener
{
	final CallActivity activity;
	final char key;

	InCallKeyClickListener(CallActivity activity, char key)
	{
		this.activity = activity;
		this.key = key;
	}

	@Override
	public void onClick(View v)
	{
		// The sounds are loaded in onResume, after the listeners are made, so they are looked up
		// at the click.
		int[] digitSounds = { activity.dtmf0SoundId, activity.dtmf1SoundId, activity.dtmf2SoundId, activity.dtmf3SoundId,
				activity.dtmf4SoundId, activity.dtmf5SoundId, activity.dtmf6SoundId, activity.dtmf7SoundId,
				activity.dtmf8SoundId, activity.dtmf9SoundId };
		if (key == '*')
		{
			activity.playTone(activity.dtmf10SoundId);
		}
		else if (key == '#')
		{
			activity.playTone(activity.dtmf11SoundId);
		}
		else
		{
			activity.playTone(digitSounds[key - '0']);
		}
		activity.dialChar(key);
	}
}
