/*
 * Pairs a Calendar with an integer index; the constructor stores both and the getters return the
 * same values.
 */
package com.peltadex.android.horizoncalllibrary.support;

import java.util.Calendar;

public class CalendarEntry 
{
	protected Calendar calendar;

	protected int index;

	public CalendarEntry(Calendar calendar, int index) 
	{
		super();
		this.calendar = calendar;
		this.index = index;
	}
	
	public Calendar getCalendar()
	{
		return calendar;
	}
	
	public int getIndex()
	{
		return index;
	}
}
