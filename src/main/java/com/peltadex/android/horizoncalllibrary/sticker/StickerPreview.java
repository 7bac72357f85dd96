/*
 * Signed request for a set's preview: buildUrlPath targets the set's preview endpoint, and
 * parseObject keeps the returned sticker id and image string, still encoded, in fields. Array
 * responses return -1.
 */
package com.peltadex.android.horizoncalllibrary.sticker;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.call.AbstractSignedTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerPreview extends AbstractSignedTask {


	protected String imageData;
	protected String setId;
	protected String stickerId;

	public StickerPreview(Activity activity, String setId, boolean showError){
		super(activity, showError);
		this.setId = setId;
	}

	@Override
	protected int parseArray(JSONArray jsonArray) {
		return -1;
	}

	@Override
	protected int parseObject(JSONObject jsonObject) throws JSONException {
		stickerId = jsonObject.getString("id");
		imageData = jsonObject.getString("image");
		return 0;
	}

	@Override
	protected String buildUrlPath() {
		StringBuilder url = new StringBuilder(super.buildPath());
		url.append("/stickerSetid/" + setId);
		String urlString = url.toString();
		// Only the path up to the set id, plus a trailing slash, is passed to signRequest.
		url.append(signaturePath + signRequest(urlString + "/"));
		url.append("/preview");
		return url.toString();
	}
	

}
