/*
 * Shows one device contact. onResume takes the contact id and name from intent extras and reads
 * the starred flag, the phone rows and, when the email feature is allowed, the email rows from the
 * contacts provider. It turns these rows into ContactEntry items and binds them to a list with app
 * users first. onCreate must run before it, since it finds the views, loads colours and strings,
 * and wires the button listeners. Several fields are static and shared by all instances, and the
 * invite and credit-transfer rows follow Session, SettingsStore and CallRouter.chargeCalculator
 * flags, with updateCreditVisibility deciding last.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.renderscript.Allocation;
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
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.ContactTableBuilder;
import com.peltadex.android.horizoncalllibrary.dialog.CreditTransferDialog;
import com.peltadex.android.horizoncalllibrary.dialog.MemberGetMemberDialog;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.CalendarEntry;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class ViewContactActivity extends BaseActivity {

    {
        // Sets the inherited activity code for each new instance.
        activityCode = "Q";
    }

    protected Button backButton = null;
    protected Button callButton = null;
    protected Button editButton = null;
    protected Button favouriteButton = null;

    protected TextView nameView = null;
    protected TextView lastSeenView = null;
    protected TextView lastSeenLabelView = null;

    protected LinearLayout statusLayout = null;

    /**
     * These are shared by all instances of the class, so methods such as applyLabelVisibility act
     * on whichever views onCreate or onResume assigned last.
     */
    protected static LinearLayout inviteLayout = null;
    protected static LinearLayout transferCreditLayout = null;

    protected static Button transferCreditButton = null;
    protected static Button inviteButton = null;

    protected static int colorLightGrey;
    protected static int colorBlack;
    protected static int colorStatusGreen;
    protected static int colorStatusPurple;
    protected static int colorHorizonUser;
    protected static int colorHighlight;
    protected static int colorConversations;

    private static Bitmap defaultAvatar = null;

    /**
     * Raw list of ContactEntry items, with phone entries first and then emails. It is rebuilt on
     * each onResume that gets past the id check, and readers cast it back to ContactEntry.
     */
    protected ArrayList numbers = null;

    /**
     * Parsed phone numbers, with one slot per phone row. A slot stays null when its number fails
     * to parse, because the index advances only on success.
     */
    protected Long[] phoneIds = null;

    boolean[] selectedFlags = null;

    protected static ContactListAdapter adapter = null;

    protected String label = null;

    protected static LinearLayout floatingMenuLayout = null;

    protected static FloatingMenuController floatingMenu = null;

    static final String TAG = ViewContactActivity.class.getName();

    /**
     * Local copy of the provider's STARRED value, 0 or 1, which picks the favourite icon.
     */
    protected int starred = 0;

    protected RelativeLayout checkStatusLayout = null;
    protected LinearLayout refreshStatusLayout = null;
    protected Button refreshStatusButton = null;

    protected float rotateFrom = 0.0f;
    /**
     * 1800 degrees, which is five full turns in the 1000 ms set by spinDuration.
     */
    protected float rotateTo = 10.0f * 180.0f;
    protected long spinDuration = 1000;
    /**
     * The pivot is at the centre of the animated view, half its width and half its height.
     */
    protected RotateAnimation rotateAnimation = new RotateAnimation(rotateFrom, rotateTo, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    protected boolean spinning = true;

    /**
     * These are static, so when the intent carries no extras onResume reuses the id and name left
     * by an earlier instance.
     */
    protected static String contactId = null;
    protected static String contactName = null;

    protected String textOnline;
    protected String textOffline;
    protected String textInvite;
    protected String textSmsInvite;
    protected String textEmail;

    protected ListView numbersList = null;
    protected ImageView contactImage = null;
    protected ImageView contactBackground = null;
    protected RelativeLayout contactViewLayout = null;

    /**
     * Returns a blurred copy with the same size and config. The input comes back unchanged below
     * SDK 19 or when it is null. A new RenderScript context is created and destroyed on every
     * call.
     */
    @SuppressLint("NewApi")
    private Bitmap blurBitmap(Bitmap bmp){

        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < 19) {
            return bmp; //blur only applied from KitKat
        }

        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outBitmap = null;
        if (bmp != null)
            outBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        else
            return bmp;

        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(this);

        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, bmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE);
        Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

        //Set the radius of the blur
        blurScript.setRadius(1.f);

        //Perform the Renderscript
        blurScript.setInput(allIn);
        blurScript.forEach(allOut);

        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outBitmap);

        //After finishing everything, we destroy the Renderscript.
        rs.destroy();

        return outBitmap;
    }

    /**
     * Negation of isValidEmail, so null or malformed input gives true.
     */
    public static boolean isInvalidEmail(String email)
    {
        return !isValidEmail(email);
    }

    public static boolean isValidEmail(String email)
    {
        boolean isValid = false;
        try
        {
            // Accepts a local part of letters, digits and the listed symbols, then one @. After
            // that comes either four dot-separated groups of one to three digits in square
            // brackets, or one or more labels each ending in a dot, followed by at least two
            // letters. A domain with no dot therefore fails.
            Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
            isValid = emailPattern.matcher(email).matches();
        }
        catch(Exception ex){}
        return isValid;

    }

    /**
     * Runs at the end of onResume, so its choice overrides earlier ones. In an SMS-only app with
     * credit transfer allowed, it swaps the status row for the transfer row. Otherwise the hide
     * flag hides only the transfer row, and the last case shows the status row while leaving the
     * transfer row as it was.
     */
    protected void updateCreditVisibility()
    {
        if (Session.isSmsOnlyApp && CallRouter.chargeCalculator.isAllowed(MessageType.CreditTransfer.getCode()))
        {
            statusLayout.setVisibility(View.GONE);
            transferCreditLayout.setVisibility(View.VISIBLE);
        }
        else if (Session.hideInviteAndCredit)
        {
            transferCreditLayout.setVisibility(View.GONE);
        }
        else
        {
            statusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showOnline and showOffline are empty here, so this call has an effect only where a subclass
     * overrides them.
     */
    protected void onOnlineChanged(boolean invitable)
    {
        if (invitable)
        {
            showOnline();
        }
        else
        {
            showOffline();
        }
    }

    protected void showOnline()
    {
    }

    protected void showOffline()
    {
    }

    /**
     * Formats the calendar of the entry that Session.getFirstLastSeen picks for these numbers into
     * a fixed pattern, then hands that string to DateFormatter.toDisplayDate. With no entry or no
     * calendar, the text becomes the unknown-last-seen string.
     */
    protected void showLastSeen(String[] numbers)
    {
        CalendarEntry firstLastSeen = Session.getFirstLastSeen(numbers);

        if ((null != firstLastSeen) && (null != firstLastSeen.getCalendar()))
        {
            SimpleDateFormat psdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());

            String lastSeenString = psdf.format(firstLastSeen.getCalendar().getTime());

            String parsedDateString = "";

            try
            {
                parsedDateString = DateFormatter.toDisplayDate(lastSeenString);
            }
            catch (ParseException e)
            {
                // On a parse failure the method returns without touching the text, so the previous
                // value stays on screen.
                Session.logError(TAG, "Stored date was invalid", e);
                return;
            }

            setLastSeenText(parsedDateString);
        }
        else
        {
            setLastSeenText(StringResources.lastSeenUnknown);
        }
    }

    protected void setLastSeenText(String text)
    {
        lastSeenView.setText(text);
    }

    /**
     * Never returns null. With no adapter, an empty list or no selected number, it shows a toast
     * and returns an empty string, so callers must check for empty.
     */
    protected String getSelectedNumber()
    {
        String number = null;

        if (adapter != null && numbersList != null && numbersList.getCount() > 0)
        {
            number = adapter.getSelectedNumber();
        }

        if (null == number)
        {
            Toast.makeText(this, StringResources.noNumberSelected, Toast.LENGTH_LONG).show();

            return "";
        }

        return number;
    }

    /**
     * True only when an entry exists, has a calendar and has an index of exactly 1. Any other
     * index gives false.
     */
    protected boolean isInvitable(String[] numbers)
    {
        CalendarEntry firstLastSeen = Session.getFirstLastSeen(numbers);

        if (null != firstLastSeen)
        {
            if (null != firstLastSeen.getCalendar())
            {
                if (firstLastSeen.getIndex() == 1)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads STARRED, which is column 1 of the projection, for contactId, limited to contacts in a
     * visible group. Returns 0 when the cursor is null or no row matches.
     */
    protected int queryStarred()
    {
        Cursor cursor = getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[]
                        {
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.STARRED
                        },
                ContactsContract.Contacts.IN_VISIBLE_GROUP + "='1' AND " + ContactsContract.Contacts._ID + "=?"
                , new String[] { String.valueOf(contactId) }, null);

        int starredValue = 0;

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                starredValue = cursor.getInt(1);
            }

            cursor.close();
        }

        return starredValue;
    }

    /**
     * Stores the label, then shows the transfer row only when the balance check is on, credit
     * transfer is allowed and the hide flag is off. The invite row is hidden when invites are
     * disabled but is never made visible here.
     */
    protected void applyLabelVisibility(String label)
    {
        this.label = label;

        boolean creditTransferFeature = CallRouter.chargeCalculator.isAllowed(MessageType.CreditTransfer.getCode());

        if (CallRouter.chargeCalculator.balanceCheckEnabled && creditTransferFeature)
        {
            if (Session.hideInviteAndCredit)
            {
                transferCreditLayout.setVisibility(View.GONE);
            }
            else
            {

                transferCreditLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            transferCreditLayout.setVisibility(View.GONE);
        }

        if (!SettingsStore.getBoolean(Setting.InvitesAllowed))
        {
            inviteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Flips starred between 0 and 1, updates the icon at once, then writes the new value to the
     * contact's provider row. For example, starred 0 becomes 1, the selected icon shows and
     * STARRED=1 is stored. A non-numeric contactId makes parseLong throw before anything changes.
     */
    protected void toggleFavourite()
    {
        long id = Long.parseLong(contactId);

        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

        ContentValues values = new ContentValues();

        starred = (starred == 0) ? 1 : 0;

        refreshFavouriteIcon();

        values.put(ContactsContract.Contacts.STARRED, starred);

        getContentResolver().update(uri, values, null, null);
    }

    /**
     * Stores the label, always hides the transfer row, and shows the invite row exactly when
     * invites are allowed.
     */
    protected void showInviteOnly(String label)
    {
        this.label = label;

        transferCreditLayout.setVisibility(View.GONE);
        if (!SettingsStore.getBoolean(Setting.InvitesAllowed))
        {
            inviteLayout.setVisibility(View.GONE);
        }
        else
        {
            inviteLayout.setVisibility(View.VISIBLE);
        }

    }

    protected void refreshFavouriteIcon()
    {
        if (starred == 0)
        {
            favouriteButton.setBackgroundResource(DrawableIds.favourite_unselected);
        }
        else
        {
            favouriteButton.setBackgroundResource(DrawableIds.favourite_selected);
        }
    }

    /**
     * Needs onResume to have built numbers first; on a null list the loop throws.
     */
    public void deselectAll()
    {

        for (ContactEntry checkedItem : (ArrayList<ContactEntry>) numbers)
        {
            checkedItem.setSelected(false);
        }
    }

    /**
     * True when any entry's number belongs to an app user. In onResume it runs before the email
     * entries are added, so only phone entries are checked there.
     */
    protected boolean hasSessionNumber()
    {
        for (ContactEntry entry : (ArrayList<ContactEntry>) numbers)
        {
            if (Session.isAppUser(entry.getNumber()))
            {
                return true;
            }
        }

        return false;
    }

    protected void showInviteDialog(String name)
    {
        // The message is formatted from the current user's name and then the contact name.
        CreditTransferDialog ctd = new CreditTransferDialog(this, "", String.format(StringResources.inviteMessageFormat, CallRouter.chargeCalculator.getUserName(), name), name);

        ctd.setCancelable(true);
        ctd.show();
    }

    protected void showSmsInviteDialog(String name)
    {
        // textSmsInvite is loaded in onCreate, so this must not run before it.
        MemberGetMemberDialog ctd = new MemberGetMemberDialog(this, "", String.format(textSmsInvite, name), name);

        ctd.setCancelable(true);
        ctd.show();
    }

    /**
     * Moves app-user entries to the front by swapping each one into the slot at offset. For
     * example, [A, B*, C, D*], with * marking app users, becomes [B*, A, C, D*] and then [B*, D*,
     * C, A]. App users keep their order, but the others may not. A new adapter then replaces the
     * static one.
     */
    protected void sortAndBindNumbers()
    {
        if (numbers != null)
        {
            int index = 0;
            int offset = 0;

            // move app users to the top of the list
            for (index = 0; index < numbers.size(); index++)
            {
                if (Session.isAppUser(((ContactEntry) numbers.get(index)).getNumber()))
                {
                    ContactEntry selectedEntry = (ContactEntry) numbers.get(index);

                    numbers.set(index, numbers.get(offset + 0));
                    numbers.set(offset + 0, selectedEntry);

                    offset++;
                }
            }

            adapter = new ContactListAdapter(this, this, LayoutResources.viewcontact, numbers);

            numbersList.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Both OK and cancelled results trigger the rebuild, so returning from request 20001
        // always starts a ContactTableBuilder task.
        if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)
        {
            switch (requestCode)
            {
                case 20001:
                    new ContactTableBuilder(false).executeTask(new Void[0]);
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.viewcontact);

        if (getResources().getBoolean(PreferenceResources.portrait_only))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Colours go into static fields, so the values loaded last by any instance are shared by
        // all.
        colorLightGrey = getResources().getColor(ColourResources.LightGreyText);
        colorBlack = getResources().getColor(ColourResources.Black);
        colorStatusGreen = getResources().getColor(ColourResources.StatusGreen);
        colorStatusPurple = getResources().getColor(ColourResources.StatusPurple);
        colorHorizonUser = getResources().getColor(ColourResources.ContactViewHorizonUser);
        colorHighlight = getResources().getColor(ColourResources.ContactViewHighlight);
        colorConversations = getResources().getColor(ColourResources.TabConversations);

        textOnline = getResources().getString(StringResourceIds.Text_Online);
        textOffline = getResources().getString(StringResourceIds.Text_Offline);
        textInvite = getResources().getString(StringResourceIds.Text_Invite);
        textSmsInvite = getResources().getString(StringResourceIds.Text_SMSInvite);
        textEmail = getResources().getString(StringResourceIds.Text_Email);

        checkStatusLayout = findViewById(ViewIds.relativeLayoutButtonCheckStatus);
        refreshStatusLayout = findViewById(ViewIds.linearLayoutRefreshStatus);
        refreshStatusButton = findViewById(ViewIds.buttonRefreshStatus);
        // The refresh button starts spinning as soon as the screen is created.
        rotateAnimation.setDuration(spinDuration);
        refreshStatusButton.startAnimation(rotateAnimation);

        backButton = findViewById(ViewIds.buttonBack);
        callButton = findViewById(ViewIds.buttonCall);
        editButton = findViewById(ViewIds.buttonEdit);
        favouriteButton = findViewById(ViewIds.buttonFavourite);

        nameView = findViewById(ViewIds.textViewName);
        lastSeenView = findViewById(ViewIds.textViewLastSeen);
        lastSeenLabelView = findViewById(ViewIds.textViewLastSeenLabel);

        statusLayout = findViewById(ViewIds.linearLayoutStatus);

        numbersList = findViewById(ViewIds.listViewNumbers);

        // The circular default avatar is decoded once and cached in a static field for all later
        // instances.
        if (null == defaultAvatar)
        {
            defaultAvatar = Session.toCircleBitmap(BitmapFactory.decodeResource(getResources(), DrawableIds.default_avatar));
        }

        contactViewLayout = findViewById(ViewIds.relativeLayoutViewContact);
        contactImage = findViewById(ViewIds.imageViewContact);
        contactBackground = findViewById(ViewIds.imageViewContactBackground);
        contactImage.setImageBitmap(defaultAvatar);

        floatingMenuLayout = findViewById(ViewIds.linearLayoutFloatingMenu);

        View rootView = findViewById(android.R.id.content);

        floatingMenu = new FloatingMenuController(this, rootView, floatingMenuLayout);
        floatingMenu.configureItems(true, true, true, true, true, false, false, true, false);
        // The floating menu has its items configured but starts hidden.
        floatingMenuLayout.setVisibility(View.GONE);

        inviteLayout = findViewById(ViewIds.linearLayoutInvite);
        transferCreditLayout = findViewById(ViewIds.linearLayoutTransferCredit);
        transferCreditButton = findViewById(ViewIds.buttonTransferCredit);
        inviteButton = findViewById(ViewIds.buttonInvite);

        // The transfer row starts hidden unless the balance check is on, credit transfer is
        // allowed and the hide flag is off.
        if (!CallRouter.chargeCalculator.balanceCheckEnabled ||
                !CallRouter.chargeCalculator.isAllowed(MessageType.CreditTransfer.getCode()) ||
                Session.hideInviteAndCredit)
        {
            transferCreditLayout.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new ContactBackClickListener(this));
        nameView.setOnClickListener(new ContactNameNoOpClickListener(this));

        floatingMenu.getTextButton().setOnClickListener(new SendTextListener(this, this));
        floatingMenu.getSmsButton().setOnClickListener(new SendSmsListener(this, this));
        floatingMenu.getVoicemailButton().setOnClickListener(new SendVoicemailListener(this, this));
        floatingMenu.getPictureButton().setOnClickListener(new TakePictureListener(this, this));

        floatingMenu.getActionButton().setOnClickListener(new ActionClickListener(this, this));
        floatingMenu.getShareButton().setOnClickListener(new ShareClickListener(this, this));
        floatingMenu.getLocationButton().setOnClickListener(new LocationClickListener(this));
        floatingMenu.getCallButton().setOnClickListener(new ContactSendFileClickListener(this, this));

        transferCreditButton.setOnClickListener(new ContactTransferCreditClickListener(this, this));
        inviteButton.setOnClickListener(new SmsInviteClickListener(this, this));

        if (!SettingsStore.getBoolean(Setting.InvitesAllowed))
        {
            inviteLayout.setVisibility(View.GONE);
        }
        rootView.setOnClickListener(new ContactContentClickListener(this));

        checkStatusLayout.setOnClickListener(new StatusClickListener(this));
        refreshStatusButton.setOnClickListener(new ContactRefreshStatusClickListener(this));

        favouriteButton.setOnClickListener(new ContactFavouriteClickListener(this));

        callButton.setOnClickListener(new ContactCallClickListener(this, this));
        editButton.setOnClickListener(new EditContactListener(this));

        AttachmentFlagsHelper.applyFlags(rootView, floatingMenu, true);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The shared views are rebound to this instance, as another instance may have replaced them.
        inviteLayout = findViewById(ViewIds.linearLayoutInvite);
        transferCreditLayout = findViewById(ViewIds.linearLayoutTransferCredit);
        transferCreditButton = findViewById(ViewIds.buttonTransferCredit);
        inviteButton = findViewById(ViewIds.buttonInvite);

        // Extras overwrite the static id and name; without extras, the values from an earlier
        // instance are kept.
        Bundle extras = getIntent().getExtras();
        long id = 0;
        if (extras != null)
        {
            String tmpId = extras.getString("ARG_CONTACT_ID");
            String tmpName = extras.getString("ARG_CONTACT_NAME");

            contactId = tmpId;
            contactName = tmpName;
        }

        starred = queryStarred();
        refreshFavouriteIcon();

        // The name is set before the id is checked, so it shows even when the id is invalid.
        nameView.setText(contactName);

        try
        {
            id = Long.parseLong(contactId);
        }
        catch (NumberFormatException nfe)
        {
            // A non-numeric id is logged and ends onResume early, before numbers is rebuilt and
            // before any row visibility is updated.
            Session.logError(TAG, "Invalid ContactID", nfe);
            return;
        }

        // The id is spliced into the selection only after parseLong has accepted it as a number.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

        int size = 0;
        if (cursor == null)
        {
            size = 0;
        }
        else
        {
            size = cursor.getCount();
        }
        int phoneIndex = 0;

        numbers = new ArrayList();

        if (size > 0)
        {
            phoneIds = new Long[cursor.getCount()];

            boolean loadPicture = true;

            while (null != cursor && cursor.moveToNext())
            {
                String type = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                // A picture is tried for each non-empty number until one gives a bitmap, and only
                // then is loadPicture cleared. Later numbers may therefore retry, and the avatar
                // fallback can run more than once.
                if (loadPicture && StringUtils.isNotEmpty(number))
                {
                    Bitmap bitMap = null;

                    try
                    {
                        // First tries a profile picture keyed by the normalized number parsed as a
                        // long. A failure is only logged, and then the contact's own photo is
                        // tried.
                        bitMap = Session.loadProfilePicture(this, Long.parseLong(Session.normalizePhoneNumber(number)));
                    }
                    catch (Exception ex)
                    {
                        Session.logDebug(TAG, "Error loading contacts picture for " + Session.normalizePhoneNumber(number));
                    }

                    if (null == bitMap)
                    {
                        bitMap = Session.loadContactPhotoDefault(this, id, true, false);
                    }

                    if (null != bitMap)
                    {
                        contactImage.setImageBitmap(bitMap);

                        contactBackground.setVisibility(View.VISIBLE);
                        // The blurred copy fills the background behind the sharp picture.
                        contactBackground.setImageBitmap(blurBitmap(bitMap));

                        loadPicture = false;
                    }
                    else
                    {
                        //use avatar icon and background
                        contactViewLayout.setBackgroundColor(colorConversations);
                        contactBackground.setVisibility(View.GONE);

                        contactImage.setImageBitmap(Session.getAvatarForNumber(contactName));
                    }
                }

                if (numbers.size() > 0)
                {
                    boolean uniqueNumber = true;

                    for (int ii = 0; ii < numbers.size(); ii++)
                    {
                        // A number with its spaces removed is skipped when any stored entry's
                        // number contains it. For example, once 0123 456 is stored as 0123456, a
                        // later 456 is skipped. A later 440123456 is still added, because the
                        // shorter stored number does not contain it.
                        if (((ContactEntry) numbers.get(ii)).getNumber().contains(number.replace(" ", "")))
                        {
                            uniqueNumber = false;
                        }
                    }

                    if (uniqueNumber)
                    {
                        numbers.add(new ContactEntry(this, type, number.replace(" ", "")));
                    }
                }
                else
                {
                    numbers.add(new ContactEntry(this, type, number.replace(" ", "")));
                }

                try
                {
                    // The parsed number goes into phoneIds. phoneIndex advances only when parsing
                    // succeeds, and a failure is logged without stopping the loop.
                    Long parsedNumber = Long.parseLong(Session.toUserextNumber(CallRouter.PhoneNumberUtils.normalizeNumber(number)));

                    String numberString = Session.formatNumber(String.valueOf(Session.getUserExtFromAlias(parsedNumber)), true);

                    if ((numberString != null) && (numberString.startsWith("00")))
                    {
                        numberString = numberString.replaceFirst("00", "");
                    }

                    phoneIds[phoneIndex++] = parsedNumber;
                }
                catch (Exception ee)
                {
                    Session.logError(TAG, "Number: " + number, ee);
                }
            }

            if (phoneIds.length > 0)
            {

                // Collects the entry numbers as strings for the last-seen and online checks.
                String[] numbersList = new String[numbers.size()];

                for (int i = 0; i < numbers.size(); i++)
                {
                    numbersList[i] = ((ContactEntry) numbers.get(i)).getNumber();
                }

                selectedFlags = new boolean[phoneIds.length];

                showLastSeen(numbersList);

                onOnlineChanged(isInvitable(numbersList));

                // When some number belongs to an app user, this branch can only show the transfer
                // row, never hide it; without one the row is hidden. In both cases the invite row
                // follows the invites setting.
                if (hasSessionNumber())
                {
                    if (CallRouter.chargeCalculator.balanceCheckEnabled && CallRouter.chargeCalculator.isAllowed(MessageType.CreditTransfer.getCode()))
                    {
                        transferCreditLayout.setVisibility(View.VISIBLE);
                    }

                    if (!SettingsStore.getBoolean(Setting.InvitesAllowed))
                    {
                        inviteLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        inviteLayout.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    transferCreditLayout.setVisibility(View.GONE);
                    if (!SettingsStore.getBoolean(Setting.InvitesAllowed))
                    {
                        inviteLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        inviteLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            else
            {
                transferCreditLayout.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);
            }

            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
                cursor = null;
            }
        }
        else if (cursor != null)
        {
            cursor.close();
        }

        int emailSize = 0;

        // Emails are looked up only when the EmailTo feature is allowed, and they are added after
        // the phone entries. A row that fails to read is logged and skipped.
        if (CallRouter.chargeCalculator.isAllowed(MessageType.EmailTo.getCode()))
        {
            Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);

            if (emailCursor == null)
            {
                emailSize = 0;
            }
            else
            {
                emailSize = emailCursor.getCount();
            }

            if (emailSize > 0)
            {
                while (emailCursor.moveToNext())
                {
                    try
                    {
                        String type = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                        String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                        numbers.add(new ContactEntry(this, type, email));
                    }
                    catch (Exception ee)
                    {
                        Session.logError(TAG, "Error reading email address details", ee);
                    }
                }

                if (emailCursor != null && !emailCursor.isClosed())
                {
                    emailCursor.close();
                    emailCursor = null;
                }
            }
            else if (emailCursor != null)
            {
                emailCursor.close();
            }
        }

        // Runs on every resume that gets this far. phoneIds is this pass's array when phone rows
        // existed; otherwise it is whatever the field held before, which is null on a first
        // resume.
        new ContactLookupTask(this, phoneIds).execute(new Void[0]);

        // With no phone or email rows, the list keeps its previous adapter.
        if ((size > 0) || (emailSize > 0))
        {
            sortAndBindNumbers();
        }

        updateCreditVisibility();
    }
}
