package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adds an app user, given by number, to the conference of the current call (ConferenceInviteTask).
 * The extra "ExtraIsLineCall" says whether the call is a line call.
 */
public class ConferenceAddUserActivity extends BaseActivity
{
	protected EditText numberEntry;
	protected boolean isLineCall;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.conference_add_user);
		isLineCall = getIntent().getBooleanExtra("ExtraIsLineCall", false);
		numberEntry = (EditText) findViewById(ViewIds.editTextNumber);
	}

	/** The add button: invites the number entered, then closes. A number that does not parse is refused. */
	public void AddUser(View view)
	{
		// A national number gets the country code; the "00" goes.
		String digits = Session.toUserextNumber(CallRouter.routingState.normalizeNumber(numberEntry.getText().toString()));
		try
		{
			long number = Long.parseLong(digits);
			ExecutorService inviteExecutor = Executors.newSingleThreadExecutor();
			inviteExecutor.execute(new ConferenceInviteTask(this, number, isLineCall));
			inviteExecutor.shutdown();
			finish();
		}
		catch (NumberFormatException e)
		{
			numberEntry.setError(getString(StringResourceIds.Text_Unknown_User));
		}
	}

	public void Cancel(View view)
	{
		finish();
	}
}
