/*
 * Lists the countries of a RegisterCountryPicker that match a filter, and turns a tap on a row
 * into a choice. The constructor fills the picker's three parallel lists through its
 * countryAdapter. getView binds each row with a click listener that holds its position.
 * selectCountry converts that filtered position into an index in the full list, stores it through
 * RegisterFragment.setSelectedCountry, and finishes the picker.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class CountryPickerAdapter implements ListAdapter
{
	final RegisterCountryPicker picker;
	protected Activity activity;


	public CountryPickerAdapter(RegisterCountryPicker registerCountryPicker, Activity context, String filter) 
	{  
		picker = registerCountryPicker;
		activity = context; 
		
		loadCountries(activity, filter);
	}

	public void selectCountry(int position)
	{
		// Stores the choice in RegisterFragment's static field, which its onResume reads as an
		// index into the full list, then closes the picker.
		List<String> isoCodes = new ArrayList<String>();
		// The filtered position is matched by ISO code against a full list loaded with an empty
		// filter. For example, filtered row 0 whose code sits at 40 in the full list stores 40; a
		// code that is not found stores -1, which RegisterFragment treats as no pick.
		new CountryListLoader().loadCountries(activity, new ArrayList<String>(), new ArrayList<String>(), isoCodes, "");
		RegisterFragment.setSelectedCountry(isoCodes.indexOf(picker.countryIsoCodes.get(position)));
		
		picker.finish();
	}

	public void loadCountries(Activity context, String filter)
	{
		// Fills the picker's lists in place using the filter. The selected index is published on
		// the static firstIndex.
		// The loader appends, so the lists of the previous filter are emptied first.
		picker.countryCodes.clear();
		picker.countryNames.clear();
		picker.countryIsoCodes.clear();
		// getView and selectCountry read the three lists at the same position, so the lists must
		// stay aligned.
		picker.countryAdapter.loadCountries(context, picker.countryCodes, picker.countryNames, picker.countryIsoCodes, filter);
		
		RegisterCountryPicker.defaultIndex = picker.countryAdapter.getSelectedIndex();
	}

	@Override
	public boolean areAllItemsEnabled() 
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position) 
	{
		// No row is enabled for the list's own selection; taps reach selectCountry only through
		// the click listener that getView sets on each row.
		return false;
	}

	@Override
	public int getCount() 
	{
		return picker.countryNames.size();
	}	

	@Override
	public Object getItem(int position)
	{
		// Returns the dialling code, not the country name.
		return picker.countryCodes.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}    

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getItemViewType(int position) 
	{
		return 0;
	}


	@Override
	public boolean hasStableIds() 
	{
		return false;
	}


	@Override
	public boolean isEmpty() 
	{
		return false;
	}

	/**
	 * Observers are never notified, so refilling the lists through loadCountries does not by
	 * itself signal an attached list.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) 
	{		
	}


	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) 
	{
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		if (view == null) 
		{
			LayoutInflater inflater = activity.getLayoutInflater();           
			view = inflater.inflate(LayoutResources.spinner_country_code, null);           
		}

		RelativeLayout rl = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutCountryCode);
				
		// A new listener is set on every bind, so a recycled row reports its current position.
		rl.setOnClickListener(new CountryPickerItemClickListener(this, position));

		TextView country = (TextView) view.findViewById(ViewIds.textViewCountryName); 
		TextView code = (TextView) view.findViewById(ViewIds.textViewCountryCode);
		
		String c = picker.countryNames.get(position);
		String p = picker.countryCodes.get(position);
		
		country.setText(c);
		code.setText("+" + p);
		
		return view;
	}
}
