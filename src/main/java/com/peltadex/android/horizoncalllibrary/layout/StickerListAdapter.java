/*
 * List adapter for the sticker store that builds one row per sticker set. It fills the name,
 * price, sticker count, update date and a downloaded tick from the set's stored JSON, and loads a
 * preview image from the sticker path. Rows are inflated fresh for every position, and a set named
 * Default Stickers gets an empty placeholder row. A tap on a row opens the set, and a tap on the
 * status icon goes to the store activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.sticker.StickerSet;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerListAdapter extends ArrayAdapter implements Filterable
{
	final StickerStoreActivity activity;
	protected LayoutInflater inflater = null;
	protected Activity context = null;
	protected ArrayList items;
	
	public StickerListAdapter(StickerStoreActivity activity, Activity context, ArrayList items)
	{
		super(context, LayoutResources.sticker_store_listitem, items);
		
		this.activity = activity;
		this.context = context;
		this.items = items;
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}
	
	protected View createItemView(StickerSet stickerSet, View view, ViewGroup parent)
	{				
		final String setId = stickerSet.getSetId();
		String json = stickerSet.getJson();
		// Fallback graphic id for the preview, used when the set has no JSON or the JSON fails to
		// parse before the title graphic is read.
		String graphicNum = "001";
		// A set counts as downloaded only when the session reports exactly 1 for it; any other
		// value leaves the tick off.
		boolean downloaded = (Session.isStickerSetDownloaded(setId) == 1);
		Date date;
		int numStickers = 0;
		
		double price = 0;
		
		View rowView = inflater.inflate(LayoutResources.sticker_store_listitem, parent, false);
		LinearLayout stickerCountLayout = (LinearLayout) rowView.findViewById(ViewIds.linearLayoutStickerCount);
		TextView textViewSetName = (TextView) rowView.findViewById(ViewIds.textViewSetName);
		TextView textViewStickerCount = (TextView) rowView.findViewById(ViewIds.textViewStickerCount);
		TextView textViewStickerCountValue = (TextView) rowView.findViewById(ViewIds.textViewStickerCountValue);
		TextView textViewUnits = (TextView) rowView.findViewById(ViewIds.textViewUnits);
		TextView textViewUnitsValue = (TextView) rowView.findViewById(ViewIds.textViewUnitsValue);
		TextView textViewDate = (TextView) rowView.findViewById(ViewIds.textViewDatePurchased);
		
		ImageView imageViewPreview = (ImageView) rowView.findViewById(ViewIds.imageViewPreview);
		ImageView imageViewStatus = (ImageView) rowView.findViewById(ViewIds.imageViewStatus);
		
		Drawable backgroundDrawable;
		
		try
		{
			// Without JSON, the row keeps its layout defaults for text and uses graphic 001; a
			// JSONException also skips to the preview step and leaves the later fields unset.
			if (StringUtils.isNotEmpty(json))
			{
				JSONObject stickerSetJSONObject = new JSONObject(json);
				
				StickerSet storedStickerSet = new StickerSet(stickerSetJSONObject);
				textViewSetName.setText(storedStickerSet.getSetName());
				
				
				price = storedStickerSet.getPrice();
				
				// A price of zero or below shows the free label and hides the units label, while
				// 2.5 shows "2.5" with units visible.
				if (price <= 0)
				{
					textViewUnitsValue.setText(StringResources.freeLabel);
					textViewUnits.setVisibility(View.GONE);
				}
				
				else
				{		
					textViewUnitsValue.setText(String.valueOf(price));
					textViewUnits.setVisibility(View.VISIBLE);
				}

				numStickers = storedStickerSet.getStickerCount();
				
				// A count of zero or less leaves the count text as laid out, but the count layout
				// is still shown.
				if (numStickers > 0) textViewStickerCountValue.setText(String.valueOf(numStickers));
				
				stickerCountLayout.setVisibility(View.VISIBLE);
				
				try
				{
					// The update date must be in dd/MM/yyyy HH:mm:ss.SSS form; a string that fails
					// to parse leaves the date text unset.
					date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.getDefault()).parse(storedStickerSet.getDateUpdated());
					textViewDate.setText(activity.formatDate(date));
				}
				
				catch (ParseException e)
				{
				}
				
				graphicNum = storedStickerSet.getTitleGraphicId();
				
				if (downloaded)
				{
					imageViewStatus.setBackgroundResource(DrawableIds.tick);
				}
			}
		}

		catch (JSONException e)
		{
		}
		
		// The preview path combines the set id and the graphic id; a missing or unreadable file
		// gives null, and the preview then gets no background.
		backgroundDrawable = Drawable.createFromPath(Constants.getStickerPath(setId, graphicNum));
		
		if (backgroundDrawable != null)
		{
			imageViewPreview.setBackground(backgroundDrawable);
		}
		
		rowView.setOnClickListener(new StickerListSelectListener(this, setId));
		imageViewStatus.setOnClickListener(new StickerListActionListener(this, setId));		
		
		return rowView;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		StickerSet storedStickerSet = (StickerSet) this.items.get(position);
		
		String setName = storedStickerSet.getSetName();
		
		// Matching ignores case, so the name in any letter case gets the placeholder row.
		if (setName.equalsIgnoreCase("Default Stickers"))
		{
			View emptyView = inflater.inflate(LayoutResources.dummy, parent, false);
			
			return emptyView;
		}
		
		return createItemView(storedStickerSet, view, parent);
	}
}
