/*
 * Builds a contact detail screen from the device contacts and the app's own call database.
 * onCreate loads the shared colours and the labels, finds the views, starts the refresh spin and
 * wires every click listener, so it must run before onResume, which uses those views. onResume
 * reads the contact id, name and a history number, type and date from the intent extras and fills
 * the history list from Recent_Calls. It then walks the contact's phone rows to pick an avatar and
 * build contactEntries and phoneNumberIds, sets the online status and the credit and invite
 * buttons, and appends the email rows. Last, it starts CallHistoryRefreshTask with the collected
 * ids and binds the numbers list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.renderscript.Allocation;
import android.renderscript.Allocation.MipmapControl;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.ColourResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.PreferenceResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.support.CalendarEntry;
import com.peltadex.android.horizoncalllibrary.dialog.CreditTransferDialog;
import com.peltadex.android.horizoncalllibrary.dialog.MemberGetMemberDialog;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.features.MessageType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one contact: its phone numbers and email addresses in one list, a one-hour window of call
 * history, the favourite star and online status. The colours, default avatar, database and date
 * formats are static, so every instance of this activity shares them.
 */
public class ContactHistoryActivity extends BaseActivity
{
	final static String logTag = ContactHistoryActivity.class.getName();
	
	/**
	 * Runs for each instance and writes the activityCode field inherited from BaseActivity.
	 */
	{
		activityCode = "F1";
	}
	
	protected LinearLayout floatingMenu;
	protected FloatingMenuController floatingMenuController;
	protected Button transferCreditButton;
	protected Button inviteButton;
	/**
	 * These colours are static and are overwritten on every onCreate, so all instances see the
	 * values the most recent instance loaded.
	 */
	protected static int lightGreyTextColor;
	protected static int blackColor;
	protected static int statusGreenColor;
	protected static int statusPurpleColor;
	protected static int contactViewHorizonUserColor;
	protected static int highlightColor;
	protected static int conversationsTabColor;
	
	/**
	 * Decoded from the default_avatar resource and cropped to a circle once, on the first onCreate
	 * that finds it null, then reused by every later instance.
	 */
	private static Bitmap defaultAvatar = null;
	
	protected PhoneNumberListAdapter numbersAdapter;
	protected ContactHistoryCursorAdapter historyAdapter;
	private Cursor historyCursor = null;
	protected String inviteLabel;
	protected String smsInviteLabel;
	protected String emailLabel;
	protected String onlineLabel;
	protected String offlineLabel;
	
	protected RelativeLayout checkStatusLayout;
	protected LinearLayout refreshStatusLayout;
	protected Button refreshStatusButton;
	protected Button backButton;
	protected Button callButton;
	protected Button editButton;
	protected Button favouriteButton;
	protected TextView nameTextView;
	protected TextView lastSeenTextView;
	protected TextView lastSeenLabelView;
	protected LinearLayout statusLayout;
	protected ImageView contactImageView;
	protected ImageView contactBackgroundImageView;
	protected RelativeLayout viewContactLayout;

