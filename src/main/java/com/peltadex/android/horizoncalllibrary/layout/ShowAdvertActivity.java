package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.dialog.ProximityPlaybackDialog;

import java.util.regex.Matcher;

/**
 * A picture advert full screen. The close button counts down first; after that a tap on the
 * picture opens the advert's link. Opened from the advert list before a call (EXTRA_FROM_LIST),
 * closing it once the countdown is over starts the call sponsored by the advert.
 */
public class ShowAdvertActivity extends BaseActivity
{
	{
		activityCode = "C2";
	}

	public static final String EXTRA_TOTAL_BALANCE = "EXTRA_TOTAL_BALANCE";
	public static final String EXTRA_CURRENT_BALANCE = "EXTRA_CURRENT_BALANCE";
	public static final String EXTRA_EXPIRATION_DATE = "EXTRA_EXPIRATION_DATE";
	public static final String EXTRA_LARGE_IMAGE = "EXTRA_LARGE_IMAGE";
	public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";
	public static final String EXTRA_ADVERT_ID = "EXTRA_ADVERT_ID";
	public static final String EXTRA_FROM_LIST = "EXTRA_FROM_LIST";

	static final String TAG = ShowAdvertActivity.class.getName();

	/** Seconds the advert is shown before it can be clicked or closed into the call. */
	private static final int COUNTDOWN_SECONDS = 5;

	boolean clickEnabled;
	long advertId;
	String advertUrl;
	protected int messageId;
	protected boolean fromList;

	/** The first web link in the advert's text, or "" when it has none. */
	static String findAdvertUrl(int messageId)
	{
		String text = null;
		Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase()
				.rawQuery("SELECT Message FROM Messages WHERE _id=?", new String[] { String.valueOf(messageId) });
		try
		{
			text = cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
		if (text == null)
		{
			return "";
		}
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		return matcher.find() ? matcher.group() : "";
	}

	/** Opens the advert's link in the browser; an advert without a link opens nothing. */
	void openAdvert(long advertId, String advertUrl)
	{
		if (advertUrl == null || advertUrl.length() == 0)
		{
			return;
		}
		String url = advertUrl.contains("://") ? advertUrl : "http://" + advertUrl;
		Session.logDebug(TAG, "Opening advert " + advertId + ": " + url);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Shows the seconds left on the button, one fade a second (ShowAdvertAnimationListener calls
	 * back with one less). At 0 the advert counts as seen: a tap opens it, and the button closes.
	 */
	void startCountdown(Button button, int remaining)
	{
		if (remaining <= 0)
		{
			clickEnabled = true;
			button.setText(android.R.string.ok);
			button.setEnabled(true);
			return;
		}
		button.setText(String.valueOf(remaining));
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.3f);
		fade.setDuration(1000);
		fade.setAnimationListener(new ShowAdvertAnimationListener(this, button, remaining));
		button.startAnimation(fade);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.show_advert_fullscreen);

		Intent intent = getIntent();
		messageId = intent.getIntExtra(EXTRA_MESSAGE_ID, 0);
		advertId = intent.getLongExtra(EXTRA_ADVERT_ID, 0);
		fromList = intent.getBooleanExtra(EXTRA_FROM_LIST, false);
		advertUrl = findAdvertUrl(messageId);

		ImageView image = (ImageView) findViewById(ViewIds.imageViewAdvert);
		String largeImage = intent.getStringExtra(EXTRA_LARGE_IMAGE);
		if (largeImage != null)
		{
			image.setImageBitmap(BitmapFactory.decodeFile(largeImage));
		}
		image.setOnClickListener(new ShowAdvertCloseListener(this));

		// Credit left of the total, in units, and the last day it can be used.
		int total = intent.getIntExtra(EXTRA_TOTAL_BALANCE, 0);
		int current = intent.getIntExtra(EXTRA_CURRENT_BALANCE, 0);
		((TextView) findViewById(ViewIds.textViewUnitsValue)).setText(current / 100f + "/" + total / 100f);
		String expiration = intent.getStringExtra(EXTRA_EXPIRATION_DATE);
		((TextView) findViewById(ViewIds.textViewExpirationDate)).setText(expiration == null ? "" : expiration.split(" ")[0]);

		Button closeButton = (Button) findViewById(ViewIds.buttonStop);
		closeButton.setOnClickListener(new ShowAdvertFinishListener(this));
		if (fromList)
		{
			// Before a sponsored call the advert cannot be closed until the countdown is over.
			closeButton.setEnabled(false);
		}
		startCountdown(closeButton, COUNTDOWN_SECONDS);
	}

	@Override
	public void finish()
	{
		super.finish();
		if (fromList && clickEnabled)
		{
			fromList = false;
			ProximityPlaybackDialog.startCall(this, messageId, advertId);
		}
	}
}
