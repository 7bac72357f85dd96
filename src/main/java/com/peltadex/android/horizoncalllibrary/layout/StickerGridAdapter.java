/*
 * Binds each cursor row of a sticker set to a square image cell: newView builds an ImageView
 * cellSize pixels on each side, and bindView decodes the sticker file found from the row's set and
 * sticker ids, then attaches a StickerGridClickListener built from the row's JSON. A row whose
 * JSON fails to parse still shows its picture but gets no click listener.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.sticker.Sticker;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import org.json.JSONException;

/**
 * The stickers of one set (rows of the Stickers table) in the conversation's sticker grid; a tap
 * sends the sticker.
 */
public class StickerGridAdapter extends CursorAdapter
{
	static final String TAG = StickerGridAdapter.class.getName();

	final MessagesActivity messagesActivity;
	protected final int cellSize;

	public StickerGridAdapter(MessagesActivity messagesActivity, Activity activity, Cursor cursor)
	{
		// Flag 0 registers no content observer, so the grid changes only when a new cursor is
		// given to the adapter.
		super(activity, cursor, 0);
		this.messagesActivity = messagesActivity;
		// Four stickers across a phone screen: 80 dp cells.
		cellSize = (int) (80 * activity.getResources().getDisplayMetrics().density);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		ImageView view = new ImageView(context);
		// With a density of 2.0 each cell is 160 by 160 pixels; FIT_CENTER scales the sticker to
		// fit inside without cropping.
		view.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		String setId = cursor.getString(cursor.getColumnIndex("fStickerSetID"));
		String stickerId = cursor.getString(cursor.getColumnIndex("StickerIDinSet"));
		((ImageView) view).setImageBitmap(BitmapFactory.decodeFile(Constants.getStickerPath(setId, stickerId)));
		try
		{
			Sticker sticker = new Sticker(setId, cursor.getString(cursor.getColumnIndex("JSON")));
			view.setOnClickListener(new StickerGridClickListener(messagesActivity, sticker));
		}
		catch (JSONException e)
		{
			Session.logError(TAG, "Bad sticker " + setId + stickerId, e);
			// Cells are recycled, so clearing the listener keeps a reused view from sending the
			// sticker of the row it showed before.
			view.setOnClickListener(null);
		}
	}
}
