package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.call.LocationTask;

import java.text.DecimalFormat;

/**
 * Looks up location from MoreActivity. After the base task handles the result, it writes latitude
 * and longitude into MoreActivity's shared text views.
 */
public class ResultFormatTask extends LocationTask
{
	final MoreActivity activity;
	
	public ResultFormatTask(final MoreActivity act,final Activity callingActivity) 
	{
		super(callingActivity); 		
		this.activity = act;
	}

	@Override
	protected void showResult (Integer result)
	{			
		super.showResult(result);
		
		// Only a result of 1 updates the views.
		if (result == 1)
		{				
			final double dLatitude = this.latitude;
			
			final double dLongitude = this.longitude;
			
			// The pattern #.## keeps at most two decimals and drops trailing zeros, so 51.5074
			// shows as 51.51 and 2.0 shows as 2.
			final DecimalFormat df = new DecimalFormat("#.##");
			
			MoreActivity.latitudeText.setText(df.format(dLatitude));
			
			MoreActivity.longitudeText.setText(df.format(dLongitude));
		}				
	}

	
}
