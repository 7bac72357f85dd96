/*
 * Reads a banner from JSON: its set id as given, and its banner graphic id with every occurrence
 * of the set id removed and the rest lower-cased; both keys are required.
 */
package com.peltadex.android.horizoncalllibrary.sticker;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerBanner {

	protected String setId;
	protected String bannerGraphicId;

	public StickerBanner(JSONObject jsonObject) throws JSONException{
		this.setId = jsonObject.getString("setid");
		String bannerGraphicId = jsonObject.getString("bannergraphicid");
		
		if(bannerGraphicId.contains(this.setId)){
			bannerGraphicId = bannerGraphicId.replace(this.setId, "");
		}
		
		this.bannerGraphicId = bannerGraphicId.toLowerCase();
	}

	public String getSetId() {
		return this.setId;
	}
	
	public String getBannerGraphicId() {
		return this.bannerGraphicId;
	}

}
