/*
 * Binds the two-level recent-calls list. The cursor passed to the constructor supplies the group
 * rows, and getChildrenCursor queries Recent_Calls by each group's _id to supply its child row.
 * newGroupView and newChildView inflate the two layouts and store a RecentViewHolder as the view
 * tag; bindGroupView and bindChildView fill that holder and attach fresh listeners from this
 * package, which call back into openContactHistory, refreshDialpad, dialNumber and messageNumber.
 * Row text uses the static colours set by the constructor and the calendars and formats held as
 * fields.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ColourResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.ContactPhotoLoader;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.layout.ContactHistoryActivity;
import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class RecentCallsAdapter extends CursorTreeAdapter
{
  private static final String TAG = RecentCallsAdapter.class.getName();

  /**
   * Activity used for the clipboard, toasts, photo loading and country-code checks; refreshDialpad
   * only refreshes when it is non-null.
   */
  protected Activity activity = null;

  protected final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM H:mm", Locale.getDefault());
  protected final static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
  protected LayoutInflater inflater;
  protected final TimeZone timeZone = TimeZone.getDefault();
  protected final Locale locale = Locale.getDefault();
  /**
   * Static, so each new adapter overwrites the colours read by the previous one; bindGroupView
   * uses red only for missed calls.
   */
  protected static int colorBlack = 0;
  protected static int colorRed = 0;
  /**
   * Pattern that formatDateTime parses with after turning every colon into a hyphen, so both
   * HH:mm:ss and HH-mm-ss times parse.
   */
  protected final SimpleDateFormat storageDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", locale);
  /**
   * todayCalendar is reset to the current time at the start of every isToday call.
   */
  Calendar dateCalendar = Calendar.getInstance();
  Calendar todayCalendar = Calendar.getInstance();

  /**
   * The cursor becomes the group cursor of CursorTreeAdapter; the inflater comes from context
   * while the colours come from activity, so both must be supplied.
   */
  public RecentCallsAdapter(Activity activity, Context context, Cursor cursor)
  {
    super(cursor, context);
    this.activity = activity;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    colorBlack = activity.getResources().getColor(ColourResources.Black);
    colorRed = activity.getResources().getColor(ColourResources.Red);
  }

  /**
   * Packs the five values under ARG_ keys and launches ContactHistoryActivity from
   * MainActivity.instance rather than this adapter's activity; any exception during the launch is
   * logged and swallowed, so the click then does nothing visible.
   */
  final void openContactHistory(String contactId, String contactName, String historyNumber, String historyType, String historyDate)
  {
    try
    {
      Bundle bundle = new Bundle();
      bundle.putString("ARG_CONTACT_ID", contactId);
      bundle.putString("ARG_CONTACT_NAME", contactName);
      bundle.putString("ARG_HISTORY_NUMBER", historyNumber);
      bundle.putString("ARG_HISTORY_TYPE", historyType);
      bundle.putString("ARG_HISTORY_DATE", historyDate);

      Intent intent = new Intent(MainActivity.instance, ContactHistoryActivity.class);
      intent.putExtras(bundle);
      MainActivity.instance.startActivity(intent);
    }
    catch (Exception e)
    {
      Session.logError(TAG, "Error Selecting Contact", e);
    }
  }

  /**
   * Splits seconds into zero-padded hours, minutes and seconds: 3725 gives 3725/3600 = 1 hour,
   * 125/60 = 2 minutes and 5 seconds, so "01:02:05". Hours past 99 print in full, 360000 giving
   * "100:00:00". Expects a non-negative count.
   */
  public String formatDuration(int duration)
  {
    int hours = duration / 3600;
    int minutes = (duration % 3600) / 60;
    int seconds = duration % 60;

    return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
  }

  /**
   * Deletes the recent call with this id through Session and refreshes the dialpad's recents list
   * only when the delete reports success and an activity is attached.
   */
  protected void refreshDialpad(String id)
  {
    if (Session.deleteRecentCall(id))
    {
      if (activity != null)
      {
        DialpadFragment.refreshRecents();
      }
    }
  }

  protected boolean isToday(Date messageDate)
  {
    // Starts true and any of the three field checks can clear it; comparing era and year as well
    // as day of year keeps the same day number in another year from counting, so day 40 of a
    // different year returns false.
    boolean today = true;

    // Reading the clock on each call keeps the result tied to the real current day even when the
    // adapter outlives midnight.
    todayCalendar.setTimeInMillis(System.currentTimeMillis());
    dateCalendar.setTime(messageDate);

    if (dateCalendar.get(Calendar.ERA) != todayCalendar.get(Calendar.ERA))
    {
      today = false;
    }

    if (dateCalendar.get(Calendar.YEAR) != todayCalendar.get(Calendar.YEAR))
    {
      today = false;
    }

    if (dateCalendar.get(Calendar.DAY_OF_YEAR) != todayCalendar.get(Calendar.DAY_OF_YEAR))
    {
      today = false;
    }

    return today;
  }

  /**
   * Does nothing in advert mode; without a network it shows the no-internet message, otherwise it
   * marks the keyboard to hide and dials through a newly created DialpadFragment.
   */
  protected void dialNumber(String number)
  {
    if (!Session.isAdvertMode())
    {
      if (!Session.isNetworkAvailable())
      {
        MainActivity.showInformation(MainActivity.noInternetText);
      }
      else
      {
        DialpadFragment.keyboardHidePending = true;
        DialpadFragment dialpad = new DialpadFragment();
        dialpad.dial(number);
      }
    }
  }

  @Override
  protected void bindChildView(View childView, Context context, Cursor cursor, boolean isLastChild)
  {
    RecentViewHolder viewHolder = (RecentViewHolder) childView.getTag();

    // Columns 0 to 4 are read by position and match the first five names in the SELECT built by
    // getChildrenCursor (_id, Number, Duration, Units, Data_Used); Type and Date are looked up by
    // name.
    String histId = cursor.getString(0);
    String histNumber = cursor.getString(1);
    int duration = cursor.getInt(2);
    int units = cursor.getInt(3);
    int dataUsed = cursor.getInt(4);
    int typeIdx = cursor.getColumnIndex("Type");
    int dateIdx = cursor.getColumnIndex("Date");
    String type = cursor.getString(typeIdx);
    String date = cursor.getString(dateIdx);

    // Unlike bindGroupView, these lookups skip the Session caches and run on every bind.
    long contactId = Session.getContactIdByNumber(histNumber);
    String displayName = Session.getContactName(histNumber, false);

    String durationStr = formatDuration(duration);

    // Units are stored in hundredths, so 250 shows 2.5, and integer division makes a data value of
    // 1999 show as 1 kB.
    double unitsD = units / 100.0;
    int dataUsedKb = dataUsed / 1000;

    viewHolder.unitsText.setText("" + unitsD);
    viewHolder.dataUsedText.setText("" + dataUsedKb);

    viewHolder.durationText.setText(durationStr);

    // With balance checks on, a positive value shows with StringResources.unitsSuffix and zero or
    // less shows zeroUnitsText; with them off the units field is removed from layout.
    if (CallRouter.chargeCalculator.balanceCheckEnabled)
    {
      viewHolder.unitsText.setVisibility(View.VISIBLE);
      if (unitsD > 0)
      {
        viewHolder.unitsText.setText(unitsD + " " + StringResources.unitsSuffix);
      }
      else
      {
        viewHolder.unitsText.setText(StringResources.zeroUnitsText);
      }
    }
    else
    {
      viewHolder.unitsText.setVisibility(View.GONE);
    }

    viewHolder.dataUsedText.setText(dataUsedKb + "kB");

    // Listeners are recreated on every bind because recycled views would otherwise keep acting on
    // the record they were first bound to.
    viewHolder.deleteButton.setOnClickListener(new ContactHistoryClickListener(this, histId));
    viewHolder.viewContactButton.setOnClickListener(new HistoryClickListener(this, contactId, displayName, histNumber, type, date));
    viewHolder.callButton.setOnClickListener(new DialHistoryClickListener(this, histNumber));
    viewHolder.messageButton.setOnClickListener(new MessageNumberClickListener(this, histNumber));
  }

  @Override
  protected void bindGroupView(View groupView, Context context, Cursor cursor, boolean isExpanded)
  {
    // Group columns are read by position: 1 type, 2 number, 3 date and 7 a count of grouped calls,
    // so the group cursor's column order must match.
    RecentViewHolder viewHolder = (RecentViewHolder) groupView.getTag();

    String typeStr = cursor.getString(1);
    String numberStr = cursor.getString(2);
    String number = cursor.getString(2);
    String dateStr = cursor.getString(3);
    int count = cursor.getInt(7);
    cursor.getString(8);
    // The cursor position is the group position that ExpandCollapseClickListener later expands or
    // collapses.
    int position = cursor.getPosition();

    viewHolder.dateTimeText.setText(formatDateTime(dateStr));

    // A leading 00 prefix becomes +, so 00123 becomes +123 before lookups and display.
    if (number.startsWith("00"))
    {
      number = number.replaceFirst("00", "+");
    }

    Long contactId = -1L;
    String name = "";

    // Alphanumeric senders only get a display name; contactId stays -1, so they load a photo only
    // if Session.getFriendlyName returns text.
    if (PhoneNumbers.isAlphanumeric(number))
    {
      name = Session.getPrettyName(number);
    }
    else
    {
      try
      {
        // Only digits are formatted, leading zeros kept. Input that is not digits, or is out of
        // long range, keeps the number unchanged.
        String digits = Session.stripDialCharacters(number);
        Long.valueOf(digits);
        number = CallRouter.PhoneNumberUtils.formatNumber(digits);

        if (number != null && number.startsWith("00"))
        {
          number = number.replaceFirst("00", "+");
        }
      }
      catch (NumberFormatException nfe)
      {
        // not numeric, keep the number as it is
      }

      // The Session caches are keyed by the formatted number; a miss performs the lookup and
      // stores its result, so later binds of the same number skip it.
      contactId = Session.getCachedLong(number);
      if (contactId == null)
      {
        contactId = Session.getContactIdByNumber(number);
        Session.longCache.put(number, contactId);
      }

      name = Session.getCachedString(number);
      if (name == null)
      {
        name = Session.getContactName(number, false);
        Session.stringCache.put(number, name);
      }
    }

    // The separate number line is hidden when the name is just the number, compared ignoring case,
    // or for +9990 numbers, which show StringResources.serviceNumberName as their name instead.
    if (name.equalsIgnoreCase(number) || number.startsWith("+9990"))
    {
      viewHolder.phoneNumberText.setVisibility(View.GONE);
    }
    else
    {
      viewHolder.phoneNumberText.setVisibility(View.VISIBLE);
      viewHolder.phoneNumberText.setText(number);
    }

    // The group count is appended when more than one call is grouped, so three calls show as the
    // name followed by (3).
    if (count > 1)
    {
      viewHolder.displayNameText.setText(name + " (" + count + ")");
    }
    else
    {
      viewHolder.displayNameText.setText(name);
    }

    if (number.startsWith("+9990"))
    {
      viewHolder.displayNameText.setText(StringResources.serviceNumberName);
    }

    // A photo is loaded when a contact id was found or a friendly name exists; the image gets a
    // new tag on every bind, built from the Random object's default string form.
    if (contactId > -1 || StringUtils.isNotEmpty(Session.getFriendlyName(number)))
    {
      viewHolder.contactImage.setTag("R" + new Random(System.currentTimeMillis()));

      // Stays 0 when the number is empty or its normalized form does not parse as a long, and 0 is
      // then what the loader receives.
      long phoneCheck = 0;
      if (StringUtils.isNotEmpty(number))
      {
        try
        {
          phoneCheck = Long.parseLong(Session.normalizePhoneNumber(number));
        }
        catch (Exception e)
        {
          // no numeric form, load without it
        }
      }

      ContactPhotoLoader contactPhotoLoader = new ContactPhotoLoader(activity, viewHolder.contactImage, DialpadFragment.defaultAvatar, phoneCheck);
      // The id array holds contactId as is, which is -1 when only a friendly name qualified the
      // row.
      contactPhotoLoader.executeTask(new Long[]{contactId});
    }
    else
    {
      viewHolder.contactImage.setImageBitmap(DialpadFragment.defaultAvatar);
    }

    viewHolder.rowLayout.setOnClickListener(new DialNumberClickListener(this, number));
    viewHolder.rowLayout.setOnTouchListener(new NoOpTouchListener(this));
    viewHolder.rowLayout.setOnLongClickListener(new CopyNumberLongClickListener(this, number));
    // The contact image and show-contact listeners get the raw column-2 number, not the
    // reformatted one, along with the raw type and date.
    viewHolder.contactImage.setOnClickListener(new ContactClickListener(this, name, contactId, numberStr, typeStr, dateStr));
    Session.normalizePhoneNumber(number);
    viewHolder.showOptionsImage.setOnClickListener(new ExpandCollapseClickListener(this, isExpanded, position));
    viewHolder.showContactImage.setOnClickListener(new CallClickListener(this, name, contactId, numberStr, typeStr, dateStr));

    // Type strings are matched against four CallType values for icon and name colour; a type
    // matching none leaves the icon and colour the recycled view last had.
    if (typeStr.compareTo(CallType.DIALLED.getValue()) == 0)
    {
      viewHolder.callTypeImage.setImageResource(DrawableIds.recent_outbound);
      viewHolder.displayNameText.setTextColor(colorBlack);
    }
    else if (typeStr.compareTo(CallType.ANSWERED.getValue()) == 0)
    {
      viewHolder.callTypeImage.setImageResource(DrawableIds.recent_inbound);
      viewHolder.displayNameText.setTextColor(colorBlack);
    }
    else if (typeStr.compareTo(CallType.MISSED.getValue()) == 0)
    {
      viewHolder.callTypeImage.setImageResource(DrawableIds.recent_missed);
      viewHolder.displayNameText.setTextColor(colorRed);
    }
    else if (typeStr.compareTo(CallType.MISSED_OUTBOUND.getValue()) == 0)
    {
      viewHolder.callTypeImage.setImageResource(DrawableIds.recent_missed_outbound);
      viewHolder.displayNameText.setTextColor(colorBlack);
    }
  }

  /**
   * Same advert-mode and network guards as dialNumber; the messages screen opens only when
   * MainActivity.checkCountryCodeSet returns false for this number.
   */
  protected void messageNumber(String number)
  {
    if (!Session.isAdvertMode())
    {
      if (!Session.isNetworkAvailable())
      {
        MainActivity.showInformation(MainActivity.noInternetText);
      }
      else
      {
        if (!MainActivity.checkCountryCodeSet(activity, number, 2))
        {
          MainActivity.openMessages(number, ActionType.MESSAGE, null, null);
        }
      }
    }
  }

  /**
   * Parses a stored timestamp and formats it as time only for today, or abbreviated date plus time
   * otherwise; on any failure, including a null input, it logs a debug line and returns the
   * hyphenated string, or null for null.
   */
  protected String formatDateTime(String dateTime)
  {
    String formattedDate = dateTime;
    try
    {
      dateTime = dateTime.replace(":", "-");
      Date dateDate = storageDateFormat.parse(dateTime);

      if (!isToday(dateDate))
      {
        // The default zone's offset at that instant is added before formatting, so in a zone one
        // hour ahead the time shown is 3600000 ms later than the parsed instant.
        long when1 = dateDate.getTime() + timeZone.getOffset(dateDate.getTime());
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        formattedDate = DateUtils.formatDateTime(Session.getContext(), when1, flags);
      }
      else
      {
        long when2 = dateDate.getTime() + timeZone.getOffset(dateDate.getTime());
        int flags = DateUtils.FORMAT_SHOW_TIME;
        formattedDate = DateUtils.formatDateTime(Session.getContext(), when2, flags);
      }
    }
    catch (Exception ex)
    {
      formattedDate = dateTime;
      Session.logDebug("VoicemailsAdapter", "Bad Date");
    }
    return formattedDate;
  }

  @Override
  protected Cursor getChildrenCursor(Cursor cursor)
  {
    // Only the group's _id selects children, so each group gets a cursor over the Recent_Calls
    // rows with that _id, with columns in the order bindChildView reads them.
    int idIdx = cursor.getColumnIndex("_id");
    int typeIdx = cursor.getColumnIndex("Type");
    int numberIdx = cursor.getColumnIndex("Number");
    int contIdx = cursor.getColumnIndex("Date");

    String idCheck = cursor.getString(idIdx);
    String typeCheck = cursor.getString(typeIdx);
    String numberCheck = cursor.getString(numberIdx);
    String dateCheck = cursor.getString(contIdx);

    numberCheck = "%" + numberCheck + "%";

    String[] args = {numberCheck, typeCheck};

    String where = " _id=" + idCheck;
    SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
    return db.rawQuery("SELECT _id, Number, Duration, Units, Data_Used, Type, Date FROM Recent_Calls WHERE " + where, null);
  }

  @Override
  protected View newChildView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent)
  {
    // Child rows fill only the child half of RecentViewHolder; the group fields stay null.
    final View view = inflater.inflate(LayoutResources.recents_options_listitem, parent, false);
    RecentViewHolder viewHolder = new RecentViewHolder(this);

    viewHolder.menuLayout = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutRecentsMenu);
    viewHolder.durationText = (TextView) view.findViewById(ViewIds.textViewDuration);
    viewHolder.unitsText = (TextView) view.findViewById(ViewIds.textViewUnits);
    viewHolder.dataUsedText = (TextView) view.findViewById(ViewIds.textViewDataUsed);
    viewHolder.viewContactButton = (Button) view.findViewById(ViewIds.buttonViewContact);
    viewHolder.deleteButton = (Button) view.findViewById(ViewIds.buttonDelete);

    viewHolder.callButton = (Button) view.findViewById(ViewIds.buttonCall);
    viewHolder.messageButton = (Button) view.findViewById(ViewIds.buttonMessage);

    view.setTag(viewHolder);

    return view;
  }

  @Override
  protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent)
  {
    // Group rows fill only the group half of the holder; the child fields stay null.
    final View view = inflater.inflate(LayoutResources.recents_listitem, parent, false);
    RecentViewHolder viewHolder = new RecentViewHolder(this);

    viewHolder.rowLayout = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutRecentRow);
    viewHolder.idText = (TextView) view.findViewById(ViewIds.textViewId);
    viewHolder.displayNameText = (TextView) view.findViewById(ViewIds.textViewDisplayName);
    viewHolder.callTypeImage = (ImageView) view.findViewById(ViewIds.imageViewCallType);
    viewHolder.numberLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutDisplayNumber);
    viewHolder.phoneNumberText = (TextView) view.findViewById(ViewIds.textViewPhoneNumber);
    viewHolder.dateTimeText = (TextView) view.findViewById(ViewIds.textViewDateTime);
    viewHolder.contactImage = (ImageView) view.findViewById(ViewIds.imageViewContact);

    viewHolder.showOptionsImage = (ImageView) view.findViewById(ViewIds.imageViewShowOptions);
    viewHolder.showContactImage = (ImageView) view.findViewById(ViewIds.imageViewShowContact);

    view.setTag(viewHolder);

    return view;
  }
}
