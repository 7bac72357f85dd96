/*
 * Reads a JSON string of generic data and copies its values into shared static state: charge
 * settings on CallRouter.chargeCalculator, the dialled number on CallRouter.routingState, and
 * several Session fields. Updates are applied one at a time, so a JSONException partway leaves the
 * earlier updates in place, skips the rest, and is only logged.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericDataParser {
	private static final String tag = GenericDataParser.class.getName();
	public void parseGenericData(String genericData, boolean hardCutoff) {
        if (genericData == null) {
            return;
        }
        
        // A blank string skips parsing and changes no shared state. Other text goes to the
        // JSONObject constructor, which throws JSONException if the text is not a JSON object.
        boolean parsableStringPresent = StringUtils.isNotBlank(genericData);
        
        try {
        	if (parsableStringPresent) {
        		JSONObject jsonObject = new JSONObject(genericData);

        		JSONObject chargeJSON;
        		if (jsonObject.has(SettingKey.charging.getCode())) {
        			chargeJSON = jsonObject.getJSONObject(SettingKey.charging.getCode());

        			// The balance is replaced only when the key is present and hardCutoff is true.
        			// Otherwise the current balance is read back and set again, so its value does
        			// not change.
        			float f = chargeJSON.has(SettingKey.creditBalance.getCode()) && hardCutoff
        						? (float) chargeJSON.getDouble(SettingKey.creditBalance.getCode())
        						: CallRouter.chargeCalculator.getCreditBalance();
        			CallRouter.chargeCalculator.setCreditBalance(f);

        			// When a key is missing, the current value is written back, so absent settings
        			// are kept rather than reset.
        			float f0 = chargeJSON.has(SettingKey.minUnitsRealTime.getCode())
        						? (float) chargeJSON.getDouble(SettingKey.minUnitsRealTime.getCode())
        						: CallRouter.chargeCalculator.getRealtimeMinUnits();
        			CallRouter.chargeCalculator.setRealtimeMinUnits(f0);
        			
        			float f1 = chargeJSON.has(SettingKey.dataCoefRealTime.getCode())
        						? (float) chargeJSON.getDouble(SettingKey.dataCoefRealTime.getCode())
        						: CallRouter.chargeCalculator.getRealtimeDataCoef();
        			CallRouter.chargeCalculator.setRealtimeDataCoef(f1);

        			// c0, c1 and c2 must all be present. If one is missing, getDouble throws and
        			// none of the three Session fields, nor dnis and the values after it, are
        			// written.
        			if (chargeJSON.has(SettingKey.mtcCoefs.getCode())) {
        			    JSONObject json = chargeJSON.getJSONObject(SettingKey.mtcCoefs.getCode());
        			    float coef0 = (float) json.getDouble(SettingKey.c0.getCode());
        			    float coef1 = (float) json.getDouble(SettingKey.c1.getCode());
        			    float coef2 = (float) json.getDouble(SettingKey.c2.getCode());
        				Session.zoomLevel = coef0;
        				Session.density = coef1;
        				Session.lastScale = coef2;
        			}
        		} 

        		// Unlike the charge settings, these top-level values are overwritten whenever
        		// parsing gets this far. A missing key writes 0, an empty string or -1.
        		long dnis = jsonObject.has(SettingKey.dnis.getCode()) ? jsonObject.getLong(SettingKey.dnis.getCode()) : 0l;
        		CallRouter.routingState.numberDialled = dnis;
        		Session.lastPhone = jsonObject.has(SettingKey.messageReceivedDate.getCode()) ? jsonObject.getString(SettingKey.messageReceivedDate.getCode()) : "";
        		Session.invalidId = jsonObject.has(SettingKey.typingSignal.getCode()) ? jsonObject.getInt(SettingKey.typingSignal.getCode()) : -1;
        		Session.invalidRowId = jsonObject.has(SettingKey.callerAppPermissions.getCode()) ? jsonObject.getInt(SettingKey.callerAppPermissions.getCode()) : -1;
        	}
        } catch (JSONException e) {
            Session.logDebug(tag, "Error parsing JSON Generic Data:"+ genericData);
        }
	}
}
