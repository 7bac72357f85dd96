package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * ExpandableListView that survives a draw pass made while its adapter and footers are being
 * replaced: ExpandableListView.dispatchDraw can then index past its flat list positions and
 * throw. That frame is skipped; the next layout draws the new data.
 */
public class PatchedExpandableListView extends ExpandableListView
{
	public PatchedExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		try
		{
			super.dispatchDraw(canvas);
		}
		catch (IndexOutOfBoundsException e)
		{
			Session.logError(PatchedExpandableListView.class.getName(), "Draw skipped while the list changed", e);
		}
	}
}
