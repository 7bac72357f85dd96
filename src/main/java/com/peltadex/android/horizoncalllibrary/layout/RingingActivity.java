/*
 * Runs the incoming-call screen. onCreate shows the caller's name, with the dialled virtual number
 * added when the account has more than one virtual SIM prefix, plus the contact photo and a
 * blurred copy of it as the background. onResume wakes the screen over the lock screen, rings or
 * vibrates according to the ringer mode, and starts a CallCancelRunnable thread. Accepting (by
 * button, headset, media or call key) sends an accept over Session.callSignaling and opens
 * CallActivity. Rejecting sends busy and records a missed call. The MediaPlayer and Vibrator are
 * static; onPause, onStop and onDestroy all call stopRinging, so the ringing stops when the screen
 * leaves.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.protocol.UserAccount;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.CallLogEntry;
import com.peltadex.android.horizoncalllibrary.support.CallType;

import java.io.IOException;

public class RingingActivity extends BaseActivity {

	{
		activityCode = "K";
	}
	
	protected ImageView imageViewContact;
	protected ImageView imageViewContactBackground;
	protected ImageView imageViewContactBackgroundOverlay;
	
	protected TextView textViewPhoneNumber;
	protected Button buttonAccept;
	protected Button buttonReject;

	protected static Bitmap defaultAvatar;
	protected String textCallerReached;

	public static Vibrator vibrator;
	/**
	 * Starts at once, vibrates for 1000 ms, pauses for 1000 ms; with repeat index 0 it loops until
	 * vibrator.cancel().
	 */
	public static long[] vibratePattern = { 0L, 1000L, 1000L };

	/**
	 * Static, so stopRinging must null it after release so that no later call touches a released
	 * player.
	 */
	protected static MediaPlayer mediaPlayer = null;

	protected AudioManager audioManager;

	final static String TAG = RingingActivity.class.getName();

	protected String phoneNumber;

	public void AcceptCallButton(View view) {
		acceptCall();
	}

	public void RejectCall(View view) {
		// The rejected flag is set before busy is sent; a busy failure is only logged, and the
		// missed call is still recorded and the screen still closes.
		Session.callRejected = true;
		try {
			Session.callSignaling.sendBusy();
		} catch (IOException e) {
			Session.logError(TAG, "Exception sending busy signal", e);
		}
		
		// A missed call is recorded only when the routing state has a non-blank display number
		// that is not a special number.
		if(CallRouter.routingState != null && StringUtils.isNotBlank(CallRouter.routingState.getDisplayNumber()))
			if(!Session.isSpecialNumber(CallRouter.routingState.getDisplayNumber()))
				Session.saveRecentCall(new CallLogEntry(CallType.MISSED, CallRouter.routingState.getDisplayNumber(), 0, 0, 0));
		
		stopRinging();
		finish();
	}

	private void stopRinging()
	{
		// stop is skipped when the player is not playing, and release runs even if isPlaying or
		// stop throws; a second call finds null and does nothing.
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
			} catch (IllegalStateException e) {
				Session.logError(TAG, "MediaPlayer not initialized when calling stop", e);
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (vibrator != null)
			vibrator.cancel();
	}

	protected void playRingtone() {
		try {

			String ringtoneName = "ringing1";
			
			try
			{
				// An empty ringtone resource, or a failed lookup, falls back to "ringing1" in the
				// app's raw resources.
				ringtoneName = getResources().getString(StringResourceIds.Preference_Ringtone);
				
				if(StringUtils.isEmpty(ringtoneName))
					ringtoneName = "ringing1";
			}
			catch (Exception e)
			{
				ringtoneName = "ringing1";
			}
			
			Uri alert = Uri.parse("android.resource://"
					+ Session.packageName + "/raw/" + ringtoneName);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mediaPlayer.setDataSource(this, alert);
			// prepare is synchronous and must finish before start; any failure is logged and the
			// phone stays silent, though onResume still starts the vibration.
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			Session.logError(TAG, "PlayRingtone Exception", e);
		} catch (SecurityException e) {
			Session.logError(TAG, "PlayRingtone Exception", e);
		} catch (IllegalStateException e) {
			Session.logError(TAG, "PlayRingtone Exception", e);
		} catch (IOException e) {
			Session.logError(TAG, "PlayRingtone Exception", e);
		}
	}

	protected void listenForCancel() {
		try {
			// Each call starts a new thread, and onResume calls this on every resume.
			new Thread(new CallCancelRunnable(this)).start();
			
		} catch (Exception e) {
			Session.logError(TAG, "ReceiveCancel", e);
		}
	}

	public void acceptCall() {

		Session.setNotificationsEnabled(true);
		Session.callRejected = false;
		Intent intent = new Intent(this, CallActivity.class);

		intent.putExtra("PhoneNumber", phoneNumber);

		// Cleared before CallActivity starts, so that activity sees an incoming call rather than a
		// new one.
		CallActivity.createCall = false;

		// Ringing stops before accept is sent. If sending fails, CallActivity is not started and a
		// missed call is recorded instead; the screen closes either way through finally.
		stopRinging();

		try {
			Session.callSignaling.sendAccept();
			startActivity(intent);

		} catch (IOException e) {
			if(CallRouter.routingState != null && StringUtils.isNotBlank(CallRouter.routingState.getDisplayNumber()))
				if(!Session.isSpecialNumber(CallRouter.routingState.getDisplayNumber()))
					Session.saveRecentCall(new CallLogEntry(CallType.MISSED, CallRouter.routingState.getDisplayNumber(), 0, 0, 0));
		} finally {
			finish();
		}
	}

	/**
	 * Records the missed call and silences the ringtone, but does not release the player; that
	 * happens in stopRinging when finish leads to onPause, onStop and onDestroy.
	 */
	public void endWithMissedCall() {
		if(CallRouter.routingState != null && StringUtils.isNotBlank(CallRouter.routingState.getDisplayNumber()))
			if(!Session.isSpecialNumber(CallRouter.routingState.getDisplayNumber()))
				Session.saveRecentCall(new CallLogEntry(CallType.MISSED,
						CallRouter.routingState.getDisplayNumber(), 0, 0, 0));
		
		try {
			if ((mediaPlayer != null) && (mediaPlayer.isPlaying()))
				mediaPlayer.stop();
		} catch (IllegalStateException e) {
			Session.logError( TAG,
					"MediaPlayer not initialized when calling stop", e);
		}

		if (vibrator != null)
			vibrator.cancel();

		finish();
	}

	@Override
	public void onBackPressed()
	{
		// ignore pressing back while ringing
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Session.logDebug(RingingActivity.TAG, "Creating RingingActivity...");
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.ringing);

		this.imageViewContact = ((ImageView) findViewById(ViewIds.imageViewContact));
		this.imageViewContactBackground = ((ImageView) findViewById(ViewIds.imageViewContactBackground));
		this.imageViewContactBackgroundOverlay = ((ImageView) findViewById(ViewIds.imageViewContactBackgroundOverlay));
		
		this.textViewPhoneNumber = ((TextView) findViewById(ViewIds.textViewPhoneNumber));
		this.buttonAccept = ((Button) findViewById(ViewIds.buttonAccept));
		this.buttonReject = ((Button) findViewById(ViewIds.buttonReject));

		this.textCallerReached = getResources().getString(StringResourceIds.Text_Caller_Reached);

		// Decoded and cropped to a circle once, then shared by later instances through the static
		// field.
		if(defaultAvatar == null)
			defaultAvatar = Session.toCircleBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.default_avatar));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.phoneNumber = extras.getString("PhoneNumber");

			// getDouble returns 0.0 when the intent has no "Credit" extra.
			Session.credit = extras.getDouble("Credit");
			
			int virtualNumberPrefixCount = UserAccount.getVirtualSimPrefixCount();
			
			long virtualNumberValue = CallRouter.routingState.numberDialled;
			
			String extraDescription = "";
			
			// For example, a dialled virtual number of 15551234 adds a new line, the
			// caller-reached text, another new line, and the contact name or number for 15551234.
			if(virtualNumberValue > 0 && virtualNumberPrefixCount > 1)
				extraDescription = "\n" + textCallerReached + "\n" + Session.getContactName(String.valueOf(virtualNumberValue), false);
			
			this.textViewPhoneNumber.setText(Session.getContactName(Session.getContactName(this.phoneNumber, false) + extraDescription, false));
			
			// load profile pic and blurred version of it for background
			long contactId = Session.getContactIdByNumber(phoneNumber);
			// Photos are loaded only for a known contact; otherwise the image views keep whatever
			// the layout set.
			if(contactId > 0)
			{
				long phoneNumberValue = 0;
				
				if(StringUtils.isNotEmpty(this.phoneNumber))
				{
					try
					{
						// A normalized number that is not numeric gives 0 for the profile-picture
						// lookup.
						phoneNumberValue = Long.parseLong(Session.normalizePhoneNumber(this.phoneNumber));
					}
					catch (Exception e)
					{
						phoneNumberValue = 0;
					}
				}
								
				// The app's profile picture is tried first, then the contact's photo, then the
				// default avatar; the blurred background is set only when a real photo was found.
				Bitmap img = Session.loadProfilePicture(this, phoneNumberValue);
				
				if(img == null)
					img = Session.loadContactPhotoDefault(this, contactId, true, false);				
				
				if(img == null)
					this.imageViewContact.setImageBitmap(defaultAvatar);
				else
				{
					this.imageViewContact.setImageBitmap(img);
					this.imageViewContactBackground.setImageBitmap(Session.blurBitmap(this, img));
				}
			}
			Session.logDebug(RingingActivity.TAG, "RingingActivity created");
		}
	}

	@Override
	protected void onDestroy() {
		stopRinging();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The three answer keys return true to consume the event; every other key goes to the
		// default handling.
		switch (keyCode) {
		// answer with the headset, media or call key
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_CALL:
			acceptCall();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		Session.logDebug(TAG, "Pausing RingingActivity...");
		stopRinging();
		super.onPause();
		Session.logDebug(TAG, "RingingActivity paused");
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Turns the screen on, keeps it on and shows the screen over the keyguard, so the call
			// can be answered on a locked phone.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

			// "vibrator" and "audio" are the string values of Context.VIBRATOR_SERVICE and
			// Context.AUDIO_SERVICE.
			vibrator = (Vibrator) getSystemService("vibrator");

			audioManager = ((AudioManager) Session.getContext()
					.getSystemService("audio"));

			audioManager.setMode(AudioManager.MODE_RINGTONE);
			Session.enableBluetoothSco(audioManager);
			int ringerAudioMode = audioManager.getRingerMode();
			// 2 is AudioManager.RINGER_MODE_NORMAL (ring and vibrate) and 1 is
			// RINGER_MODE_VIBRATE; silent mode (0) does neither, though the cancel listener still
			// starts.
			if (ringerAudioMode == 2) {
				playRingtone();
				vibrator.vibrate(vibratePattern, 0);
			} else if (ringerAudioMode == 1) {
				vibrator.vibrate(vibratePattern, 0);
			}
			
			listenForCancel();
		} catch (Exception e) {
			// Any failure here is logged and the remaining steps are skipped, yet the resumed
			// message is still logged.
			Session.logError(TAG, "Resume Ringing Exception", e);
		}
		Session.logDebug(TAG, "RingingActivity resumed");
	}

	@Override
	protected void onStop() {
		stopRinging();
		super.onStop();
	}
}
