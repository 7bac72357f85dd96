/*
 * Signed request that fetches the sticker sets matching a named filter. The response object
 * carries a banners array, which is kept raw, and a stickersets array. Each set is parsed into a
 * StickerSet, its JSON is cached in Session, and the set is appended to stickerSets. An array
 * response is handled by parsing each element as such an object, so stickerSets accumulates while
 * banners holds only the last element's array.
 */
package com.peltadex.android.horizoncalllibrary.sticker;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.AbstractSignedTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerFilterLoader extends AbstractSignedTask {

	public ArrayList stickerSets = new ArrayList();
	protected String filterName;
	public JSONArray banners;
	protected JSONArray stickerSetsArray;

	public StickerFilterLoader(Activity activity, String filterName,
			boolean showError) {
		super(activity, showError);
		// This loader turns off the base task's enabled flag.
		this.enabled = false;
		this.filterName = filterName;
	}

	@Override
	protected int parseArray(JSONArray jsonArray) throws JSONException {
		int result = 0;

		JSONObject jsonObject = null;

		for (int i = 0; i < jsonArray.length(); i++) {
			jsonObject = jsonArray.getJSONObject(i);
			parseObject(jsonObject);
		}

		return result;
	}

	@Override
	protected int parseObject(JSONObject jsonObject) throws JSONException {

		this.banners = jsonObject.getJSONArray("banners");
		this.stickerSetsArray = jsonObject.getJSONArray("stickersets");

		StickerSet set = null;
		for (int i = 0; i < this.stickerSetsArray.length(); i++) {
			set = new StickerSet(this.stickerSetsArray.getJSONObject(i));

			// Load to cache
			Session.addOrUpdateStickerSetJson(set.getSetId(), set.getJson());
			this.stickerSets.add(set);
		}

		return 0;
	}

	@Override
	protected String buildUrlPath() {
		String urlString = super.buildPath();
		StringBuilder url = new StringBuilder(urlString);
		url.append("/filter/");
		url.append(this.filterName);
		urlString = url.toString();
		// signRequest receives the path up to the filter name plus a trailing slash, and its
		// result follows signaturePath, before the "/headers" action segment.
		url.append(signaturePath + signRequest(urlString + "/"));
		url.append("/headers");
		return url.toString();
	}
}
