/*
 * Runs a message send as a background task and turns the integer status it returns into session
 * state and feedback to the user. A subclass's doInBackground returns the status, and
 * onPostExecute hands it to handleResult. On success the session's pending flag is cleared and
 * queued messages are sent. On failure an error call state is set, then a dialog is chosen: from
 * the decoded sendResult when it holds an error status, otherwise from the bare code. Both paths
 * end by asking the conversation and settings screens to refresh.
 */
package com.peltadex.android.horizoncalllibrary.messaging;

import android.app.Activity;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.call.BaseAsyncTask;
import com.peltadex.android.horizoncalllibrary.dialog.ErrorMessages;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.node.NodeResponse;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.lang.ref.WeakReference;

public abstract class MessageTaskBase extends BaseAsyncTask
{
	
	/**
	 * The subclasses' send methods clear this in a finally block, whatever the outcome.
	 */
	protected boolean uploading;
	
	/**
	 * Status for a message over the upload size limit. It sets call state 6 and, when there is no
	 * decoded sendResult, shows the size-limit dialog.
	 */
	protected byte maxBytesErrorCode = -120;
	protected boolean deliverable = false;
	protected int priority = 0;

	/**
	 * A weak reference, so a pending task does not keep the activity alive. Once the activity is
	 * gone, get() returns null and the instanceof checks below fail.
	 */
	protected final WeakReference activityRef;
	protected long sessionId;
	protected String recipient;
	protected String messageBody;
	protected String groupId;
	protected long timestamp;
	protected NodeResponse sendResult;
	
	private final ErrorMessages resultDecoder;
	
	/**
	 * Prefixes matched against the start of the short decoded error text; handleResult checks only
	 * 11, 14, 18 and 19.
	 */
	public static String ERROR_CODE_3 = "-3";
	public static String ERROR_CODE_11 = "-11";
	public static String ERROR_CODE_14 = "-14";
	public static String ERROR_CODE_15 = "-15";
	public static String ERROR_CODE_16 = "-16";
	public static String ERROR_CODE_17 = "-17";
	public static String ERROR_CODE_18 = "-18";
	public static String ERROR_CODE_19 = "-19";
	
	/**
	 * Matched against the start of the full error text; a match on either one shows no dialog.
	 */
	public static String DUPLICATE_MESSAGE_ID_TEXT = "Duplicate Message Id";
	public static String CANNOT_SEND_TYPE_TEXT = "You cannot send this type";
	
	public MessageTaskBase(Activity activity, long sessionId, String recipient, String messageBody, String groupId, long timestamp, boolean deliverable, int priority)
	{
		super();
		this.activityRef = new WeakReference(activity);
		this.sessionId = sessionId;
		this.recipient = recipient;
		this.messageBody = messageBody;
		this.groupId = groupId;
		this.timestamp = timestamp;
		this.resultDecoder = new ErrorMessages();
		this.deliverable = deliverable;
		this.priority = priority;
	}
	
	/**
	 * Starts the send on the thread pool.
	 */
	public void send()
	{
		// An empty Void array serves as the parameters; the doInBackground methods here ignore
		// them.
		executeTask((Object[]) new Void[0]);
	}

