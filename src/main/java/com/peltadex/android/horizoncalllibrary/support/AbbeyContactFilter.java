package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ColourResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.protocol.SuggestionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import shared.contacts.search.lookup.errors.ContactLookupException;

/**
 * Number field with contact suggestions (layout abbey_contact_filter). Typing, pasting or keypad
 * input searches the device's phone numbers and names for the text, after a short pause, and lists
 * the matches; picking one puts its number in the field and its name above it.
 */
public class AbbeyContactFilter extends LinearLayout implements TextWatcher, AbsListView.OnScrollListener
{
	/** The text of the last search; ContactSuggestionAdapter highlights it. */
	static String filterText = "";
	static int highlightColor;
	static Bitmap defaultAvatar;
	private static final int searchDelay = 300;
	private static final int maxResults = 50;

	Activity activity;
	TextView numberField;
	EditText searchField;
	View suggestionsView;
	/** The suggestions of the last search, null before the first one. */
	protected ContactSuggestionAdapter results;
	protected boolean showAllContacts;
	private final List<SuggestionItem> suggestions = new ArrayList<SuggestionItem>();
	private final Handler searchHandler = new SearchHandler(this);

	public AbbeyContactFilter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		if (context instanceof Activity)
		{
			activity = (Activity) context;
		}
		LayoutInflater.from(context).inflate(LayoutResources.abbey_contact_filter, this, true);
		numberField = (TextView) findViewById(ViewIds.textViewContactName);
		searchField = (EditText) findViewById(ViewIds.editTextFilterContact);
		suggestionsView = findViewById(ViewIds.listViewFilteredContacts);
		highlightColor = getResources().getColor(ColourResources.BlueHighlight);
		if (defaultAvatar == null)
		{
			defaultAvatar = Session.toCircleBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.default_avatar));
		}
		searchField.addTextChangedListener(this);
		searchField.setOnLongClickListener(new PasteLongClickListener(this));
		((ListView) suggestionsView).setOnScrollListener(this);
	}

	public String getFilterText()
	{
		return searchField.getText().toString();
	}

	/** Replaces the text; a chosen contact's name is cleared. */
	public void setFilterText(String text)
	{
		numberField.setText("");
		searchField.setText(text);
	}

	public void appendChar(char c)
	{
		numberField.setText("");
		searchField.append(String.valueOf(c));
	}

	public void deleteLastChar()
	{
		String text = getFilterText();
		if (text.length() > 0)
		{
			setFilterText(text.substring(0, text.length() - 1));
		}
	}

	/** With true, an empty filter lists every number instead of none. */
	public void setShowAllContacts(boolean showAllContacts)
	{
		this.showAllContacts = showAllContacts;
	}

	/**
	 * Collects the phone numbers whose digits contain the digits of text, or whose contact name
	 * contains text (ignoring case), at most maxResults of them.
	 */
	void searchContacts(Activity activity, String text) throws ContactLookupException
	{
		suggestions.clear();
		String lower = text.trim().toLowerCase(Locale.getDefault());
		String digits = Session.normalizePhoneNumber(text);
		if (lower.length() == 0 && !showAllContacts)
		{
			return;
		}
		Context context = activity != null ? activity : getContext();
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");
			while (cursor != null && cursor.moveToNext() && suggestions.size() < maxResults)
			{
				String name = cursor.getString(1) == null ? "" : cursor.getString(1);
				String number = cursor.getString(2);
				if (number == null)
				{
					continue;
				}
				boolean numberMatch = digits.length() > 0 && Session.normalizePhoneNumber(number).contains(digits);
				if (lower.length() == 0 || numberMatch || name.toLowerCase(Locale.getDefault()).contains(lower))
				{
					suggestions.add(new SuggestionItem(cursor.getLong(0), name, number));
				}
			}
		}
		catch (RuntimeException e)
		{
			throw new ContactLookupException("Contact search failed", e);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Shows the suggestions of the last search. They stay hidden while a chosen contact's name is
	 * shown or when nothing matched.
	 */
	void refreshSuggestions()
	{
		results = new ContactSuggestionAdapter(this, getContext(), new ArrayList<SuggestionItem>(suggestions));
		((ListView) suggestionsView).setAdapter(results);
		boolean show = results.getCount() > 0 && numberField.getText().length() == 0;
		suggestionsView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		onFilterResults();
	}

	/** Hook run after each search has been shown. */
	protected void onFilterResults()
	{
	}

	/** Hook run when the user starts scrolling the suggestions, to make room for them. */
	protected void onHideKeypad()
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/** Each change restarts the wait, so only the last of several quick changes searches. */
	@Override
	public void afterTextChanged(Editable s)
	{
		searchHandler.removeMessages(0);
		searchHandler.sendEmptyMessageDelayed(0, searchDelay);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
		{
			onHideKeypad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
}
