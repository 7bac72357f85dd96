/*
 * Kind of row a ContactViewHolder belongs to: contact or header.
 */
package com.peltadex.android.horizoncalllibrary.layout;

public enum RowType
{
	LIST_ITEM,
	HEADER_ITEM
}
