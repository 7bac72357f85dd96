package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.sticker.StickerLoader;

/**
 * Fetches one graphic of the store (a banner, or a set's title or tab picture) by its unique id,
 * set id followed by graphic id, into its sticker path, then redraws the store's rows.
 */
public class StickerDownloadTask extends StickerLoader
{
	final StickerStoreActivity stickerActivity;

	public StickerDownloadTask(StickerStoreActivity stickerActivity, Activity activity, String uniqueId, boolean showProgress)
	{
		super(activity, uniqueId, showProgress);
		this.stickerActivity = stickerActivity;
	}

	public void start(String... params)
	{
		executeTask((Object[]) params);
	}

	@Override
	protected void onResult(Integer result)
	{
		super.onResult(result);
		if (result != null && result == 0)
		{
			stickerActivity.refresh();
		}
	}
}
