package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.call.LocationTask;

import java.text.DecimalFormat;

/**
 * Shows the looked-up GPS coordinates on the settings screen.
 * 
 *
 */
public class SettingsRatesTask extends LocationTask 
{
	final SettingsCallActivity activity;

    /**
     * Constructs the object with the associated activity.
     * 
     * @param settingsCallActivity the settings activity that is updated.
     * @param contextActivity the calling activity.
     */
    public SettingsRatesTask(SettingsCallActivity settingsCallActivity, Activity contextActivity) 
    {
        super(contextActivity);
        
        this.activity = settingsCallActivity;
     }
    
    /**
     * Shows the coordinates rounded to two decimals when the lookup succeeded.
     * 
     * @param lookupResult the result of the location lookup.
     */
    @Override
    protected void showResult(Integer lookupResult) 
	{
    	super.showResult(lookupResult);
    	
    	// Only a lookup result of 1 updates the coordinates; any other value leaves the shown text
    	// as it was.
    	if (lookupResult.intValue() == 1) {
    		double latitude = this.latitude;
    		double longitude = this.longitude;
    		
    		// At most two decimals, trailing zeros dropped, half-even rounding: 51.5074 gives
    		// "51.51" and 2.0 gives "2".
    		DecimalFormat df = new DecimalFormat("#.##");
    		
    		SettingsCallActivity.gpsLatitudeView.setText(df.format(latitude));
    		SettingsCallActivity.gpsLongitudeView.setText(df.format(longitude));
    	}
	}
    
    /**
     * Updates the UI thread.
     */
    @Override
 	protected void onPostExecute(Object result) 
    {
    	// result must be an Integer, else the cast throws.
    	showResult((Integer)result);
    }
}
