/*
 * Signed request that fetches one sticker by id. The response object is stored in Session under
 * the set id and locale sliced from the requested id. It is also handed, as a Sticker built from
 * it, to Constants.saveSticker, and then a StickerLoadCallback is queued on the UI thread. Array
 * responses return -1 without parsing.
 */
package com.peltadex.android.horizoncalllibrary.sticker;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.AbstractSignedTask;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerLoader extends AbstractSignedTask {

	protected String stickerId;

 	public StickerLoader(Activity activity, String stickerId, boolean showError){
		super(activity, showError);
		this.stickerId = stickerId;
	}

	@Override
	protected int parseArray(JSONArray jsonArray) {
		return -1;
	}

	@Override
	protected int parseObject(JSONObject jsonObject) throws JSONException {
		String locale = Sticker.extractLocale(stickerId);
		Sticker sticker = new Sticker(locale, jsonObject);
		locale = Sticker.extractLocale(stickerId);
		String setId = Sticker.extractSetId(stickerId);
		Session.addOrUpdateSticker(setId, locale, jsonObject.toString());
		Constants.saveSticker(activity, sticker, setId, locale);
		
		// Posted only after both stores, so the refresh follows the save.
		activity.runOnUiThread(new StickerLoadCallback(this));
		
		return 0;
	}

	@Override
	protected String buildUrlPath() {
		String urlString = super.buildPath();
		StringBuilder url = new StringBuilder(urlString);
		url.append("/stickerid/" + stickerId);
		urlString = url.toString();
		url.append(signaturePath + signRequest(urlString + "/"));
		url.append("/readone");
		return url.toString();
	}

}
