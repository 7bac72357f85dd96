/*
 * On each scroll, resets the side-index colours and then highlights the letter of the first
 * visible row. The section number is an alphabet index, which matches the child index because
 * buildSideIndex adds one child per letter in order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.AbsListView;

import com.peltadex.android.horizoncalllibrary.Session;

class SectionScrollListener implements AbsListView.OnScrollListener 
{
	final ContactsListAdapter adapter;
	
	SectionScrollListener(ContactsListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		View sectionView = null;
		
		try
		{
			ContactsFragment.applySideIndexColors();
				
			int sectionNum = adapter.getSectionForPosition(firstVisibleItem);			
			sectionView = ContactsFragment.sideIndexBar.getChildAt(sectionNum);
			
			if(sectionView != null)
			{
			    sectionView.setBackgroundColor(ContactsFragment.highlightColor);
			}			
		}
		catch(Exception ex)
		{
			// Any failure, such as a missing side bar, is logged so that scrolling continues.
			Session.logError(adapter.TAG, "Error onScroll()", ex);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
}
