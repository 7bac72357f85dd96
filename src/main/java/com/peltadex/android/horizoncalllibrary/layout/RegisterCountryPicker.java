/*
 * Shows a country list that can be filtered. onCreate attaches a CountryFilterWatcher to the
 * optional filter field, loads the full list through filterCountries with an empty filter, and
 * then scrolls to the index reported by countryAdapter. Each filterCountries call replaces the
 * list adapter with a new CountryPickerAdapter built for the given text.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class RegisterCountryPicker extends ListActivity
{
	protected final CountryListLoader countryAdapter = new CountryListLoader();
	protected List<String> countryCodes = new ArrayList<String>();
	protected List<String> countryNames = new ArrayList<String>();
	protected List<String> countryIsoCodes = new ArrayList<String>();
	
	protected EditText editTextFilter;
	protected static int noSelection = -1;
	
	protected static int defaultIndex = 0;
	
	protected void filterCountries(String filter)
	{
		setListAdapter(new CountryPickerAdapter(this, this, filter));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutResources.register_country_chooser);
		
        editTextFilter = (EditText) findViewById(ViewIds.editTextFilter);
        
        // The layout may not contain a filter field; the list then stays unfiltered.
        if (editTextFilter != null)
        {
        
	        editTextFilter.addTextChangedListener(new CountryFilterWatcher(this));
        }
        
        filterCountries("");
		
        final ListView lv = getListView();
        lv.setSelection(countryAdapter.getSelectedIndex());
	}
}
