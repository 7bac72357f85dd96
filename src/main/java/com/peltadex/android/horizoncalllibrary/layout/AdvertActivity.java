package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.dialog.ProximityPlaybackDialog;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayParams;

import java.util.Calendar;

/**
 * Offers the adverts that can sponsor the call to PhoneNumber. Hearing an advert (or viewing a
 * picture advert) to the end starts the call on the advert's credit; Skip calls on the user's own
 * credit. With no credit of its own, the top advert opens at once.
 */
public class AdvertActivity extends BaseActivity
{
	{
		activityCode = "C1";
	}

	static final String logTag = AdvertActivity.class.getName();

	/** Rows are the adverts' messages joined with their Adverts rows, so the row id is the message's. */
	private static final String ADVERTS_QUERY = "SELECT Messages.*, Adverts.fMessageID, Adverts.AdvertID, Adverts.Duration,"
			+ " Adverts.TotalBalance, Adverts.CurrentBalance, Adverts.AdvertBanner, Adverts.ExpirationDate,"
			+ " Adverts.LargeAdvertImage FROM Messages, Adverts WHERE Adverts.fMessageID=Messages._id";

	static ListView advertList;
	/** One-shot: set when the screen opens, taken by the first row drawn. */
	private static boolean openFirstAdvert;
	/** The advert playing in its row, started from the row's header. */
	static AdvertPlaybackTask rowPlayback;

	protected String phoneNumber;
	protected boolean allowTransmutation;
	protected boolean byExpiry;
	protected AdvertAdapter adapter;

	/**
	 * The stored adverts, active ones (credit left, not expired) or all; ordered by credit left or by
	 * expiry date.
	 */
	static Cursor queryAdverts(boolean activeOnly, boolean byExpiry)
	{
		String sql = ADVERTS_QUERY + (activeOnly ? " AND Adverts.CurrentBalance>0 AND Adverts.ExpirationDate>?" : "")
				+ (byExpiry ? " ORDER BY Adverts.ExpirationDate, Adverts._id" : " ORDER BY Adverts.CurrentBalance DESC, Adverts._id");
		String[] args = activeOnly ? new String[] { DateFormatter.format(Calendar.getInstance()) } : null;
		return DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, args);
	}

	static boolean shouldOpenFirstAdvert()
	{
		boolean open = openFirstAdvert;
		openFirstAdvert = false;
		return open;
	}

	/**
	 * Plays the advert's sound in a dialog. Heard to 90%, or for its whole duration, it starts the
	 * call to the number this screen was opened for, sponsored by the advert (ProximityPlaybackDialog).
	 */
	static void showAdvert(AdvertActivity activity, int id, long advertId, int direction, boolean isNew, int status,
			String reference, String reference2, String message, int duration, int totalBalance, int currentBalance,
			String banner, String expirationDate)
	{
		// Playback type 2: the reference is a full path.
		new ProximityPlaybackDialog(activity, id, advertId, 2, isNew, status, reference2, message, duration, reference,
				totalBalance, currentBalance, banner, expirationDate).show();
	}

	/** A picture advert is shown full screen; closing it after the countdown starts the sponsored call. */
	static void showLargeAdvert(AdvertActivity activity, int id, long advertId, int totalBalance, int currentBalance,
			String largeImage, String expirationDate)
	{
		Intent intent = new Intent(activity, ShowAdvertActivity.class);
		intent.putExtra(ShowAdvertActivity.EXTRA_TOTAL_BALANCE, totalBalance);
		intent.putExtra(ShowAdvertActivity.EXTRA_CURRENT_BALANCE, currentBalance);
		intent.putExtra(ShowAdvertActivity.EXTRA_EXPIRATION_DATE, expirationDate);
		intent.putExtra(ShowAdvertActivity.EXTRA_LARGE_IMAGE, largeImage);
		intent.putExtra(ShowAdvertActivity.EXTRA_MESSAGE_ID, id);
		intent.putExtra(ShowAdvertActivity.EXTRA_ADVERT_ID, advertId);
		intent.putExtra(ShowAdvertActivity.EXTRA_FROM_LIST, true);
		activity.startActivity(intent);
	}

	/** Plays the advert in its row, or stops the one playing there. */
	static void playInRow(AdvertActivity activity, int id, int direction, boolean isNew, int status, String reference)
	{
		if (rowPlayback != null && rowPlayback.isPlaying())
		{
			rowPlayback.stop();
			return;
		}
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		rowPlayback = new AdvertPlaybackTask(id, direction, isNew, status, reference, audioManager.isSpeakerphoneOn());
		rowPlayback.executeTask(new VoicemailPlayParams[0]);
	}

	static void stopRowPlayback()
	{
		if (rowPlayback != null && rowPlayback.isPlaying())
		{
			rowPlayback.stop();
		}
	}

	/** 75 gives "01:15". */
	static String formatDuration(int seconds)
	{
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Calls on the user's own credit, without an advert. */
	void skipAdvert()
	{
		Intent intent = new Intent(this, CallActivity.class);
		intent.putExtra("PhoneNumber", phoneNumber);
		intent.putExtra("AllowTransmutation", allowTransmutation);
		CallActivity.createCall = true;
		startActivity(intent);
		finish();
	}

	void toggleSort()
	{
		byExpiry = !byExpiry;
		adapter.changeCursor(queryAdverts(true, byExpiry));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.adverts);

		phoneNumber = getIntent().getStringExtra("PhoneNumber");
		allowTransmutation = getIntent().getBooleanExtra("AllowTransmutation", true);
		// The sponsored call started after the advert dials this number.
		CallRouter.routingState.setDialledNumber(phoneNumber);
		openFirstAdvert = CallRouter.chargeCalculator.getBalance() <= 1e-08F;

		advertList = (ListView) findViewById(ViewIds.listViewAdverts);
		adapter = new AdvertAdapter(this, queryAdverts(true, byExpiry));
		advertList.setAdapter(adapter);

		((Button) findViewById(ViewIds.buttonSkip)).setOnClickListener(new AdvertSkipClickListener(this));
		((Button) findViewById(ViewIds.buttonSort)).setOnClickListener(new AdvertSortClickListener(this));
	}

	@Override
	protected void onDestroy()
	{
		stopRowPlayback();
		adapter.changeCursor(null);
		super.onDestroy();
	}
}
