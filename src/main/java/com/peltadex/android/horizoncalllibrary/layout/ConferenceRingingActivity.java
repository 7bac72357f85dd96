/*
 * Reads the two extras in onCreate and fills the caption and the inviter's contact name. onResume
 * wakes the screen, shows over the lock screen and starts the ringtone, the vibration or both,
 * depending on the ringer mode. onPause and both buttons stop them through stopRinging. Because
 * stopRinging nulls the player, the second call it gets (a button press followed by onPause) is
 * harmless.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.io.IOException;

/**
 * Offers to join a conference another user invited this one to (ClientJoinConference push). The
 * extras "ExtraConferenceNumber" (the conference number, dialable) and "ExtraInviterNumber" name
 * the conference and who invited. Accepting dials the conference number; declining just closes.
 * It rings like RingingActivity while shown.
 */
public class ConferenceRingingActivity extends BaseActivity
{
	private static final String TAG = ConferenceRingingActivity.class.getName();

	protected String conferenceNumber;
	protected String inviterNumber;
	/**
	 * Set by startRingtone even when its later setup throws, so stopRinging still releases it.
	 */
	protected MediaPlayer mediaPlayer;
	protected Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.conference_ringing);
		conferenceNumber = getIntent().getStringExtra("ExtraConferenceNumber");
		inviterNumber = getIntent().getStringExtra("ExtraInviterNumber");
		((TextView) findViewById(ViewIds.textViewCalling)).setText(getString(StringResourceIds.Text_Incoming_Conference_Call));
		((TextView) findViewById(ViewIds.textViewPhoneNumber)).setText(Session.getContactName(inviterNumber, false));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// In normal mode the phone rings and vibrates, in vibrate mode it only vibrates, and in
		// silent mode it does neither.
		int ringerMode = audioManager.getRingerMode();
		if (ringerMode == AudioManager.RINGER_MODE_NORMAL)
		{
			startRingtone();
		}
		if (ringerMode != AudioManager.RINGER_MODE_SILENT && vibrator != null)
		{
			// Repeat index 0 loops the pattern from its start until stopRinging cancels it.
			vibrator.vibrate(RingingActivity.vibratePattern, 0);
		}
	}

	@Override
	protected void onPause()
	{
		// Ringing stops whenever the screen leaves the foreground, not only on a button press.
		stopRinging();
		super.onPause();
	}

	/** The accept button: joins the conference by calling its number. */
	public void AcceptConference(View view)
	{
		// Stopping before startCall keeps the ringtone from sounding while the conference number
		// is dialled.
		stopRinging();
		MainActivity.startCall(this, conferenceNumber, false);
		finish();
	}

	/** The decline button. */
	public void RejectConference(View view)
	{
		stopRinging();
		finish();
	}

	private void startRingtone()
	{
		try
		{
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			// The ringtone is the app's raw resource ringing1, addressed through the package name.
			mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + Session.packageName + "/raw/ringing1"));
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
		catch (IOException e)
		{
			Session.logError(TAG, "Conference ringtone failed", e);
		}
		catch (RuntimeException e)
		{
			Session.logError(TAG, "Conference ringtone failed", e);
		}
	}

	private void stopRinging()
	{
		if (mediaPlayer != null)
		{
			try
			{
				// isPlaying throws IllegalStateException on a player in an error state; that is
				// caught below so that release still runs.
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.stop();
				}
			}
			catch (IllegalStateException e)
			{
				Session.logError(TAG, "Conference ringtone was not playing", e);
			}
			mediaPlayer.release();
			// Nulling lets the later call from onPause skip the already released player.
			mediaPlayer = null;
		}
		if (vibrator != null)
		{
			vibrator.cancel();
		}
	}
}
