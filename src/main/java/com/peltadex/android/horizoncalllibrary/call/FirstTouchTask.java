/*
 * Sends a device registration request and stores what the server returns. buildRequestBody puts
 * the device id, the Wi-Fi IP address and Session values into a single JSON object. parseArray
 * hands each returned object to parseObject, which saves the download token and marks the first
 * touch as sent.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstTouchTask extends AbstractRestTask
{
	/**
	 * Resolved once when the class loads, so MainActivity.getInstance() must already return an
	 * instance by then.
	 */
	protected static final String firstTouchPage = MainActivity.getInstance().getResources().getString(StringResourceIds.first_touch_page);

	public FirstTouchTask(Activity activity)
	{
		super(activity, firstTouchPage, "", false);
	}

	@Override
	protected int parseArray(JSONArray jSONArray) throws JSONException
	{
		for (int i = 0; i < jSONArray.length(); i++)
		{
			JSONObject obj = jSONArray.getJSONObject(i);
			parseObject(obj);
		}
		// Always returns -1. Each entry's parseObject result is discarded.
		return -1;
	}

	@Override
	protected int parseObject(JSONObject obj) throws JSONException
	{
		int result = 0;

		// A missing key throws JSONException and a non-Integer value throws ClassCastException;
		// with several entries the last token overwrites the earlier ones.
		int downloadToken = (Integer) obj.get("DownloadToken");
		SettingsStore.setInt(Setting.DownloadToken, downloadToken);
		// Set only after the token is stored, so a failed parse leaves the flag unchanged.
		SettingsStore.setBoolean(Setting.HasSentFirstTouch, true);
		result = 200;

		return result;
	}

	@Override
	protected JSONArray buildRequestBody() throws JSONException
	{
		JSONArray jSONArray;
		jSONArray = new JSONArray();
		JSONObject obj = new JSONObject();

		String deviceUniqueId = getDeviceUniqueId();
		String clientIpAddress = getClientIp();

		obj.put("DeviceUniqueId", String.valueOf(deviceUniqueId));
		obj.put("StorePlatform", Session.storePlatform);
		obj.put("ClientIpAddress", clientIpAddress);
		obj.put("LicenceStatus", String.valueOf(Session.retryCount));
		// org.json drops a key whose value is null, so a null token is replaced to keep the field
		// in the request.
		String tokenTimStamp = Session.pushToken != null ? Session.pushToken : "";
		obj.put("LicenceTimeStamp", tokenTimStamp);
		obj.put("BrandName", Session.brandName);
		jSONArray.put(obj);

		return jSONArray;
	}

	protected String getClientIp()
	{
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		return Formatter.formatIpAddress(wifiInfo.getIpAddress());
	}

	// Uses the Wi-Fi MAC address, falling back to an id built from telephony and Android ids.
	protected String getDeviceUniqueId()
	{
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo myInfo = wifiManager.getConnectionInfo();
		String macAddress = myInfo.getMacAddress();

		if (macAddress == null)
		{
			macAddress = generateFallbackId();
		}
		return macAddress;

	}

	protected String generateFallbackId()
	{
		TelephonyManager telephonyManager = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// String concatenation turns a null id into the text "null", so the hashCode calls below
		// never see null.
		String tmDevice = "" + telephonyManager.getDeviceId();
		String tmSerial = "" + telephonyManager.getSimSerialNumber();
		String androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		// The Android id's hash fills the most significant 64 bits; the device id's hash, shifted
		// into the upper 32 bits and ORed with the serial's hash, forms the least significant 64,
		// so the same inputs always give the same UUID.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		return deviceId;
	}

}
