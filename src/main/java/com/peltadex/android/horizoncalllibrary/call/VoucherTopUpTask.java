/*
 * Posts a voucher code to the top-up endpoint and turns the JSON reply into a balance update and a
 * dialog. executeRequest builds the URI, posts the body (or uses an empty reply when shrinkWrapped
 * is set) and hands the reply to parseResponse. parseObject stores the server message in the
 * static lastMessage. On success it adds the value to the shared charge calculator and posts to
 * the top-up activity's handlers. onPostExecute passes the result code to onResult, which picks
 * the dialog text from it.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.VoucherTopUpActivity;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherTopUpTask extends AbstractRestTask
{
	/**
	 * Shared by all top-up tasks; parseObject overwrites it and onResult reads it for the dialog
	 * text.
	 */
	protected static String lastMessage = StringResources.defaultResultMessage;
	private final String	logTag				= RegisterTask.class.getName();
	/**
	 * Read once when the class loads, from the string resources of the Session context.
	 */
	protected static final String topupEndpoint = Session.getContext().getResources().getString(
			StringResourceIds.topup_endpoint);
	
	public VoucherTopUpTask(final Activity activity, final String vouchercode)
	{
		super(activity, topupEndpoint, vouchercode, true);
	}
	
	@Override
	protected int parseArray(JSONArray jsonResponse) throws JSONException
	{
		int result = 200;
		
		// Elements are parsed in order and only the last element's code is returned; an empty
		// array returns 200.
		for (int i = 0; i < jsonResponse.length(); i++)
		{
			final Map<String, String> params = new HashMap<String, String>();
			final JSONObject rec = jsonResponse.getJSONObject(i);
			result = parseObject(rec);
		}
		
		return result;
	}
	
	@Override
	protected int parseObject(JSONObject jsonResponse) throws JSONException
	{
		final String result = (String) jsonResponse.get("Result");
		float denominationFloat = 0.00f;
		// Cleared first so a message from an earlier reply is never reused; if Message reads but
		// Value fails, the message stays and the credit is 0.
		lastMessage = null;
		try
		{
			lastMessage = (String) jsonResponse.get("Message");
			double denomination = ((Number) jsonResponse.get("Value")).doubleValue();
			// Converts through the decimal text, e.g. a Value of 12.5 becomes "12.5" and then
			// 12.5f.
			denominationFloat = Float.parseFloat(Double.toString(denomination));
		}catch(Exception e)
		{
			Session.logError(logTag, "Null message or invalid denomination", e);
		}
		
		
		// A failed result with no message returns -2, which onResult turns into the unknown-error
		// dialog; a failed result that has a message still returns 200.
		if(result.equalsIgnoreCase("Success"))
		{
			addCredit(denominationFloat);
			showMessage(lastMessage);
		}else
		{
			if(lastMessage  != null)
			{
			showMessage(lastMessage);
			}else
			{
				return -2; 
			}
		}
		
		return 200;
	}
	
	protected void addCredit(float ammount)
	{
		Message msg = new Message();
    	// The sum is multiplied by 100 before it is stored, e.g. a balance of 10 and a credit of 5
    	// passes 1500 to setBalance.
    	float newBalance = CallRouter.chargeCalculator.getBalance() + ammount;
    	CallRouter.chargeCalculator.setBalance(newBalance * 100.f);
    	
    	msg.obj = CallRouter.chargeCalculator.getFormattedBalance();  
		// The formatted balance goes to the top-up activity's balance handler, then a separate
		// empty message goes to its completion handler.
		VoucherTopUpActivity.balanceHandler.sendMessage(msg);
		
		notifyTopUpComplete();
	}
	
	/**
	 * Every branch shows a dialog only while the activity is alive: 200 shows lastMessage, -2 the
	 * unknown-error text, -1 the HTTP-error text, and any other code lastMessage.
	 */
	@Override
	protected void onResult(Integer result)
	{
		super.onResult(result);
		if (result.intValue() == 200)
		{ // Post successful
			
			if (activity != null && !activity.isFinishing())
			{
				final AlertDialogOK alert = new AlertDialogOK(activity, "", lastMessage);
				alert.show();
			}
			
		} else if (result.intValue() == -2)
		{ // Post failed - unknown error
			
			if (activity != null && !activity.isFinishing())
			{
				final AlertDialogOK alert = new AlertDialogOK(activity, "",
						unknownErrorText);
				alert.show();
			}
		} else if(result.intValue() == -1)
		{
			if (activity != null && !activity.isFinishing())
			{
				final AlertDialogOK alert = new AlertDialogOK(activity, "",
						httpErrorText);
				alert.show();
			}
		}else
		{ // Post failed - specific errors
			
			if (activity != null && !activity.isFinishing())
			{
				final AlertDialogOK alert = new AlertDialogOK(activity,
						"", lastMessage);
				alert.show();
			}
		}
	}
	
	@Override
	protected JSONArray buildRequestBody() throws JSONException
	{
		final JSONObject object = new JSONObject();

		
		object.put("", "");

		final JSONArray list = new JSONArray();
		list.put(object);
		
		return list;
		
	}
	
	
	@Override
    protected int executeRequest() throws IOException, URISyntaxException, JSONException
    {
       
		// The URI is built from host, port and requestPath followed by extraLabel; the
		// multi-argument constructor quotes characters that are not legal in a path.
		URI uri= new URI("https", null, host, port,
                requestPath+extraLabel, null, null);
		int j = 0;
		String reply = "";
		JSONArray body = buildRequestBody();

		/*
		 *  Send the request to the server
		 */
	 if (shrinkWrapped)
		{
			reply = "";

		} else
		{
			// When shrinkWrapped is set no post is made, and the empty reply goes straight to
			// parseResponse.
			reply = postJson(uri.toASCIIString(), body);

		}
	 
	 Session.logDebug(logTag,"JSON reply" + reply);
	 j = parseResponse(reply);
        
        return j;
    }

	protected void notifyTopUpComplete()
	{
		Message msg = new Message();
		VoucherTopUpActivity.completionHandler.sendMessage(msg);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// Casts the task result to Integer, so the background step must return an Integer.
		onResult((Integer)result);
	}
}
