/*
 * List adapter that turns each advert row of a cursor into a newly inflated list item and routes
 * taps on that item. getView moves the cursor to the requested position and calls createItemView.
 * createItemView reads the row's columns, records the row through the ActivationType and wires the
 * play, big-play and banner listeners. It then hands the values to bindAdvertDetails, which fills
 * in the balance, the expiration date and the banner image. playIfPermitted, showAdvert and
 * startShowAdvertActivity form the path from a tap to either playback or the advert activity, and
 * showDeleteMenu opens a one-button delete dialog. isMediaAdvert and contextMenu are shared by all
 * rows and are overwritten by each row built or menu shown.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DimenResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.support.LabelButton;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailAction;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdvertCursorAdapter extends CursorAdapter implements Filterable 
{
	/**
	 * The ActivationType passed in as the constructor's "context" argument; it supplies the
	 * hosting activity, resources, playback, secure-mode state and call recording.
	 */
	final ActivationType advertManager;
	/**
	 * Starts false and is reassigned from the message type on every createItemView call, so it
	 * reflects the most recently built row, not any particular row.
	 */
	protected boolean isMediaAdvert;
	protected LayoutInflater inflater;
	protected Activity activity;
	protected final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
	/**
	 * Holds the dialog from the latest showDeleteMenu call; each call replaces it.
	 */
	protected ContextMenuDialog contextMenu;

	/**
	 * Flags 0 tell CursorAdapter to register neither auto-requery nor a content observer on the
	 * cursor.
	 */
	public AdvertCursorAdapter(ActivationType context, Activity activity, Cursor c) 
	{
		super(activity, c, 0);
		this.inflater = null;
		this.advertManager = context;
		this.isMediaAdvert = false;
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Inflates a new row on every call; the passed-in view is not reused. Each call also records a
	 * call, may update a header timestamp, and reads SendReceivedDelta (the value is not used), so
	 * these happen every time a row is built.
	 */
	protected View createItemView(Cursor cursor, View view, ViewGroup parent)
	{
		// Every index is looked up by column name on each call, but only Reference2 gets a
		// presence check; the other indices are used exactly as returned.
		final int idIndex = cursor.getColumnIndex("_id");
		final int directionIndex = cursor.getColumnIndex("Direction");
		final int messageIndex = cursor.getColumnIndex("Message");
		final int typeIndex = cursor.getColumnIndex("Type");
		final int dateIndex = cursor.getColumnIndex("Date");
		int reference2Index = -1;
		final int data2Index = cursor.getColumnIndex("Data2"); 
		final int statusIndex = cursor.getColumnIndex("Status"); 
		final int isNewIndex = cursor.getColumnIndex("Is_New"); 
		final int referenceIndex = cursor.getColumnIndex("Reference");
		final int headerIndex = cursor.getColumnIndex("HeaderId");
		final int fMessageIndex = cursor.getColumnIndex("fMessageID");
		final int isCarbonCopyIndex = cursor.getColumnIndex("Is_CarbonCopy");
		final int ackCountIndex = cursor.getColumnIndex("AckCount");
		final int advertIDIndex = cursor.getColumnIndex("AdvertID");
		final int durationIndex = cursor.getColumnIndex("Duration");
		final int totalBalanceIndex = cursor.getColumnIndex("TotalBalance");
		final int currentBalanceIndex = cursor.getColumnIndex("CurrentBalance");
		final int advertBannerIndex = cursor.getColumnIndex("AdvertBanner");
		final int expirationDateIndex = cursor.getColumnIndex("ExpirationDate");
		final int largeImageIndex = cursor.getColumnIndex("LargeAdvertImage");
		
		//Columns we must handle differently because they're not
		//always defined in the result set.
		try
		{
			// getColumnIndexOrThrow throws IllegalArgumentException when the column is absent; the
			// catch leaves the index at -1, so reference2 stays "".
			reference2Index = cursor.getColumnIndexOrThrow("Reference2");
		}
		catch(IllegalArgumentException ex)
		{
			
		}
		
		final int message_id = cursor.getInt(idIndex);
		final int dir = cursor.getInt(directionIndex);
		final String message = cursor.getString(messageIndex);
		// The narrowing cast keeps only the low 8 bits, so a stored type of 300 becomes 44 before
		// it is compared with MessageType codes.
		final byte msgType = (byte) cursor.getInt(typeIndex);
		final String date = cursor.getString(dateIndex);
		String reference2 = "";
		if(reference2Index > -1)
		{
			reference2 = cursor.getString(reference2Index);
		}
		final String data2 = cursor.getString(data2Index);
		final int status  = cursor.getInt(statusIndex);
		final boolean isNew = DateFormatter.toBoolean(cursor.getInt(isNewIndex));
		final String phone = cursor.getString(referenceIndex);
		final long msgId = cursor.getLong(fMessageIndex);
		final long headerId = cursor.getLong(headerIndex);
		
		// Any nonzero value, for example 2, counts as a carbon copy.
		final boolean outbound = (cursor.getInt(isCarbonCopyIndex) == 0) ? false : true;
		final int acksCount = cursor.getInt(ackCountIndex);
		final long advertID = cursor.getLong(advertIDIndex);
		final int duration = cursor.getInt(durationIndex);
		final int totalBalance = cursor.getInt(totalBalanceIndex);
		final int currentBalance = cursor.getInt(currentBalanceIndex);
		final String advertBanner = cursor.getString(advertBannerIndex);
		final String expirationDate = cursor.getString(expirationDateIndex);
		final String largeAdvertImage = cursor.getString(largeImageIndex);
		
		// True only for the Jpeg, Png and Mp4 codes; every other type, including Advert and
		// VoiceMail, gives false.
		isMediaAdvert = 
				msgType == MessageType.Jpeg.getCode() || 
				msgType == MessageType.Png.getCode() || 
				msgType == MessageType.Mp4.getCode();
				
		// With attachToRoot false, the caller adds the row itself; when parent is null, as it is
		// from bindView, the row's root layout parameters are not resolved against a parent.
		view = inflater.inflate(LayoutResources.advert_listitem_new, parent, false);
		TextView chargesText = (TextView)view.findViewById(ViewIds.textViewUnitsValue);
		TextView expirationText = (TextView)view.findViewById(ViewIds.textViewExpirationDate);
		ProgressBar playProgress = (ProgressBar)view.findViewById(ViewIds.progressBarPlayback);
		ImageView banner = (ImageView)view.findViewById(ViewIds.imageViewBanner);
		Button playButton = (Button)view.findViewById(ViewIds.buttonPlay);
		Button playButtonBig = (Button)view.findViewById(ViewIds.buttonPlayBig);
		
		// Both dates hold the time of row creation; entryDate goes to recordCall and msgDate to
		// the header timestamp update.
		final Date entryDate = new Date();
		final Date msgDate = new Date();
		
		advertManager.recordCall(date, data2, entryDate);

		// A HeaderId of 0 means the row has no header, so the static timestamp update is skipped.
		if(headerId != 0)
		{
			ActivationType.updateHeaderTimestamp(headerId, msgDate);
			
		}
		
		SettingsStore.getInt(Setting.SendReceivedDelta);
		
		// When a large image path exists, both play buttons are hidden but still keep their layout
		// space and still receive listeners below.
		if(largeAdvertImage != null)
		{
			playButton.setVisibility(View.INVISIBLE);
			playButtonBig.setVisibility(View.INVISIBLE);
		}
		
		// Each listener is given this row's values at build time, so a later click acts on this
		// row even after the shared cursor has moved.
		playButton.setOnClickListener(
				new PlayClickListener(
						this, 
						phone, 
						message_id, 
						advertID, 
						msgType, 
						status, 
						dir, 
						isNew, 
						totalBalance, 
						currentBalance, 
						largeAdvertImage, 
						expirationDate));
		
		playButtonBig.setOnClickListener(
				new PlayBigClickListener(
						this, 
						phone, 
						message_id, 
						advertID, 
						msgType, 
						status, 
						dir, 
						isNew, 
						totalBalance, 
						currentBalance, 
						largeAdvertImage, 
						expirationDate));
		
		// This banner listener is replaced inside bindAdvertDetails, unless that method fails
		// before it sets its own click listener.
		banner.setOnClickListener(
				new BannerClickListener(
						this, 
						phone, 
						message_id, 
						advertID, 
						msgType, 
						status, 
						dir, 
						isNew, 
						totalBalance, 
						currentBalance, 
						largeAdvertImage, 
						expirationDate));
				
		// The status argument is the literal 0 and data2 is "", so bindAdvertDetails and its
		// banner listener see those values rather than the row's own Status and Data2.
		bindAdvertDetails(
				view, 
				message_id, 
				msgId, 
				message,
				msgType, 
				0, 
				dir, 
				isNew, 
				phone, 
				reference2, 
				"", 
				advertID, 
				duration, 
				totalBalance, 
				currentBalance, 
				advertBanner,
				expirationDate, 
				largeAdvertImage);
		
		return view;
	}
	
	/**
	 * A non-null banner is played from its path; a bare name is taken in the base path. Without a
	 * banner, the advert activity opens instead.
	 */
	public void showAdvert(
			int messageID,
			long advertID,
			int msgType, 
			int status, 
			int dir, 
			boolean isNew, 
			String advertBanner,
			int totalBalance, 
			int currentBalance,
			String expirationDate,
			String largeAdvertImage)
	{
		// The base path is joined to a relative banner name by plain concatenation with no
		// separator added, so any separator must come from the base path itself.
		String path = Constants.getBasePath(false);
		
		// An absolute path such as "/sdcard/a.png" is used as is, while "a.png" is prefixed with
		// the base path; msgType plays no part in this choice.
		if(advertBanner != null)
			advertManager.startPlayback(advertManager.getActivity(), messageID, dir, isNew, status, new File(advertBanner).isAbsolute() ? advertBanner : path+advertBanner);
		else
			startShowAdvertActivity(
					messageID, 
					advertID, 
					totalBalance, 
					currentBalance,
					expirationDate,
					largeAdvertImage);
	}

	/**
	 * Builds an explicit intent for ShowAdvertActivity carrying the row's balances, expiration,
	 * large image and ids, and starts it from advertManager's activity rather than from the
	 * adapter's own activity field.
	 */
	public void startShowAdvertActivity(
			int messageID,
			long advertID, 
			int totalBalance, 
			int currentBalance,
			String expirationDate,
			String largeAdvertImage)
	{
		Intent intent = new Intent(advertManager.getActivity(), ShowAdvertActivity.class);

		intent.putExtra(ShowAdvertActivity.EXTRA_TOTAL_BALANCE, totalBalance);
		intent.putExtra(ShowAdvertActivity.EXTRA_CURRENT_BALANCE, currentBalance);
		intent.putExtra(ShowAdvertActivity.EXTRA_EXPIRATION_DATE, expirationDate);
		intent.putExtra(ShowAdvertActivity.EXTRA_LARGE_IMAGE, largeAdvertImage);
		intent.putExtra(ShowAdvertActivity.EXTRA_MESSAGE_ID, messageID);
		intent.putExtra(ShowAdvertActivity.EXTRA_ADVERT_ID, advertID);
		// This path always marks the launch as not coming from the list.
		intent.putExtra(ShowAdvertActivity.EXTRA_FROM_LIST, false);
		
		advertManager.getActivity().startActivity(intent);
	}
	
	/**
	 * Builds a dialog with a single Delete LabelButton whose DeleteItemClickListener receives
	 * advertID and isLarge, and shows it with an empty title.
	 */
	protected void showDeleteMenu(long advertID, boolean isLarge)
	{
		final List<Button> buttons = new ArrayList<Button>();
		
		final String deleteButtonText = advertManager.getResources().getString(StringResourceIds.Text_Delete);
		final LabelButton button1 = new LabelButton(activity, deleteButtonText);
		// getDimension returns pixels as a float, and the int cast truncates, for example 48.7 to
		// 48.
		int width = (int)activity.getResources().getDimension(DimenResources.MenuButtonWidth);
		int height = (int)activity.getResources().getDimension(DimenResources.MenuButtonHeight);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		// The 3 here is a raw pixel top margin, not a density-scaled value.
		lp.setMargins(0, 3, 0, 0);
		button1.setLayoutParams(lp);
		button1.setOnClickListener(new DeleteItemClickListener(this, advertID, isLarge));
		
		buttons.add(button1);
		contextMenu = new ContextMenuDialog(this, activity, "", buttons);
		contextMenu.show();
	}

	/**
	 * Does nothing in secure mode or in Session advert mode; otherwise it shows only VoiceMail and
	 * Advert types, so Jpeg, Png and Mp4 rows are not opened from here.
	 */
	protected void playIfPermitted(
			View view,
			int messageID,
			long advertID,
			int msgType, 
			int status, 
			int dir, 
			boolean isNew, 
			String advertName,
			int totalBalance,
			int currentBalance,
			String expirationDate,
			String largeAdvertImage)
	{
		if(!advertManager.isSecureMode() && !Session.isAdvertMode())
		{
			if(		(byte) msgType == MessageType.VoiceMail.getCode() || 
					(byte) msgType == MessageType.Advert.getCode())
			{
				showAdvert(
						messageID,
						advertID,
						msgType, 
						status, 
						dir, 
						isNew, 
						advertName, 
						totalBalance, 
						currentBalance,
						expirationDate,
						largeAdvertImage);
			}
		}
	}
	
	/**
	 * All view updates sit in one try block, so a bad row logs an error and keeps whatever was
	 * already set instead of failing the list.
	 */
	protected void bindAdvertDetails(
			View view, 
			int message_id,
			long msgId,
			String message,
			int msgType, 
			int status, 
			int dir, 
			boolean isNew, 
			String phone, 
			String reference2, 
			String data2, 
			long advertID,
			int duration,
			int totalBalanceCents, 
			int currentBalanceCents, 
			String advertBanner,
			String expirationDate,
			String largeAdvertImage)
	{
		try
		{
			TextView chargesText = (TextView)view.findViewById(ViewIds.textViewUnitsValue);
			TextView expirationText = (TextView)view.findViewById(ViewIds.textViewExpirationDate);
			ImageView banner = (ImageView)view.findViewById(ViewIds.imageViewBanner);
			
			// Cents are turned into units, for example 1250 into 12.5; String.valueOf on a float
			// then gives "12.5", and 1000 cents gives "10.0", not "10.00".
			final float totalBalance = totalBalanceCents /100.0f; 
			final float currentBalance = currentBalanceCents /100.0f; 
			final String currentBalanceStr = String.valueOf(currentBalance);
			
			// The banner is decoded on every bind, and only when the file exists; if the decode
			// returns null, the image view is cleared.
			if(advertBanner != null)
			{
				File bannerFile = new File(advertBanner);
				
				if(bannerFile.exists())
					banner.setImageBitmap(BitmapFactory.decodeFile(bannerFile.getAbsolutePath()));
			}
			
			if(largeAdvertImage != null)
			{
				File largeFile = new File(largeAdvertImage);
				
				if(largeFile.exists())
					BitmapFactory.decodeFile(largeFile.getAbsolutePath());
			}
			
			chargesText.setText(currentBalanceStr);
			
			// Keeps the text before the first space, and a value with no space is kept whole; a
			// null expirationDate throws here, which the catch logs, and the banner listeners are
			// then not set.
			final String expiration=expirationDate.split(" ")[0];
			expirationText.setText(expiration);
			
			banner.setOnClickListener(
					new BannerDetailClickListener(
							this, 
							view, 
							message_id, 
							advertID, 
							msgType, 
							status, 
							dir, 
							isNew, 
							phone, 
							totalBalanceCents, 
							currentBalanceCents, 
							largeAdvertImage,
							expiration));
			
			// The long-click listener gets the fMessageID value, while the click listener gets the
			// _id value.
			banner.setOnLongClickListener(new BannerLongClickListener(this, msgId, isNew));
		
		}
		catch(Exception e)
		{
			Session.logError(ActivationType.logTag, "Error getting advert information", e);
		}
		
		// A direction of 0 means inbound; any other value, such as 1 or -1, stays outbound.
		VoicemailAction action = VoicemailAction.OUTBOUND;
		
		if(dir == 0)
		{
			action = VoicemailAction.INBOUND;
		}
		
		// create a temp VoicemailEntry to calculate duration
		if(phone != null) {
		    VoicemailEntry vEntry = new VoicemailEntry(phone, action);
		    vEntry.getDurationSeconds();
		}

	}
	
	protected void deleteAdvert(long advertID, boolean isLarge)
	{
		Session.deleteAdvertByMessageId(advertID);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		createItemView(cursor, view, null);
	}

	/**
	 * Skips CursorAdapter's newView and bindView as well as convertView reuse: the shared cursor
	 * is moved to the position and a new row is inflated on every call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Cursor cursor = super.getCursor();
		cursor.moveToPosition(position);
		return createItemView(cursor, convertView, parent);
	}

	/**
	 * getView is overridden, so this null is not reached through this adapter's getView.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

}