	protected ListView numbersListView;					
	protected ListView historyListView;
	/**
	 * Mirrors the contact's STARRED column: 0 means not starred, and any other value means
	 * starred, as updateFavouriteIcon reads it.
	 */
	protected int favourite;
	protected final TimeZone timeZone = TimeZone.getDefault();
	protected final Locale locale = Locale.getDefault();
	/**
	 * Uses hyphens between hours, minutes and seconds, the same pattern that updateLastSeen builds
	 * before it passes the text to DateFormatter.
	 */
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", locale);
	/**
	 * Static, so one formatter, with the locale in force when the class loads, is shared by every
	 * instance.
	 */
	protected final static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM H:mm", Locale.getDefault());
	protected final static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
	/**
	 * Raw list of PhoneNumberEntry holding phone rows first and then email rows. It is rebuilt in
	 * onResume only after contactId parses, and it stays null before that; isAnyNumberOnline and
	 * clearNumberSelections iterate it without a null check.
	 */
	protected ArrayList contactEntries = null;
	/**
	 * Sized to the number of phone rows. Slots fill from index 0 only for numbers whose user id
	 * converts, so trailing slots may stay null. If the contact has no phone rows, it keeps
	 * whatever value it held before.
	 */
	protected Long[] phoneNumberIds = null;
	boolean numberChecked[] = null;
	/**
	 * Static handle, refreshed from DatabaseHelper.getInstance() on every onResume before the
	 * history query runs.
	 */
	private static DatabaseHelper database = null;
	protected String contactId = null;
	protected String contactName = null;
	protected String statusMessage = null;
	protected float rotationStart = 0;
	/**
	 * 360*5 is 1800 degrees, so the refresh button makes five full turns in the 1000 ms of
	 * rotationDuration.
	 */
	protected float rotationEnd = 360*5;
	protected long  rotationDuration = 1000;
	/**
	 * Both pivots are 0.5 RELATIVE_TO_SELF, so the button spins about its own centre; onCreate
	 * sets the duration before starting it.
	 */
	protected RotateAnimation refreshAnimation = new RotateAnimation(rotationStart, rotationEnd, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    /**
     * Below KitKat this returns the input bitmap unchanged. Otherwise it returns a new bitmap of
     * the same size and config, blurred by ScriptIntrinsicBlur, or null when the input is null.
     */
    @SuppressLint("NewApi")
	private Bitmap blurBitmap(Bitmap bmp)
    {
        Bitmap bitmapOut = null;
        
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
        {
             return bmp;
        }
        else
        {
        	// With a null input, bitmapOut stays null and null is returned.
        	if(bmp!=null)
        	{
		        // ScriptIntrinsicBlur accepts radii above 0 up to 25, and 1 gives the lightest
		        // blur.
		        float radius = 1f;
		
		        //Let's create an empty bitmap with the same size of the bitmap we want to blur
		        bitmapOut = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
		
		        //Instantiate a new Renderscript
		        RenderScript rs = RenderScript.create(this);
		
		        //Create an Intrinsic Blur Script using the Renderscript
		        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		
		        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
		        Allocation allIn = Allocation.createFromBitmap(rs, bmp, MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE);
		        Allocation allOut = Allocation.createFromBitmap(rs, bitmapOut);
		
		        //Set the radius of the blur
		        blurScript.setRadius(radius);
		
		        //Perform the Renderscript
		        blurScript.setInput(allIn);
		        blurScript.forEach(allOut);
		
		        //Copy the final bitmap created by the out Allocation to the outBitmap
		        allOut.copyTo(bitmapOut);
		
		        //After finishing everything, we destroy the Renderscript.
		        rs.destroy();
        	}
	        return bitmapOut;
        }
    }
	
	/**
	 * Plain negation of isValidEmail, so a null address counts as invalid and gives true.
	 */
	public static boolean isInvalidEmail(String email)
	{
		return !isValidEmail(email);
	}
	
	public static boolean isValidEmail(String email)
	{
		boolean isEmailIdValid = false;
		
		try
		{
			if (email != null)
			{
				String regex = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		
				Matcher m = Pattern.compile(regex).matcher(email);
		
				isEmailIdValid = m.matches();
			}
		}
		catch (Exception e){}
		
		return isEmailIdValid;
	}

	/**
	 * Asks the adapter only when the adapter and list exist and the list has rows. When that
	 * fails, or when the adapter returns null, it shows a toast and returns "" so callers never
	 * receive null.
	 */
	protected String getSelectedNumber()
	{
		String retVal = null;
		
		if (!(numbersAdapter == null || numbersListView == null || numbersListView.getCount() <= 0))
		{
			retVal = numbersAdapter.getSelectedNumber(); 
		}

		if (retVal == null)
		{
			Toast.makeText(this, StringResources.noNumberSelected, Toast.LENGTH_LONG).show();
			retVal = ""; 
		}

		return retVal;
	}

	/**
	 * Both hooks are empty here, so this call changes nothing unless a subclass overrides them.
	 */
	protected void onStatusChanged(boolean isOnline)
	{
		if (isOnline)
		{
			onOnlineStatus();
		}
		else
		{
			onOfflineStatus();
		}
	}

	/**
	 * Uses the entry Session.getFirstLastSeen picks for these numbers. With no entry or no
	 * calendar, it shows the "unknown" text.
	 */
	protected void updateLastSeen(String[] numbers)
	{
		CalendarEntry entry = Session.getFirstLastSeen(numbers);

		if (entry != null && entry.getCalendar() != null)
		{
			// The calendar is written in this pattern and handed to DateFormatter. If
			// DateFormatter throws ParseException, the error is logged and the last-seen text
			// stays as it was.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());
			String DateToStr = formatter.format(entry.getCalendar().getTime());
			String displayString;
			
			try
			{
				displayString = DateFormatter.formatDisplayDate(DateToStr);
			}
			catch (ParseException e)
			{
				Session.logError(logTag, "Stored date was invalid", e);
				return;
			}
			
			setLastSeenText(displayString);
		}
		else
		{
			setLastSeenText(StringResources.lastSeenUnknown);
		}
	}

	/**
	 * Looks the contact up among visible contacts and returns column 1, "starred", or 0 when no
	 * row matches. A null contactId becomes the text "null" through String.valueOf, matches
	 * nothing, and so gives 0.
	 */
	protected int queryFavouriteState()
	{
		String IDs[] = new String[] { "_id", "starred" };
	    String elem = "in_visible_group='1' AND _id=?";
	    Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, IDs, elem, new String[] { String.valueOf(contactId) }, null);
	    int retVal = 0;
	    
	    if (cursor.moveToFirst())
	    {
	        retVal = cursor.getInt(1);
	    }
	    cursor.close();
	    
	    return retVal;
	}

