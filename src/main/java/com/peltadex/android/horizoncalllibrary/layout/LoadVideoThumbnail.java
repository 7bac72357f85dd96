package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.peltadex.android.horizoncalllibrary.call.BaseAsyncTask;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;

/**
 * Loads the preview of a picture, sticker or video file (the task's one parameter) off the UI
 * thread and shows it in a message bubble. The bubble's view is recycled by the list, so the
 * image is set only while the view still has the tag it had when the task was made.
 */
class LoadVideoThumbnail extends BaseAsyncTask
{
	final MessageListAdapter adapter;
	final View view;
	final Object tag;

	LoadVideoThumbnail(MessageListAdapter adapter, View view)
	{
		this.adapter = adapter;
		this.view = view;
		this.tag = view.getTag();
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		String path = (String) params[0];
		Bitmap bitmap = DataUploadTask.decodeScaledBitmap(path, 320);
		if (bitmap == null)
		{
			bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		if (result != null && view instanceof ImageView && (tag == null || tag.equals(view.getTag())))
		{
			((ImageView) view).setImageBitmap((Bitmap) result);
		}
	}
}
