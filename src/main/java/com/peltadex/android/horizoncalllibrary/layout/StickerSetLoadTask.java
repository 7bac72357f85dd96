/*
 * Sticker filter load for the store screen: after the parent parses the response, the banner and
 * set display work is posted to the UI thread, and a failed load reports its response code to the
 * store.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.sticker.StickerFilterLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerSetLoadTask extends StickerFilterLoader
{
	final StickerStoreActivity stickerActivity;
	
	public StickerSetLoadTask(StickerStoreActivity stickerActivity, Activity activity, String setId, boolean ignoreCache)
	{
		super(activity, setId, ignoreCache);
		
		this.stickerActivity = stickerActivity;
	}
	
	@Override
	protected int parseObject(JSONObject jsonObject) throws JSONException
	{
		super.parseObject(jsonObject);
		
		activity.runOnUiThread(new StickerImagesLoadRunnable(this));

		return 0;
	}

	/**
	 * A load that failed (result below 0) is reported to the store.
	 */
	@Override
	protected void onResult(Integer result)
	{
		super.onResult(result);
		// A null result is not treated as a failure.
		if (result != null && result < 0)
		{
			stickerActivity.showLoadError(responseCode);
		}
	}
}
