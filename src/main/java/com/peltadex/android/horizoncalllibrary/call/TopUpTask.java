/*
 * Posts a top-up request to the endpoint named in resources and shows the server's message. The
 * parse methods store the reply's Message in a static field shared by all instances, and onResult
 * shows it or an error text chosen by the result code.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpTask extends AbstractRestTask {
	protected static String topupMessage = StringResources.defaultTopUpMessage;
	/**
	 * Read when the class loads, from MainActivity.getInstance(), so the main activity must exist
	 * before TopUpTask is first used.
	 */
	protected static final String topupEndpoint = MainActivity.getInstance().getResources().getString(
			StringResourceIds.topup_endpoint);
	private final String logTag = RegisterTask.class.getName();
	

	public TopUpTask(Activity activity,  String endpoint) {
		super(activity, topupEndpoint, endpoint, true);
	}

	@Override
	protected int parseArray(JSONArray result) throws JSONException {
		for (int i = 0; i < result.length(); i++) {
			HashMap map = new HashMap();
			JSONObject object = (JSONObject) result.getJSONObject(i);
			this.parseObject(object);
		}
		return 200;
	}

	@Override
	protected int parseObject(JSONObject response) throws JSONException {
		// "Result" must be a string. If "Message" is missing or not a string, the error is logged
		// and the previous message stays.
		String status = (String) response.get("Result");
		try {
			topupMessage = (String) response.get("Message");
		} catch (Exception e) {
			Session.logError(logTag, "Null message", e);
		}

		if (status.equalsIgnoreCase("Success")) {
			showMessage(topupMessage);
		} else if (status.equalsIgnoreCase("Pending")) {
			showMessage(topupMessage);
		} else {
			// Gives -2 only for a status other than Success or Pending while no message is stored;
			// onResult then shows networkErrorText.
			if (topupMessage == null)
				return -2;
			showMessage(topupMessage);
		}
		return 200;
	}

	@Override
	protected void onResult(Integer result) {
		super.onResult(result);

		// 200 shows the message, -2 a network error, -1 an HTTP error, and anything else the
		// message. Every branch checks that the activity is present and not finishing.
		if (result.intValue() == 200) {
			if (activity != null && !activity.isFinishing()) {
				new AlertDialogOK(activity, "", topupMessage).show();
			}
		} else if (result.intValue() == -2) {
			if (activity != null && !activity.isFinishing()) {
				new AlertDialogOK(activity, "", networkErrorText).show();
			}
		} else if (result.intValue() == -1) {
			if (activity != null && !activity.isFinishing()) {
				new AlertDialogOK(activity, "", httpErrorText).show();
			}
		} else {
			if (activity != null && !activity.isFinishing()) {
				new AlertDialogOK(activity, "", topupMessage).show();
			}
		}
	}

	@Override
	protected JSONArray buildRequestBody() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("", "");
		JSONArray arr = new JSONArray();
		arr.put(obj);
		return arr;
	}

	@Override
	protected int executeRequest() throws IOException, URISyntaxException, JSONException {
		// The path is the request path with the extra label appended.
		URI uri = new URI("https", null, host, port, this.requestPath + this.extraLabel, null, null);
		JSONArray body = this.buildRequestBody();
		String reply = "";
		// When shrinkWrapped is set, the empty reply still goes through parseResponse.
		if (shrinkWrapped == false)
			reply = this.postJson(uri.toASCIIString(), body);
		Session.logDebug(logTag, "JSON reply" + reply);


		int response = this.parseResponse(reply);
		return response;
	}

	@Override
	protected void onPostExecute(Object result) {
		onResult((Integer) result);
	}
}
