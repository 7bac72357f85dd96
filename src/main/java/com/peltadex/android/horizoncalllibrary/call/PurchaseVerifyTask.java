package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a Google Play purchase receipt to the REST host's validate_receipt_page. The server checks
 * the receipt and credits the account; only then is the purchase counted as complete (onVerified),
 * and the caller consumes it. Anything else leaves the purchase pending, to be tried again.
 */
public class PurchaseVerifyTask extends AbstractRestTask
{
	private final String logTag = PurchaseVerifyTask.class.getName();
	protected final String productId, purchaseToken, receipt, signature;
	protected String resultMessage;
	protected boolean verified;

	public PurchaseVerifyTask(Activity activity, String productId, String purchaseToken, String receipt, String signature)
	{
		super(activity, activity.getString(StringResourceIds.validate_receipt_page), "", true);
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.receipt = receipt;
		this.signature = signature;
		resultMessage = unknownErrorText;
	}

	@Override
	protected JSONArray buildRequestBody() throws JSONException
	{
		JSONObject obj = new JSONObject();
		obj.put("Cli", String.valueOf(SettingsStore.getLong(Setting.UserExt)));
		obj.put("Pin", String.valueOf(SettingsStore.getLong(Setting.UserPIN)));
		obj.put("ProductId", productId);
		obj.put("PurchaseToken", purchaseToken);
		obj.put("Receipt", receipt);
		obj.put("Signature", signature);
		obj.put("BrandName", Session.brandName);
		JSONArray list = new JSONArray();
		list.put(obj);
		return list;
	}

	@Override
	protected int parseArray(JSONArray array) throws JSONException
	{
		int result = -2;
		for (int i = 0; i < array.length(); i++)
		{
			result = parseObject(array.getJSONObject(i));
		}
		return result;
	}

	/**
	 * {Result:"Success", Message, Value}: Value is the credit added, in the same units as the
	 * balance.
	 */
	@Override
	protected int parseObject(JSONObject reply) throws JSONException
	{
		resultMessage = reply.optString("Message", resultMessage);
		verified = "Success".equalsIgnoreCase(reply.optString("Result"));
		if (verified)
		{
			float value = (float) reply.optDouble("Value", 0);
			CallRouter.chargeCalculator.setBalance((CallRouter.chargeCalculator.getBalance() + value) * 100.f);
		}
		return 200;
	}

	@Override
	protected void onResult(Integer result)
	{
		super.onResult(result);
		if (result.intValue() != 200)
		{
			resultMessage = result.intValue() == -1 ? networkErrorText : serverErrorText;
		}
		Session.logDebug(logTag, "Receipt of " + productId + (verified ? " accepted" : " not accepted"));
		if (verified)
		{
			onVerified();
		}
		else
		{
			onRefused(resultMessage);
		}
	}

	/** The server accepted the receipt and credited the account. */
	protected void onVerified()
	{
		showMessage(resultMessage);
	}

	/** The receipt could not be checked or was refused; the purchase stays pending. */
	protected void onRefused(String message)
	{
		showMessage(message);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onResult((Integer) result);
	}
}
