package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.peltadex.android.horizoncalllibrary.sticker.StickerLoader;

/**
 * Fetches the picture of a sticker received in a conversation that is not on the phone yet; the
 * conversation redraws with it (StickerLoader) and the row's progress bar goes.
 */
public class GetStickerImage extends StickerLoader
{
	final MessageListAdapter adapter;
	final ProgressBar progressBar;

	public GetStickerImage(MessageListAdapter adapter, Activity activity, String stickerId, ProgressBar progressBar,
			boolean showProgress)
	{
		super(activity, stickerId, showProgress);
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (progressBar != null)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResult(Integer result)
	{
		super.onResult(result);
		if (progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
	}
}