	/**
	 * Counts as online only when an entry with a calendar exists and that entry's index equals 1.
	 */
	protected boolean isOnline(String[] numbers)
	{
		CalendarEntry entry = Session.getFirstLastSeen(numbers);
		
		return entry != null && entry.getCalendar() != null && entry.getIndex() == 1;
	}

	/**
	 * Flips favourite between 0 and 1 and redraws the icon before writing to the contacts
	 * provider. A contactId that is not numeric throws NumberFormatException before anything
	 * changes.
	 */
	protected void toggleFavourite()
	{
		long contId = Long.parseLong(contactId);
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contId);
		ContentValues values = new ContentValues();

		favourite = (favourite == 0 ? 1 : 0);
		updateFavouriteIcon();

		values.put(ContactsContract.Contacts.STARRED, favourite);

		getContentResolver().update(uri, values, null, null);
	}

	/**
	 * The credit-transfer button is shown only when balance checks are enabled, while the invite
	 * button is always hidden.
	 */
	protected void showOnlineStatus(String message)
	{
		statusMessage = message;
		
		if (CallRouter.chargeCalculator.balanceCheckEnabled)
		{
			transferCreditButton.setVisibility(View.VISIBLE); 
		}
		
		inviteButton.setVisibility(View.GONE);
	}
	
	protected void updateFavouriteIcon()
	{
		if (favourite == 0)
		{
			favouriteButton.setBackgroundResource(DrawableIds.favourite_unselected);
		}
		else
		{
			favouriteButton.setBackgroundResource(DrawableIds.favourite_selected);
		}
	}
	
	/**
	 * The reverse of showOnlineStatus: credit transfer is hidden and invite is shown, whatever the
	 * settings say.
	 */
	protected void showInviteStatus(String message)
	{
		statusMessage = message;
		
		transferCreditButton.setVisibility(View.GONE);
		
		inviteButton.setVisibility(View.VISIBLE);
	}
	
	protected void onOnlineStatus()
	{
	}
	
	/**
	 * Opens a CreditTransferDialog whose prompt fills transferCreditPromptFormat with the charge
	 * calculator's user name first and then the number.
	 */
	protected void showInviteDialog(String number)
	{
		CreditTransferDialog dlg = new CreditTransferDialog(this, "", String.format(StringResources.transferCreditPromptFormat, new Object[] { CallRouter.chargeCalculator.getUserName(), number }), number);
		dlg.setCancelable(true);
		dlg.show();
	}

	protected void onOfflineStatus()
	{
	}
	
	/**
	 * smsInviteLabel is used as the format string, so it must have been loaded in onCreate; the
	 * number fills its first placeholder.
	 */
	protected void showSmsInviteDialog(String number)
	{
		MemberGetMemberDialog inviteDialog = new MemberGetMemberDialog(this, "", String.format(smsInviteLabel, new Object[] { number }), number);
		inviteDialog.setCancelable(true);
		inviteDialog.show();
	}

	protected void setLastSeenText(String string)
	{
		lastSeenTextView.setText(string);
	}

	/**
	 * Stops at the first entry that Session.isAppUser accepts. Email entries are checked the same
	 * way, and an empty list gives false.
	 */
	protected boolean isAnyNumberOnline()
	{
		boolean retVal = false;
		
		for (PhoneNumberEntry e: (ArrayList<PhoneNumberEntry>) contactEntries)
		{
			if (Session.isAppUser(e.getNumber()))
			{
				retVal = true;
				break;
			}
		}

		return retVal;
	}

	public void clearNumberSelections()
	{
		for (PhoneNumberEntry e: (ArrayList<PhoneNumberEntry>) contactEntries)
		{
			e.setSelected(false);
		}
	}

	/**
	 * With contactEntries null, the list keeps its previous adapter.
	 */
	protected void setupNumbersAdapter()
	{
		if (contactEntries != null)
		{
			numbersAdapter = new PhoneNumberListAdapter(this, this, LayoutResources.viewcontact, contactEntries);
			numbersListView.setAdapter(numbersAdapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        setContentView(LayoutResources.contact_history);
        
        // The portrait lock is taken from a boolean resource, so the layout can turn it on or off.
        if (getResources().getBoolean(PreferenceResources.portrait_only))
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		lightGreyTextColor = getResources().getColor(ColourResources.LightGreyText);
		blackColor = getResources().getColor(ColourResources.Black);
		statusGreenColor = getResources().getColor(ColourResources.StatusGreen);
		statusPurpleColor = getResources().getColor(ColourResources.StatusPurple);
		contactViewHorizonUserColor = getResources().getColor(ColourResources.ContactViewHorizonUser);
		highlightColor = getResources().getColor(ColourResources.ContactViewHighlight);
		conversationsTabColor = getResources().getColor(ColourResources.TabConversations);
		onlineLabel = getResources().getString(StringResourceIds.Text_Online);
		offlineLabel = getResources().getString(StringResourceIds.Text_Offline);
		inviteLabel = getResources().getString(StringResourceIds.Text_Invite);
		smsInviteLabel = getResources().getString(StringResourceIds.Text_SMSInvite);
		emailLabel = getResources().getString(StringResourceIds.Text_Email);
		
		checkStatusLayout = (RelativeLayout)findViewById(ViewIds.relativeLayoutButtonCheckStatus);
		refreshStatusLayout = (LinearLayout)findViewById(ViewIds.linearLayoutRefreshStatus);
		refreshStatusButton = (Button)findViewById(ViewIds.buttonRefreshStatus);
		// The duration must be set before startAnimation for the spin to last 1000 ms; the spin
		// runs once, on creation.
		refreshAnimation.setDuration(rotationDuration);
		refreshStatusButton.startAnimation(refreshAnimation);
		backButton = (Button)findViewById(ViewIds.buttonBack);
		callButton = (Button)findViewById(ViewIds.buttonCall);
		editButton = (Button)findViewById(ViewIds.buttonEdit);
		favouriteButton = (Button)findViewById(ViewIds.buttonFavourite);
		nameTextView = (TextView)findViewById(ViewIds.textViewName);
		lastSeenTextView = (TextView)findViewById(ViewIds.textViewLastSeen);
		lastSeenLabelView = (TextView)findViewById(ViewIds.textViewLastSeenLabel);
		statusLayout = (LinearLayout)findViewById(ViewIds.linearLayoutStatus);
		numbersListView = (ListView)findViewById(ViewIds.listViewNumbers);
		historyListView = (ListView)findViewById(ViewIds.listViewHistory);
		if(defaultAvatar==null)
			defaultAvatar = Session.toCircleBitmap(BitmapFactory.decodeResource(this.getResources(), DrawableIds.default_avatar));
		viewContactLayout = (RelativeLayout)findViewById(ViewIds.relativeLayoutViewContact);
		contactImageView = (ImageView)findViewById(ViewIds.imageViewContact);
		contactBackgroundImageView = (ImageView)findViewById(ViewIds.imageViewContactBackground);
		contactImageView.setImageBitmap(defaultAvatar);
				
		floatingMenu = (LinearLayout)findViewById(ViewIds.linearLayoutFloatingMenu);
		final View rootView = findViewById(android.R.id.content);
		floatingMenuController = new FloatingMenuController(this, rootView, floatingMenu);
		
		
		floatingMenuController.configureItems(true, true, true, true, true, false, false, true, false);
		// The floating menu starts hidden after its items are configured.
		floatingMenu.setVisibility(View.GONE);

		transferCreditButton = (Button)findViewById(ViewIds.buttonTransferCredit);
		inviteButton = (Button)findViewById(ViewIds.buttonInvite);
		
		// The credit button stays only when balance checks are on and CreditTransfer is allowed.
		// onResume later sets its visibility again, from balanceCheckEnabled alone.
		if (CallRouter.chargeCalculator.balanceCheckEnabled == false || CallRouter.chargeCalculator.isAllowed(MessageType.CreditTransfer.getCode()) == false)
		{
			transferCreditButton.setVisibility(View.GONE);
		}

		
		backButton.setOnClickListener (new HistoryBackClickListener (this));
		nameTextView.setOnClickListener (new NameClickListener (this));
		floatingMenuController.callButton().setOnClickListener(new HistoryMessageClickListener (this, this));
		floatingMenuController.editButton().setOnClickListener (new EditClickListener (this, this));
		floatingMenuController.refreshButton().setOnClickListener(new RefreshClickListener (this, this));
		floatingMenuController.smsButton().setOnClickListener (new SmsClickListener (this, this));
		floatingMenuController.emailButton().setOnClickListener (new EmailClickListener (this, this));
		floatingMenuController.viewButton().setOnClickListener (new ViewClickListener (this, this));
		floatingMenuController.locationButton().setOnClickListener(new GetLocationClickListener(this));
		floatingMenuController.inviteButton().setOnClickListener (new InviteClickListener (this, this));
		transferCreditButton.setOnClickListener(new TransferCreditClickListener (this, this));
		inviteButton.setOnClickListener(new InviteButtonClickListener (this, this));
		
        // onResume sets the invite button's visibility again from the online check.
        if (SettingsStore.getBooleanByKey(Setting.InvitesAllowed) == false)
        {
        	inviteButton.setVisibility(View.GONE);
        }
        
		rootView.setOnClickListener (new ContentClickListener (this));
    	checkStatusLayout.setOnClickListener(new CheckStatusClickListener (this));
    	refreshStatusButton.setOnClickListener(new RefreshStatusClickListener (this));
    	favouriteButton.setOnClickListener(new FavouriteClickListener (this));
    	
    	callButton.setOnClickListener(new EditContactClickListener(this, this));
    	editButton.setOnClickListener(new HistoryEditContactClickListener(this));
    			
		AttachmentFlagsHelper.applyFlags (rootView, floatingMenuController, true);
	}

    @Override
    public void onResume() 
    {
    	super.onResume();

		String number = null;
		String type = null;
		String date = null;

		// Fetched on each resume, which keeps the static handle current before the query runs.
		database = DatabaseHelper.getInstance();

    	Bundle extras = this.getIntent().getExtras();

		// Without extras, number, type and date stay null, and contactId and contactName
		// keep their previous values.
		if(extras != null)
		{
			final String id = extras.getString("ARG_CONTACT_ID");
			final String displayName = extras.getString("ARG_CONTACT_NAME");
			 number = extras.getString("ARG_HISTORY_NUMBER");
			 type = extras.getString("ARG_HISTORY_TYPE");
			 date = extras.getString("ARG_HISTORY_DATE");

			contactId = id;
			contactName = displayName;
		}
		
		// Calls to this number and of this type within the hour before the given date
		String[] querySelection = new String[] { "%" + number + "%", String.valueOf(type), String.valueOf(date), String.valueOf(date) };
		String Query = "SELECT _id, Number, Duration, Units, Data_Used, Type, Date FROM Recent_Calls WHERE Number LIKE ? AND Type = ? AND Date <= ? AND Date >= datetime(?, '-1 hour')";
		
		SQLiteDatabase db = database.getReadableDatabase();
		Cursor c = db.rawQuery(Query, querySelection);
		
		// The new cursor goes into the adapter before the previous one is closed, so the list
		// never holds a closed cursor.
		historyAdapter = new ContactHistoryCursorAdapter(this, this, c);
		historyListView.setAdapter(historyAdapter);
		if (historyCursor != null && historyCursor.isClosed() == false) historyCursor.close();
		historyCursor = c;
		
		// Read before contactId is checked; an id that matches no contact gives 0, which shows as
		// not starred.
		favourite = queryFavouriteState();
		updateFavouriteIcon();
		nameTextView.setText(contactName);
	
		long contactIdLong;
		Cursor phones;

		try
		{
			// A contactId that is not numeric ends onResume here, after the history, favourite and
			// name are shown, which skips the numbers, status, emails and refresh task.
			contactIdLong = Long.parseLong(contactId);
		}
		catch(NumberFormatException e)
		{
			Session.logError (logTag, "Invalid ContactID", e);
			return;
		}

		// contactId is placed straight into the selection text; it has just parsed as a long.
		phones = this.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
		
		this.contactEntries = new ArrayList ();
		
		// A null cursor counts as zero rows.
		int phoneCount = (phones == null) ? 0 : phones.getCount();
		
		if (phoneCount > 0)
		{
			phoneNumberIds = new Long[phones.getCount()];
			// Each non-empty number is tried for a picture until one yields a bitmap; after that
			// no more pictures are loaded.
			boolean setTheImage = true;
			
			int phoneIndex = 0;
			
			while (phones.moveToNext())
			{
				String phoneLabel = phones.getString (phones.getColumnIndex(CommonDataKinds.Phone.TYPE));
				String phoneNumber = phones.getString (phones.getColumnIndex(CommonDataKinds.Phone.NUMBER));
				Long userId;
				if (setTheImage && StringUtils.isNotEmpty(phoneNumber))
				{
					Bitmap bm = null;
					try
					{
						String n = Session.normalizePhoneNumber(phoneNumber);
						// The normalized number must parse as a long. Any failure is logged at
						// debug level and falls through to the contact's own photo.
						bm = Session.loadProfilePicture(this, Long.parseLong(n));						
					}
					catch (Exception e)
					{
						Session.logDebug(logTag, "Error loading contacts picture for "+Session.normalizePhoneNumber(phoneNumber));

					}
					if(bm==null)
						bm = Session.loadContactPhotoDefault(this, contactIdLong, true, false);
					if (bm != null)
					{
						contactImageView.setImageBitmap(bm);
						setTheImage = false;
						contactBackgroundImageView.setVisibility(View.VISIBLE);
						contactBackgroundImageView.setImageBitmap(blurBitmap(bm));
					}
					else
					{
						// Without a bitmap, a solid tab colour replaces the blurred layer; the
						// next number may still set a picture.
						viewContactLayout.setBackgroundColor(conversationsTabColor);
						contactBackgroundImageView.setVisibility(View.GONE);
					}	
				}
				
				// Every phone row becomes an entry, even when its user id conversion below fails.
				this.contactEntries.add(new PhoneNumberEntry(this, phoneLabel, phoneNumber));
				
				try
				{
					// A conversion failure is logged and leaves this slot null without advancing
					// phoneIndex.
					userId = Long.parseLong(Session.toUserextNumber(CallRouter.PhoneNumberUtils.normalizeNumber(phoneNumber)));
					String phoneno = String.valueOf(userId);
					String telnoo = String.valueOf(Session.getUserExtFromAlias(userId));
					
					phoneno = Session.formatNumber(telnoo, true);
					
					if (phoneno != null && phoneno.startsWith("00"))
					{
						phoneno = phoneno.replaceFirst("00", "");
					}
					
					phoneNumberIds[phoneIndex++] = userId;
				}
				catch(Exception e)
				{
					Session.logError (logTag, "Number: " + phoneNumber, e);
				}
			}

			if (phoneNumberIds.length > 0)
			{
				// At this point contactEntries holds only phone entries, because the emails are
				// appended later.
				String[] numbers = new String[contactEntries.size()];

				for(int i = 0; i < contactEntries.size(); i++)
				{
					numbers[i] = ((PhoneNumberEntry)contactEntries.get(i)).getNumber();
				}

				// One flag per phone row, all false.
				numberChecked = new boolean[phoneNumberIds.length];
				updateLastSeen(numbers);
				onStatusChanged(isOnline(numbers));
				
				// These settings replace the button visibility chosen in onCreate: when any number
				// belongs to an app user, credit transfer follows balanceCheckEnabled and invite
				// is hidden; otherwise credit is hidden and invite is shown.
				if (isAnyNumberOnline())
				{
					if (CallRouter.chargeCalculator.balanceCheckEnabled)
					{
						transferCreditButton.setVisibility(View.VISIBLE); 
					}
					
					inviteButton.setVisibility(View.GONE);
				}
				else
				{
					transferCreditButton.setVisibility(View.GONE);
					inviteButton.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				transferCreditButton.setVisibility(View.GONE);
				inviteButton.setVisibility(View.GONE);
			}

			if (phones != null && phones.isClosed() == false) phones.close();
		}
		// Also closes the cursor when it has zero rows, since the block above runs only when there
		// are rows.
		if (phones != null && phones.isClosed() == false) phones.close();
        
		// The same id goes into the selection text, this time for email rows.
		Cursor cursor = this.getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);
		
		int emailCount = (cursor == null) ? 0 : cursor.getCount();
		
 		if (emailCount > 0)
		{
			while (cursor.moveToNext())
			{
				try
				{
					String emailType = cursor.getString (cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
					String emailAddress = cursor.getString (cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
					// Email addresses use the same entry type and are placed after the phones. A
					// row that throws is logged and skipped.
					contactEntries.add(new PhoneNumberEntry(this, emailType, emailAddress));
				}
				catch(Exception e)
				{
					Session.logError (logTag, "Error reading email address details", e);
				}
			}
			
			if (cursor != null && cursor.isClosed() == false) cursor.close();
		}
		if (cursor != null && cursor.isClosed() == false) cursor.close();
		
 		// Runs on every resume that gets past the id check. phoneNumberIds may contain null slots,
 		// or it may keep its earlier value when there are no phone rows.
 		CallHistoryRefreshTask task = new CallHistoryRefreshTask(ContactHistoryActivity.this, phoneNumberIds);
 		task.execute();
		// The numbers list is bound only when at least one phone or email row exists.
		if (phoneCount > 0 || emailCount > 0) setupNumbersAdapter();	
    }
}
