/*
 * Holds one sticker: its id, alt text, image type, an optional decoded image and url, and a JSON
 * form that is cached through Session. An id packs the set key in its first six characters and the
 * locale in the next three, and the static helpers slice these out and lower-case them.
 * Constructors either parse JSON through parseJson or build it through buildJson, and saveToCache
 * then stores that JSON under the set key and locale.
 */
package com.peltadex.android.horizoncalllibrary.sticker;

import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Sticker {
	protected byte[] imageBytes;
	protected String altText;
	protected String id;
	protected String imageType;
	protected String url;
	protected String path;
	protected String localeCode;
	protected String setKey;
	protected JSONObject json;

	/**
	 * The id must have at least nine characters, or the substring calls throw.
	 */
	public Sticker(String id) {
		this.id = id;
		this.localeCode = extractLocale(this.id);
		this.setKey = extractSetId(this.id);
	}

	public Sticker(String stickerSetId, String jsonString) throws JSONException {
		this.setKey = stickerSetId.toLowerCase();
		json = new JSONObject(jsonString);
		parseJson(json);
	}

	public Sticker(String setKey, String locale, String imageType, String altText) throws JSONException{
		this.setKey = setKey.toLowerCase();
		this.localeCode = locale;
		// The id joins the lower-cased set key and the locale, so the locale used in the path is
		// read back from positions 6..8 of it.
		this.id = this.setKey + locale;
		this.imageType = imageType;
		this.path = Constants.getPathPrefix(setKey) + extractLocale(this.id);
		this.altText = altText;
		buildJson(id, imageType, altText);
	}

	public Sticker(String setKey, JSONObject jsonObject) throws JSONException {
		this.setKey = setKey.toLowerCase();
		this.json = jsonObject;
		parseJson(jsonObject);
	}

	public byte[] getIdBytes(){
		return this.id.toString().getBytes();
	}
	
	public String getIdLower(){
		return this.id.toLowerCase();
	}
	
	public static String extractLocale(String id){
		// Takes characters 6 to 8, so "abc123eng" gives "eng".
		return id.substring(6, 9).toLowerCase();
	}

	public static String extractSetId(String id){
		return id.substring(0, 6).toLowerCase();
	}

	/** The folder and file name of the sticker's JSON, beside its image. */
	public static String getFolder(String id){
		return Constants.getPathPrefix(extractSetId(id));
	}

	public static String getFileName(String id){
		return extractLocale(id) + ".json";
	}
	
	public String getAltText() {
		return altText;
	}

	public String getPath() {
		return path;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	public int getImageSize(){
		int size = 0;
		
		if(this.imageBytes != null){
			size = this.imageBytes.length;
		}
		
		return size;
	}
	
	public boolean saveToCache(){
		boolean result = false;
		
		// Needs json to have been set by a constructor that parses or builds it; Sticker(String
		// id) leaves it null.
		if (StringUtils.isEmpty(this.json.toString())) {
        	result = false;
        }else{        	
        	String localeCode = this.id;
        	// An id of three characters or fewer is used whole as the locale code.
        	if (this.id.length() > 3){
        		localeCode = extractLocale(this.id);        		
        	}
        	result = Session.addOrUpdateSticker(this.setKey, localeCode, this.json.toString());
        }
		
        return result;
	}
protected void buildJson(String id, String imageType, String altText) throws JSONException{
    json = new JSONObject();
    json.put("id", id.toLowerCase());
    json.put("alttext", altText);
    json.put("imagetype", imageType);
    
	}

	public static String lastTwoSegments(String path){
		String result = "";

		if(!StringUtils.isEmpty(path)){
			// Joins the last two segments with no separator, so "a/b/c" gives "bc"; a path without
			// "/" throws ArrayIndexOutOfBoundsException.
			String[] segments = path.split("/");
			int len = segments.length;
			int lastIndex = len - 1;
			result = segments[lastIndex -1] + segments[lastIndex];
		}

		return result;
	}

	protected void parseJson(JSONObject jsonObject) throws JSONException{
		this.id = jsonObject.getString("id");

		if(jsonObject.has("alttext")){
			this.altText = jsonObject.getString("alttext");
		}else{
			this.altText = StringResources.defaultAltText;
		}

		this.imageType = jsonObject.getString("imagetype");

		// Get path
		if(this.id.length() > 3){
			this.path = Constants.getPathPrefix(extractSetId(this.id)) + extractLocale(this.id);
		}else{
			this.path = Constants.getPathPrefix(this.setKey) + this.id;
		}
		
		// Decode imageBytes
		String imageString = null;
		
		if(jsonObject.has("image")){
			imageString = jsonObject.getString("image");
			try{
				// Flag 0 is Base64.DEFAULT; malformed input leaves imageBytes null, so
				// getImageSize then reports 0.
				this.imageBytes = Base64.decode(imageString, 0);
			}catch(IllegalArgumentException e){
				this.imageBytes = null;
			}
		}
		
		// If link object get requested url
		if(jsonObject.has("url")){
			this.url = jsonObject.getString("url");
		}
	}

}
