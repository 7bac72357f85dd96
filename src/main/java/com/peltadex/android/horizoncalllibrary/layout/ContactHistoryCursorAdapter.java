/*
 * Binds rows of a call-history cursor into list items. newView inflates the row layout. bindView
 * reads the cursor's columns by fixed index and fills the time, duration, units and data texts,
 * showing units only when the charge calculator's balance check is on. The row views are held in
 * fields that each bindView call overwrites, so they always point at the last row bound.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.util.Calendar;

public class ContactHistoryCursorAdapter extends CursorAdapter
{

	final ContactHistoryActivity activity;
	protected int selectedPosition = -1;

	// +-----------------------------------------------------------------------+
	// | Non-UI elements
	// +-----------------------------------------------------------------------+
	Calendar timeCalendar = Calendar.getInstance();
	Calendar dateCalendar = Calendar.getInstance();

	// +-----------------------------------------------------------------------+
	// | UI Elements
	// +-----------------------------------------------------------------------+
	protected LinearLayout rowHolder;
	protected Button callButton;
	protected LinearLayout dividerLayout;
	protected TextView timeText;
	protected TextView durationText;
	protected TextView unitsText;
	protected TextView dataUsedText;

	/**
	 * The first argument supplies the inflater service for newView, and the second is the context
	 * the CursorAdapter is built on. Flags 0 means no content observer is registered and there is
	 * no automatic requery.
	 */
	public ContactHistoryCursorAdapter (ContactHistoryActivity context, Context context1, Cursor c)
	{
		super(context1, c, 0);
		this.activity = context;
	}

	/**
	 * Splits a count of seconds into hours, minutes and seconds, each padded to at least two
	 * digits. For example, 3725 gives 1 hour, a remainder of 125, then 2 minutes and 5 seconds, so
	 * it returns "01:02:05". Hours of 100 or more print with all their digits.
	 */
	public String formatDuration (int totalDurationSec)
	{
		int hours = totalDurationSec / 3600;
		int remainder = totalDurationSec % 3600;
		int minutes = remainder / 60;
		int seconds = remainder % 60;

		return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
	}

	@Override
	public void bindView (View view, Context context, Cursor cursor)
	{
		rowHolder = (LinearLayout) view.findViewById(ViewIds.linearLayoutListRowHolder);
		callButton = (Button) view.findViewById(ViewIds.buttonCall);
		dividerLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutDivider);
		timeText = (TextView) view.findViewById(ViewIds.textViewTime);
		durationText = (TextView) view.findViewById(ViewIds.textViewDuration);
		unitsText = (TextView) view.findViewById(ViewIds.textViewUnits);
		dataUsedText = (TextView) view.findViewById(ViewIds.textViewDataUsed);

		cursor.getString(1);
		// Columns are read by position: 2 is the duration in seconds, 3 the units, 4 the data
		// used, and 6 the call time text, which is shown as is.
		int durationSec = cursor.getInt(2);
		int units = cursor.getInt(3);
		int dataUsed = cursor.getInt(4);
		cursor.getString(5);
		String cdt = cursor.getString(6);

		timeText.setText(cdt);

		String durationString = formatDuration(durationSec);
		// Units are divided by 100 as a double, so 250 shows as 2.5. Data uses integer division by
		// 1000, so 1999 shows as 1kB.
		double unitsDisplay = (double) units / 100;
		int dataUsedDisplay = dataUsed / 1000;

		/*
		 * Show the units only when enabled in the call settings
		 */
		if (CallRouter.chargeCalculator.balanceCheckEnabled)
		{
			unitsText.setVisibility(View.VISIBLE);
			// Zero or negative units show the no-units text instead of a number.
			if (unitsDisplay > 0)
			{
				unitsText.setText(unitsDisplay + " " + StringResources.unitsLabel);
			}
			else
			{
				unitsText.setText(StringResources.noUnitsText);
			}
		}
		else
		{
			unitsText.setVisibility(View.GONE);
		}
		dataUsedText.setText(dataUsedDisplay + "kB");
		durationText.setText(durationString);
	}

	@Override
	public View newView (Context context, Cursor cursor, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(LayoutResources.contact_history_listitem, parent, false);
		return v;
	}
}
