package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.notification.NotificationHelper;

/**
 * Runnable that listens for a call cancel and responds accordingly.
 *
 */
class CallCancelRunnable implements Runnable 
{
	/**
	 * Held for its phone number and for ending the call as missed.
	 */
	final RingingActivity activity;

	/**
	 * Instantiates the object with the activity.
	 * 
	 * @param ringingActivity the ringing activity that is being monitored.
	 */
	CallCancelRunnable(RingingActivity ringingActivity)
	{
		this.activity = ringingActivity;
	}

	/**
	 * Handles the call being cancelled by the other party.
	 */
	@Override
	public void run() {
		
		// A cancel only counts while the call socket is open. Once the socket is closed, no
		// missed-call notification or missed-call end follows, only a log line.
		if (Session.callSocket.isOpen()) {

			// Update notification status
			NotificationHelper.showMissedCall(activity,
					activity.phoneNumber);
			MainActivity.updateMissedCallCount();

			Session.logDebug(RingingActivity.TAG, "Call Cancelled by counter party.");

			// Cancel call
			activity.endWithMissedCall();
		} else {
			Session.logDebug(RingingActivity.TAG,
					"Calling socket has been closed before cancel.");
		}
	}
}
