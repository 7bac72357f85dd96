/*
 * Runs on the UI thread after a sticker set load parses its data. It shows downloaded banners,
 * starts downloads for any banner, title or tab image missing on disk, and gives the sorted sets
 * to a new list adapter. The banner size, the set list and the adapter are written into the store
 * activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltadex.android.horizoncalllibrary.sticker.StickerBanner;
import com.peltadex.android.horizoncalllibrary.sticker.StickerSet;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.File;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

class StickerImagesLoadRunnable implements Runnable
{
	final StickerSetLoadTask task;
	
	StickerImagesLoadRunnable(StickerSetLoadTask task)
	{
		this.task = task;
	}
	
	@Override
	public void run()
	{
		for (int i = 0; i < task.banners.length(); i++)
		{
			try
			{
				// A banner that fails to parse is skipped by the empty catch below.
				JSONObject bannerJSONObject = (JSONObject) task.banners.get(i);
				
				StickerBanner banner = new StickerBanner(bannerJSONObject);
				
				Bitmap bitmap = BitmapFactory.decodeFile(Constants.getStickerPath(banner.getSetId(), banner.getBannerGraphicId()));
				
				// For a banner that does not decode, a download starts under the set id plus the
				// graphic id, and nothing is shown for that banner in this pass.
				if (bitmap == null)
				{
					String uniqueId = banner.getSetId() + banner.getBannerGraphicId();
					
					new StickerDownloadTask(task.stickerActivity, task.activity, uniqueId, false).start(new String[0]);
				}
				
				else
				{
					ImageView imageView = new ImageView(task.activity);
					
					imageView.setImageBitmap(bitmap);
					
					// Only the last three banners join the flipper: of five banners, indexes 2, 3
					// and 4 pass.
					if ((i + 3) >= task.banners.length()) task.stickerActivity.bannerFlipper.addView(imageView);
					
					// The flipper size is set from the first banner that decodes while either
					// stored size is still zero.
					if (task.stickerActivity.bannerHeight == 0 || task.stickerActivity.bannerWidth == 0)
					{
						task.stickerActivity.bannerWidth = StickerStoreActivity.listViewStickerSets.getWidth();
						
						float width = bitmap.getWidth();
						
						if (width != 0) // avoid dividing by zero
						{
							// A 300 px wide banner on a 600 px list gives a scale of 2, so a
							// height of 100 px becomes 200 px.
							float scale = (float) task.stickerActivity.bannerWidth / width;
							
							task.stickerActivity.bannerHeight = (int) ((float) bitmap.getHeight() * scale);
							task.stickerActivity.bannerFlipper.setLayoutParams(new LinearLayout.LayoutParams(task.stickerActivity.bannerWidth, task.stickerActivity.bannerHeight));
						}
					}
				}
			}
			
			catch (JSONException e)
			{
			}
		}
		
		int size = task.stickerSets.size();
		
		for (int i = 0; i < size; i++)
		{
			StickerSet stickerSet = (StickerSet) task.stickerSets.get(i);
			
			String filename = Constants.getStickerPath(stickerSet.getSetId(), stickerSet.getTitleGraphicId());
			
			// Title and tab images are checked by file existence only, and each missing one gets
			// its own download.
			if (!(new File(filename).exists()))
			{
				String uniqueId = stickerSet.getSetId() + stickerSet.getTitleGraphicId();
				
				new StickerDownloadTask(task.stickerActivity, task.activity, uniqueId, false).start(new String[0]);
			}
			
			filename = Constants.getStickerPath(stickerSet.getSetId(), stickerSet.getTabGraphicId());
			
			if (!(new File(filename).exists()))
			{
				String uniqueId = stickerSet.getSetId() + stickerSet.getTabGraphicId();
				
				new StickerDownloadTask(task.stickerActivity, task.activity, uniqueId, false).start(new String[0]);
			}
		}
		
		// An empty list shows the empty view and keeps the old adapter.
		if (task.stickerSets.size() > 0)
		{
			Collections.sort(task.stickerSets);
			task.stickerActivity.stickerSets = task.stickerSets;
			task.stickerActivity.emptyView.setVisibility(View.GONE);
			task.stickerActivity.stickerListAdapter = new StickerListAdapter(task.stickerActivity, task.activity, task.stickerSets);
			StickerStoreActivity.listViewStickerSets.setAdapter(task.stickerActivity.stickerListAdapter);
		}
		
		else
		{
			task.stickerActivity.emptyView.setVisibility(View.VISIBLE);
		}
	}
}
