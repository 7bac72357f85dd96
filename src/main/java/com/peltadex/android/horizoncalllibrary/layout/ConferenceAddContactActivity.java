package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adds a phone contact to the conference of the current call: the contacts app picks a phone
 * number, which is invited like an app user (ConferenceInviteTask). The extra "ExtraIsLineCall"
 * says whether the call is a line call.
 */
public class ConferenceAddContactActivity extends BaseActivity
{
	private static final int PICK_CONTACT = 1;
	private static final String TAG = ConferenceAddContactActivity.class.getName();
	protected boolean isLineCall;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isLineCall = getIntent().getBooleanExtra("ExtraIsLineCall", false);
		if (savedInstanceState == null)
		{
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null)
		{
			String number = readNumber(data.getData());
			// A national number gets the country code; the "00" goes.
			String digits = Session.toUserextNumber(CallRouter.routingState.normalizeNumber(number));
			try
			{
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(new ConferenceInviteTask(this, Long.parseLong(digits), isLineCall));
				executor.shutdown();
			}
			catch (NumberFormatException e)
			{
				Session.logError(TAG, "The picked contact has no usable number", e);
			}
		}
		finish();
	}

	private String readNumber(Uri uri)
	{
		Cursor cursor = getContentResolver().query(uri, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		try
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}
}
