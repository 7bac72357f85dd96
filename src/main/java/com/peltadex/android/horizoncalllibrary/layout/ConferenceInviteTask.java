package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.node.JoinConferenceNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

/**
 * Asks the node to bring a user into the conference of the current call: the node then offers
 * the user the conference with a ClientJoinConference push (ConferenceRingingActivity). The
 * request names the inviter (this account), the conference (the number being called when it is a
 * conference number, else 0) and the realtime data coefficient. A line call invites with
 * ClientJoinConferenceLine, any other with ClientJoinConferencePhone. Runs off the UI thread and
 * shows the outcome as a toast.
 */
class ConferenceInviteTask implements Runnable
{
	private final Activity activity;
	private final long number;
	private final boolean isLineCall;

	ConferenceInviteTask(Activity activity, long number, boolean isLineCall)
	{
		this.activity = activity;
		this.number = number;
		this.isLineCall = isLineCall;
	}

	@Override
	public void run()
	{
		String current = CallRouter.routingState.getPhoneNumber();
		long conferenceNumber = PhoneNumbers.isConferenceNumber(current) ? CallRouter.parsePhoneNumber(current) : 0;
		Instruction instruction = isLineCall ? Instruction.ClientJoinConferenceLine : Instruction.ClientJoinConferencePhone;
		ResponseStatus status = new JoinConferenceNodeRequest(SettingsStore.getLong(Setting.UserExt), conferenceNumber,
				CallRouter.chargeCalculator.getRealtimeDataCoef(), number, instruction).execute();
		final String text = (status == ResponseStatus.OK)
				? activity.getString(StringResourceIds.Text_Conference_Status_Adding)
				: status.getMessage(activity);
		activity.runOnUiThread(new ShowResult(text));
	}

	private final class ShowResult implements Runnable
	{
		private final String text;

		ShowResult(String text)
		{
			this.text = text;
		}

		@Override
		public void run()
		{
			Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
		}
	}
}
