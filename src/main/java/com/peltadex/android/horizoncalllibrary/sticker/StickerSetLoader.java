/*
 * Signed request that reads a whole sticker set together with its stickers. parseObject rebuilds
 * the StickerSet from the response fields, caches its JSON and records the set in Session. Then,
 * for each element of the stickers array, it writes the sticker through Constants.saveSticker and
 * into the sticker cache. Array responses are ignored and return 0.
 */
package com.peltadex.android.horizoncalllibrary.sticker;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.call.AbstractSignedTask;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerSetLoader extends AbstractSignedTask {

	protected String setId;


 	public StickerSetLoader(Activity activity, String setId, boolean showError){
		super(activity, showError);
		this.setId = setId;
	}

	@Override
	protected int parseArray(JSONArray jsonArray) {
		return 0;
	}

	@Override
	protected int parseObject(JSONObject jsonObject) throws JSONException {
		String setId = jsonObject.getString("setid");
		String setName = jsonObject.getString("setname");
		String description = jsonObject.getString("description");
		String titleGraphicId = jsonObject.getString("titlegraphicid");
		// Unlike the StickerSet JSON constructor, this requires tabgraphicid and passes the
		// graphic ids on as given, without stripping the set id or lower-casing them.
		String tabGraphicId = jsonObject.getString("tabgraphicid");
		int rank = jsonObject.getInt("rank");
		String dateCreated = jsonObject.getString("datecreated");
		String dateUpdated = jsonObject.getString("dateupdated");
		String termsAndConditions = jsonObject.getString("tandc");
		double previousPrice = jsonObject.getDouble("previousprice");
		String category = jsonObject.getString("category");
		double price = jsonObject.getDouble("price");
		boolean owned = false;
		if(jsonObject.has("owned")){
			owned = jsonObject.getBoolean("owned");
		}
		
		StickerSet set = new StickerSet(setId, setName, description, titleGraphicId, tabGraphicId, rank, dateCreated, dateUpdated, termsAndConditions, previousPrice, category, price, owned);
		
		// Load to cache
		Session.addOrUpdateStickerSetJson(set.getSetId(), set.getJson());

		// Store in cache
		Session.addOrUpdateStickerSet(set.getSetId(), true, null);

		// Load stickers to cache
		JSONArray stickers = jsonObject.getJSONArray("stickers");
		Sticker sticker = null;
		String stickerJson = null;
		for(int i = 0; i < stickers.length(); i++){
			// Each sticker is re-parsed from its JSON text; the Sticker(String, String)
			// constructor lower-cases the set key and fills the path and image from that text.
			stickerJson = stickers.getJSONObject(i).toString();
			sticker = new Sticker(setId, stickerJson);
			// The locale is sliced from characters 6..8 of the lower-cased sticker id, so sticker
			// ids must have at least nine characters.
			String locale = Sticker.extractLocale(sticker.getIdLower());
			Constants.saveSticker(activity, sticker, setId, locale);
			// Listed in the Stickers table, for the conversation's sticker grid.
			sticker.saveToCache();
		}

		return 0;
	}

	@Override
	protected String buildUrlPath() {
		String urlString = super.buildPath();
		StringBuilder url = new StringBuilder(urlString);
		url.append("/stickersetid/" + setId);
		urlString = url.toString();
		url.append(signaturePath + signRequest(urlString + "/"));
		url.append("/readall");
		return url.toString();
	}


}
