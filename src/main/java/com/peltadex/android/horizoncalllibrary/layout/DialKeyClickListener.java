package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A dialpad key: plays the key's DTMF sound and types its character into the contact filter.
 * The KeyXClickListener classes fix the key.
 */
abstract class DialKeyClickListener implements View.OnClickListener
{
	final DialpadFragment fragment;
	final char key;

	DialKeyClickListener(DialpadFragment fragment, char key)
	{
		this.fragment = fragment;
		this.key = key;
	}

	@Override
	public void onClick(View v)
	{
		int[] digitSounds = { MainActivity.dtmf0SoundId, MainActivity.dtmf1SoundId, MainActivity.dtmf2SoundId, MainActivity.dtmf3SoundId,
				MainActivity.dtmf4SoundId, MainActivity.dtmf5SoundId, MainActivity.dtmf6SoundId, MainActivity.dtmf7SoundId,
				MainActivity.dtmf8SoundId, MainActivity.dtmf9SoundId };
		if (key == '*')
		{
			MainActivity.playSound(MainActivity.dtmf10SoundId);
		}
		else if (key == '#')
		{
			MainActivity.playSound(MainActivity.dtmf11SoundId);
		}
		else
		{
			MainActivity.playSound(digitSounds[key - '0']);
		}
		fragment.onKeyPressed(key);
	}
}
