package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text fields of the conversation screen's send bar (message and subject). Used from layouts,
 * so it has the inflation constructors.
 */
public class EditTextWithDelete extends EditText
{
	public EditTextWithDelete(Context context)
	{
		super(context);
	}

	public EditTextWithDelete(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EditTextWithDelete(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
}
