package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AnimRes;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailRecorder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Records a voice note in a small panel: recording starts once the panel has slid in (with
 * ARG_START_RECORDING), the time counts up, Send stops and sends it, Cancel drops it. On its own
 * (from the conversation list's quick menu) it goes to a contact picked next
 * (QuickContactChooserActivity); opened for the open conversation it goes to that conversation.
 */
public class QuickVoicemailActivity extends BaseActivity
{
	{
		activityCode = "V";
	}

	public static final String ARG_START_RECORDING = "ARG_START_RECORDING";
	static final String TAG = QuickVoicemailActivity.class.getName();

	/** Seconds recorded; -1 before the first tick, which shows 00:00. */
	static int elapsedSeconds = -1;
	static final Handler timerHandler = new VoicemailTimerHandler(Looper.getMainLooper());
	/** The screen whose time view the timer writes to. */
	static QuickVoicemailActivity timerHolder;

	VoicemailRecorder recorder;
	boolean standalone;
	/** The recording in progress, in the outgoing media folder. */
	String pendingFile = "";
	protected String voicemailFile;
	protected boolean startOnOpen;
	protected TextView timeView;
	private ScheduledExecutorService timer;

	/** Lets the user pick who gets the recording; QuickMessageSender then sends it. */
	static void sendRecordedFile(String path)
	{
		Intent intent = new Intent(Session.getContext(), QuickContactChooserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("voicemailFile", path);
		Session.getContext().startActivity(intent);
	}

	/** Sends the recording to number as a voice note. */
	void attachVoicemail(String number, String path)
	{
		Bundle extras = new Bundle();
		extras.putString("voicemailFile", path);
		new QuickMessageSender(extras, number, this).send();
	}

	TextView getTextView()
	{
		return timeView;
	}

	void startRecording()
	{
		if (recorder.isRecording() || timer != null)
		{
			return;
		}
		pendingFile = Constants.getMediaDirectory(true) + voicemailFile;
		recorder.executeTask((Object[]) new String[0]);
		elapsedSeconds = -1;
		timer = Executors.newSingleThreadScheduledExecutor();
		timer.scheduleAtFixedRate(new TimerStartRunnable(this), 0, 1, TimeUnit.SECONDS);
	}

	/** The panel has slid in. */
	void onAnimationFinished()
	{
		if (startOnOpen)
		{
			timerHandler.post(new RecordingStartRunnable(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.quick_voicemails);
		timerHolder = this;

		startOnOpen = getIntent().getBooleanExtra(ARG_START_RECORDING, false);
		// Opened for the open conversation (ARG_USEREXT, as for MessagesActivity) it sends there.
		standalone = !getIntent().hasExtra("ARG_USEREXT");
		// QuickMessageSender moves (rather than copies) files named QUICK_TEMP_.
		voicemailFile = "QUICK_TEMP_" + System.currentTimeMillis() + ".spx";
		recorder = new VoicemailRecorder(-1L, voicemailFile);

		timeView = (TextView) findViewById(ViewIds.textViewRecordingTime);
		timeView.setText(StringResources.VOICEMAIL_PREFIX + ": 00:00");
		((Button) findViewById(ViewIds.buttonSendVoicemail))
				.setOnClickListener(new StopRecordingClickListener(this, recorder, voicemailFile));
		((Button) findViewById(ViewIds.buttonCancelVoicemail)).setOnClickListener(new CancelRecordingClickListener(this));

		LinearLayout panel = (LinearLayout) findViewById(ViewIds.linearLayoutRecordVoicemail);
		Animation slideIn = AnimationUtils.loadAnimation(this, AnimRes.slide_in_up);
		slideIn.setAnimationListener(new QuickVoicemailAnimationListener(this));
		panel.startAnimation(slideIn);
	}

	@Override
	protected void onDestroy()
	{
		if (timer != null)
		{
			timer.shutdownNow();
			try
			{
				// a tick already running posts once more: it is removed below
				timer.awaitTermination(1, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		timerHandler.removeCallbacksAndMessages(null);
		// Leaving without Send or Cancel also ends the recording.
		recorder.stopRecording();
		if (timerHolder == this)
		{
			timerHolder = null;
		}
		super.onDestroy();
	}
}
