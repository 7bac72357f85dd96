/*
 * Asks the server to invite a phone number and reports the outcome. buildRequestBody sends the
 * stored extension and PIN with the normalized number and an SMS invite text. parseArray takes the
 * status code and message text from the response, and onResult shows that text in an alert when
 * the status is Pending or Accepted.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteUserTask extends AbstractRestTask
{
	protected final String inviteNumber;
	/**
	 * These fields are static, so they are shared across instances and hold whatever the latest
	 * constructor or parse wrote.
	 */
	protected static String inviteSmsText;
	protected static String inviteResultText;
	protected static final String invitePageTitle = MainActivity.getInstance().getResources().getString(StringResourceIds.invite_user_page);

	public InviteUserTask(Activity activity, String inviteNumber)
	{
		super(activity, invitePageTitle, "", false);
		this.activity = activity;
		this.inviteNumber = inviteNumber;
		this.showProgress = true;
		this.cancelable = true;
		// The invite text and its URL are joined with a space before Session.replaceAppName
		// rewrites them.
		inviteSmsText = Session.replaceAppName(activity.getResources().getString(StringResourceIds.Text_SMSInvite) + " " + activity.getResources().getString(StringResourceIds.Text_SMSInvite_Url));
		usersFoundFormat = this.getActivity().getString(StringResourceIds.Text_Users_Found);
	}

	@Override
	protected int parseArray(JSONArray jSONArray) throws JSONException
	{
		int result = -1;
		// Each entry overwrites result and inviteResultText, so the last entry wins, and an empty
		// array leaves -1. A missing key throws JSONException and a wrongly typed value throws
		// ClassCastException.
		for (int i = 0; i < jSONArray.length(); i++)
		{
			Map<String, String> map = new HashMap<String, String>();
			JSONObject obj = jSONArray.getJSONObject(i);
			String invitationCode = (String) obj.get("InvitationCode");
			result = (Integer) obj.get("InvitationStatus");
			inviteResultText = (String) obj.get("Text");
			invitationCode = invitationCode.trim();
		}
		return result;
	}

	@Override
	protected int parseObject(JSONObject obj)
	{
		return 0;
	}

	@Override
	protected void onResult(Integer result)
	{
		super.onResult(result);
		// Cancelled, Rejected, -1 and any other code show no alert here.
		if (result == InvitationStatus.Pending.getCode() || result == InvitationStatus.Accepted.getCode())
		{
			// The activity field is checked for null and for finishing before a dialog is attached
			// to it.
			if (activity != null && !activity.isFinishing())
			{
				new AlertDialogOK(activity, "", inviteResultText).show();
			}
		}
	}

	@Override
	protected JSONArray buildRequestBody() throws JSONException
	{
		long cli;
		long pin;
		String inviteNumberFormatted = inviteNumber;
		// The number is sent in the form produced by the router's formatter, not as entered: a
		// national number takes the user's country code, as the contact check reads it.
		inviteNumberFormatted = CallRouter.PhoneNumberUtils.normalizeNumber(inviteNumberFormatted);
		// Both values are sent as decimal strings of the longs held in SettingsStore.
		cli = SettingsStore.getLong(Setting.UserExt);
		pin = SettingsStore.getLong(Setting.UserPIN);
		JSONArray jSONArray = new JSONArray();
		JSONObject obj = new JSONObject();
		obj.put("Cli", String.valueOf(cli));
		obj.put("Pin", String.valueOf(pin));
		obj.put("InviteNumber", inviteNumberFormatted);
		obj.put("Text", inviteSmsText);
		obj.put("SecurityToken", "");
		obj.put("BrandName", Session.brandName);
		jSONArray.put(obj);
		return jSONArray;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onResult((Integer) result);
	}
}
