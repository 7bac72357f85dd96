package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.Charging;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericDataParser {
	private static final String tag = GenericDataParser.class.getName();
	/**
	 * Null or blank input is ignored. Malformed JSON is only logged, and any values set before the
	 * failing key stay set.
	 */
	public void parseGenericData(String genericData, boolean hardCutoff) {
        if (genericData == null) {
            return;
        }
        
        boolean parsableStringPresent = StringUtils.isNotBlank(genericData);
        
        try {
        	if (parsableStringPresent) {
        		JSONObject jsonObject = new JSONObject(genericData);

        		JSONObject chargeJSON;
        		if (jsonObject.has(Charging.charging.getCode())) {
        			chargeJSON = jsonObject.getJSONObject(Charging.charging.getCode());

        			// The credit balance comes from the JSON only when hardCutoff is true.
        			// Otherwise the current balance is written back unchanged.
        			float f = chargeJSON.has(Charging.creditBalance.getCode()) && hardCutoff
        						? (float) chargeJSON.getDouble(Charging.creditBalance.getCode())
        						: CallRouter.chargeCalculator.getCreditBalance();
        			CallRouter.chargeCalculator.setCreditBalance(f);

        			// A missing key keeps the calculator's current value.
        			float f0 = chargeJSON.has(Charging.minUnitsRealTime.getCode())
        						? (float) chargeJSON.getDouble(Charging.minUnitsRealTime.getCode())
        						: CallRouter.chargeCalculator.getMinUnitsRealTime();
        			CallRouter.chargeCalculator.setMinUnitsRealTime(f0);
        			
        			float f1 = chargeJSON.has(Charging.dataCoefRealTime.getCode())
        						? (float) chargeJSON.getDouble(Charging.dataCoefRealTime.getCode())
        						: CallRouter.chargeCalculator.getDataCoefRealTime();
        			CallRouter.chargeCalculator.setDataCoefRealTime(f1);

        			// Once mtcCoefs is present, all three coefficients are required. A missing one
        			// throws, which skips dnis and the Session fields below.
        			if (chargeJSON.has(Charging.mtcCoefs.getCode())) {
        			    JSONObject json = chargeJSON.getJSONObject(Charging.mtcCoefs.getCode());
        			    float coef0 = (float) json.getDouble(Charging.c0.getCode());
        			    float coef1 = (float) json.getDouble(Charging.c1.getCode());
        			    float coef2 = (float) json.getDouble(Charging.c2.getCode());
        				Session.zoomLevel = coef0;
        				Session.density = coef1;
        				Session.lastScale = coef2;
        			}
        		} 

        		// These are read whether or not a charging block exists. A missing key resets the
        		// value to 0, "" or -1, so each call overwrites what an earlier message set.
        		long dnis = jsonObject.has(Charging.dnis.getCode()) ? jsonObject.getLong(Charging.dnis.getCode()) : 0l;
        		CallRouter.nodeAlertService.setDnis(dnis);
        		Session.lastPhone = jsonObject.has(Charging.messageReceivedDate.getCode()) ? jsonObject.getString(Charging.messageReceivedDate.getCode()) : "";
        		Session.invalidId = jsonObject.has(Charging.typingSignal.getCode()) ? jsonObject.getInt(Charging.typingSignal.getCode()) : -1;
        		Session.invalidRowId = jsonObject.has(Charging.callerAppPermissions.getCode()) ? jsonObject.getInt(Charging.callerAppPermissions.getCode()) : -1;
        	}
        } catch (JSONException e) {
            Session.logDebug(tag, "Error parsing JSON Generic Data:"+ genericData);
        }
	}
}
