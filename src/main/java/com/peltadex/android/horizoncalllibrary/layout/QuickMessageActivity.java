package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * Types a quick message from the main screen (or text shared by another app, extra EXTRA_TEXT).
 * Sending closes the screen and lets the user choose who gets it in the contact chooser.
 */
public class QuickMessageActivity extends BaseActivity
{
	{
		activityCode = "Q1";
	}

	/** The text to send, kept by SendMessageClickListener for sendInBackground. */
	protected static String messageText = "";

	protected EditText messageInput;
	protected View panel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.quick_messages);

		panel = findViewById(ViewIds.linearLayoutEditQuickMessage);
		messageInput = (EditText) findViewById(ViewIds.editTextQuickMessage);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("EXTRA_TEXT") != null)
		{
			messageInput.setText(extras.getString("EXTRA_TEXT"));
			messageInput.setSelection(messageInput.getText().length());
		}

		((Button) findViewById(ViewIds.buttonCancelQuickMessage)).setOnClickListener(new HideKeyboardClickListener(this, this));
		((Button) findViewById(ViewIds.buttonSendQuickMessage)).setOnClickListener(new SendMessageClickListener(this, this));

		// The keyboard opens once the input is on screen.
		messageInput.post(new ShowKeyboardRunnable(this, this));
	}

	/** Fades the view out over duration ms, then takes it off the screen. */
	protected void hideWithAnimation(View view, long duration)
	{
		Animation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setDuration(duration);
		fade.setAnimationListener(new HideViewAnimationListener(this));
		view.startAnimation(fade);
	}

	/** Opens the contact chooser with the typed text; the message is sent to the contact picked there. */
	static void sendInBackground()
	{
		Intent intent = new Intent(Session.getContext(), QuickContactChooserActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("messageText", messageText);
		Session.getContext().startActivity(intent);
	}
}
