/*
 * Describes a sticker set (name, description, graphic ids, rank, dates, prices and ownership) and
 * keeps a JSON string of it for caching through Session. One constructor takes the fields and
 * serialises them with toJson. The other parses a server JSON object, keeping its raw text and
 * counting its stickers. Ordering compares creation dates, newest first, so sorting a list of sets
 * puts the latest-created set first.
 */
package com.peltadex.android.horizoncalllibrary.sticker;

import com.peltadex.android.horizoncalllibrary.Session;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerSet implements Comparable{

	protected String setId;
	protected String setName;
	protected String description;
	protected String titleGraphicId;
	protected String tabGraphicId;
	protected int    rank;
	protected String dateCreated;
	protected String dateUpdated;
	protected String termsAndConditions;
	protected double previousPrice;
	protected String category;
	protected double price;
	protected boolean owned = false;
	/**
	 * Holds the parsed object's own text or the toJson output, and stays null if toJson failed.
	 */
	protected String json;
	/**
	 * Set only from a parsed "stickers" array, so it is zero for sets built from fields.
	 */
	protected int stickerCount;
	
	public StickerSet(String setId, String setName, String description, String titleGraphicId,
						String tabGraphicId, int rank, 
						String dateCreated, String dateUpdated, String termsAndConditions,
					    double previousPrice, String category, double price, boolean owned){
		this.setId = setId;
		this.setName = setName;
		this.description = description;
		this.titleGraphicId = titleGraphicId;
		this.tabGraphicId = tabGraphicId;
		this.rank = rank;
		this.dateCreated = dateCreated;
		this.dateUpdated = dateUpdated;
		this.termsAndConditions = termsAndConditions;
		this.previousPrice = previousPrice;
		this.category = category;
		this.price = price;
		this.owned = owned;
		
		try {
			// toJson leaves out the sticker count; on failure the error is logged and json stays
			// null.
			this.json = this.toJson();
		} catch (JSONException e) {
			Session.logError("StickerSet", "Error generating JSON", e);
		}
	}

	public StickerSet(JSONObject jsonObject) throws JSONException{
		
		this.json = jsonObject.toString();

		this.setId = jsonObject.getString("setid");
		this.setName = jsonObject.getString("setname");
		this.description = jsonObject.getString("description");
		
		String titleGraphicId = jsonObject.getString("titlegraphicid");
		// Strips the set id from the graphic id and then lower-cases it, so set "abc123" with
		// "abc123T01" leaves "t01".
		if(titleGraphicId.contains(this.setId)){
			titleGraphicId = titleGraphicId.replace(this.setId, "");
		}
		this.titleGraphicId = titleGraphicId.toLowerCase();
		
		if(jsonObject.has("tabgraphicid")){
			String tabGraphicId = jsonObject.getString("tabgraphicid");
			
			if(tabGraphicId != null){
				if(tabGraphicId.contains(this.setId)){
					tabGraphicId = tabGraphicId.replace(this.setId, "");
				}
				this.tabGraphicId = tabGraphicId.toLowerCase();				
			}
		}else{
			// A set without a tabgraphicid gets the fixed tab id "fff".
			this.tabGraphicId = "fff";
		}

		// These getters throw JSONException when a key is missing, so all of these keys are
		// required; owned and stickers are optional.
		this.rank = jsonObject.getInt("rank");
		this.dateCreated = jsonObject.getString("datecreated");
		this.dateUpdated = jsonObject.getString("dateupdated");
		this.termsAndConditions = jsonObject.getString("tandc");
		this.previousPrice = jsonObject.getDouble("previousprice");
		this.category = jsonObject.getString("category");
		this.price = jsonObject.getDouble("price");

		if(jsonObject.has("owned")){
			this.owned = jsonObject.getBoolean("owned");
		}
		
		if(jsonObject.has("stickers")){
			JSONArray stickers = jsonObject.getJSONArray("stickers");
			this.stickerCount = stickers.length();
		}
	}
	
	public String getSetId() {
		return this.setId;
	}	

	public String getSetName() {
		return this.setName;
	}	

	/**
	 * Parses both creation dates as dd/MM/yyyy HH:mm:ss.SSS and negates Date.compareTo, so a newer
	 * set sorts first: this set on 02/01 against another on 01/01 gives 1, which is returned as
	 * -1. A null date or a parse failure leaves 0, so such sets compare equal.
	 */
	public int compareDate(StickerSet another) {
		int result = 0; 

		if(this.dateCreated != null && another.getDateCreated() != null){
			String pattern="dd/MM/yyyy HH:mm:ss.SSS";
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			try {
				Date d1 = sdf.parse(this.dateCreated);
				Date d2 = sdf.parse(another.getDateCreated());

				result = d1.compareTo(d2);

			} catch (ParseException e) {	}
			
			
		}
		
		result *= -1;
		return result;
	}

	/**
	 * Writes every field except stickerCount, using the same keys that the JSON constructor reads.
	 */
	protected String toJson() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("setid", this.setId);
		jsonObject.put("setname", this.setName);
		jsonObject.put("description",this.description);
		jsonObject.put("titlegraphicid",this.titleGraphicId);
		jsonObject.put("tabgraphicid",this.tabGraphicId);
		jsonObject.put("rank",this.rank);
		jsonObject.put("datecreated",this.dateCreated);
		jsonObject.put("dateupdated",this.dateUpdated);
		jsonObject.put("tandc",this.termsAndConditions);
		jsonObject.put("previousprice",this.previousPrice);
		jsonObject.put("category",this.category);
		jsonObject.put("price",this.price);
		jsonObject.put("owned",this.owned);

		return jsonObject.toString();
	}
	
	@Override
	public int compareTo(Object another) {

		// Throws ClassCastException when given anything other than a StickerSet.
		StickerSet otherStickerSet = (StickerSet)another;
		
		int result = this.compareDate(otherStickerSet);
		
		return result;
	}

	public String getTitleGraphicId() {
		return this.titleGraphicId;
	}

	public String getTabGraphicId() {
		return this.tabGraphicId;
	}

	public String getDateCreated() {
		return this.dateCreated;
	}

	public String getDateUpdated() {
		return this.dateUpdated;
	}

	public double getPrice() {
		return this.price;
	}

	public int getStickerCount() {
		return this.stickerCount;
	}

	public String getJson() {
		return this.json;
	}

}
