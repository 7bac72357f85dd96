/*
 * Feeds a spinner from RegisterActivity's parallel countryCodes and countryNames lists. The
 * constructor loads every country, with an empty filter, into the activity's own lists, and
 * publishes the loader's selected index on RegisterActivity.defaultCountryIndex. Each row shows
 * the name and the code prefixed with "+". getDropDownView is not overridden, so BaseAdapter's
 * default, which returns getView, also renders the open drop-down.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class RegisterCountrySpinnerAdapter extends BaseAdapter implements SpinnerAdapter
{
	final RegisterActivity activity;
	
    protected Activity context;            

    public RegisterCountrySpinnerAdapter(RegisterActivity registerActivity1, Activity context) 
    {
    	activity = registerActivity1;
        this.context = context; 
        
        loadCountries(context);
    }
    
    public void loadCountries(Activity context)
    {
    	CountryListLoader loader = new CountryListLoader();
    	loader.loadCountries(context, activity.countryCodes, activity.countryNames, activity.countryIsoCodes, "");
    	RegisterActivity.defaultCountryIndex = loader.getSelectedIndex();
    }

    @Override
    public int getCount() 
    {
        return activity.countryNames.size();
    }

    @Override
    public Object getItem(int i) 
    {
        // The item is the dialling code at that position, not the country name.
        return activity.countryCodes.get(i);
    }

    @Override
    public long getItemId(int i) 
    {
        return i;
    }    

    @Override
    public View getView(int position, View view, ViewGroup parent) 
    {
        // Inflates a view only when the spinner offers none to reuse.
        if (view == null) 
       {
            LayoutInflater inflater = context.getLayoutInflater();           
            view = inflater.inflate(LayoutResources.spinner_country_code, null);           
        }

        TextView country = (TextView) view.findViewById(ViewIds.textViewCountryName); 
        TextView code = (TextView) view.findViewById(ViewIds.textViewCountryCode); 
        String c = activity.countryNames.get(position);
        String p = activity.countryCodes.get(position);
                
        country.setText(c);
        code.setText("+" + p); 
        
        return view;
    }    
}