	protected void handleResult(Integer result)
	{
		// Either OK code counts as success: call state 0, pending flag cleared, and pending
		// messages sent.
		if(result == ResponseStatus.OK.getCode() || result == ResponseStatus.OK_ExtraCost.getCode())
		{
			Session.setCallState(this.sessionId, 0);
			Session.setMessagePending(this.sessionId, false);
			CallManager.sendPendingMessages();
		}
		else
		{
			// -5 and the size-limit code give call state 6; every other failure gives state 4.
			if(result == -5 || result == maxBytesErrorCode)
			{
				Session.setCallState(this.sessionId, 6);
			}
			else
			{
				Session.setCallState(this.sessionId, 4);
			}
			
			// A server response with an error status wins over the raw code. Its first value, if
			// any, is the argument for both the short and the full error text. The branches below
			// are tried in order, and the first match wins.
			if(sendResult != null && sendResult.getStatus().isError())
			{
				String arg1 = "";
				if(sendResult.getValues() != null && sendResult.getValues().size() > 0)
				{
					arg1 = (String)sendResult.getValues().get(0);
				}
				
				String decodedResult = this.resultDecoder.getShortErrorMessage(sendResult.getStatus(), arg1);
				String resultText = this.resultDecoder.getErrorMessage(sendResult.getStatus(), arg1);
				
				// Code 14, like the resend prompt below, opens the invite popup only when the
				// activity is a MessagesActivity. Otherwise it falls through to the later
				// branches.
				if(decodedResult.startsWith(MessageTask.ERROR_CODE_14) && this.activityRef.get() instanceof MessagesActivity )
				{
					MessagesActivity.showInvitePopup((MessagesActivity)this.activityRef.get(), this.sessionId, this.recipient, this.messageBody, this.timestamp);
				}
				else if(decodedResult.startsWith(MessageTask.ERROR_CODE_11) && this.activityRef.get() instanceof MessagesActivity )
				{
					MainActivity.showTopUpMessage((Activity)this.activityRef.get(), resultText);
				}
				else if(decodedResult.startsWith(ERROR_CODE_18) || decodedResult.startsWith(ERROR_CODE_19))
				{
					// no dialog for these codes
				}
				else if(arg1.startsWith(StringResources.rateUpdatePrefix))
				{
					// Expects at least three ';' fields, with the rate in field 1 and the currency
					// in field 2. For example, P;0.05;EUR, where P is the prefix, sets rate 0.05
					// and currency EUR. The handler then gets the activity and is posted an empty
					// message.
					String[] rateParts = arg1.split(";");
					CallRouter.chargeCalculator.setRate(rateParts[1]);
					CallRouter.chargeCalculator.setCurrency(rateParts[2]);
					MainActivity.rateUpdateHandler.activity = (Activity)this.activityRef.get();
					MainActivity.rateUpdateHandler.sendMessage(new Message());
				}
				else if(resultText.startsWith(DUPLICATE_MESSAGE_ID_TEXT) || resultText.startsWith(CANNOT_SEND_TYPE_TEXT))
				{
					// no dialog for these messages
				}
				else if(resultText.startsWith(StringResources.resendPromptPrefix) && this.activityRef.get() instanceof MessagesActivity )
				{
					MessagesActivity.showInvitePopup((MessagesActivity)this.activityRef.get(), this.sessionId, this.recipient, this.messageBody, this.timestamp);
				}
				else if(resultText.startsWith(StringResources.creditExpiredPrefix) && this.activityRef.get() instanceof MessagesActivity )
				{
					MainActivity.showCreditExpiredDialog((Activity)this.activityRef.get());
				}
				else if(resultText.startsWith(StringResources.topUpPrefix) && this.activityRef.get() instanceof MessagesActivity )
				{
					MainActivity.showTopUpMessage((Activity)this.activityRef.get(), resultText);
				}
				else 
				{
					MainActivity.showErrorDialog((Activity)this.activityRef.get(), resultText);
				}
			}
			else
			{
				// With no decoded error response, the raw code picks the text: expired credit, the
				// three no-credit codes, no network (-2), advert mode (-7), or the size limit.
				// Everything else, 6 included, gets the generic send-failed text.
				if(result == ResponseStatus.InsufficientCreditExpired.getCode())
				{
					MainActivity.showCreditExpiredDialog((Activity)this.activityRef.get());
				}
				else if(result == -4 || result == 23 || result == ResponseStatus.NoCredit.getCode())
				{
					MainActivity.showTopUpMessage((Activity)this.activityRef.get(), StringResources.insufficientCreditMessage);
				}
				else if(result == -2)
				{
					MainActivity.showErrorDialog((Activity)this.activityRef.get(), StringResources.noNetworkError);
				}
				else if(result == maxBytesErrorCode)
				{
					// The byte limit is shown in whole kilobytes, truncated; for example, 5000
					// bytes shows as 4.
					int max = SettingsStore.getInt(Setting.MaxUploadMessageBytes)/1024;
					String message = String.format(StringResources.messageTooLargeFormat, max);
					MainActivity.showErrorDialog((Activity)this.activityRef.get(), message);
				}
				else if(result == -7)
				{
					MainActivity.showErrorDialog((Activity)this.activityRef.get(), StringResources.advertModeError);
				}
				else if(result == 6)
				{
					MainActivity.showErrorDialog((Activity)this.activityRef.get(), StringResources.sendFailedError);
				}
				else
				{
					MainActivity.showErrorDialog((Activity)this.activityRef.get(), StringResources.sendFailedError);
				}
			}
		}
		
		// Runs after both success and failure, so the screens show the new state either way.
		MessagesActivity.refreshConversation();
		
		SettingsFragment.requestScreenUpdate();

		
	}

	@Override
	protected void onPostExecute(Object result)
	{
		Integer in = (Integer)result;
		// The result is taken to be the Integer status returned by the subclass's doInBackground.
		this.handleResult(in);
	}

}
