package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.sticker.StickerPreview;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerBackgroundLoadTask extends StickerPreview
{
	public StickerBackgroundLoadTask(Activity activity, String setId, boolean ignoreCache)
	{
		super(activity, setId, ignoreCache);
	}
	
	@Override
	protected int parseObject(JSONObject jsonObject) throws JSONException
	{
		super.parseObject(jsonObject);
		
		// The parent's parseObject must run first because it fills imageData, which is Base64
		// text decoded here. Only the finished drawable is passed to the UI thread.
		byte[] imageBytes = Base64.decode(imageData, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		Drawable drawable = new BitmapDrawable(bitmap);
		
		activity.runOnUiThread(new StickerBackgroundRunnable(this, drawable));
		
		return 0;
	}
}
