/*
 * Row kinds for the contact list; each constant's ordinal serves as an adapter view type id.
 */
package com.peltadex.android.horizoncalllibrary.layout;

public enum RowType2
{
	LIST_ITEM, HEADER_ITEM
}
