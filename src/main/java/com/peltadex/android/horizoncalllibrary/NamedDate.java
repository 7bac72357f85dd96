/*
 * Pairs a name with a date; equality rests on the name alone.
 */
package com.peltadex.android.horizoncalllibrary;

import java.util.Date;

public class NamedDate {

	private String name;
	private Date date;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public Date getDate()
	{
		return this.date;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;

		NamedDate that = (NamedDate) o;

		// The date is not compared, so two entries with the same name and different dates are
		// equal.
		if (!(this.getName().equals(that.getName())))
			return false;

		return true;
	}
}
