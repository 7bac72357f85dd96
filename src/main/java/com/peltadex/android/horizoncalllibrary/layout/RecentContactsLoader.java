/*
 * Fills the quick contact chooser's five recent-contact slots from the local chat database. The
 * constructor collects each slot's layout, avatar and name view into three lists in slot order,
 * then runs loadRecent. loadRecent reads the group numbers of the user's unnamed chats, newest
 * first, and fills one slot per row. recentNumbers keeps the same slot order, so
 * RecentContactClickListener finds the number for its index, and slots without a row are hidden.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.ContactPhotoLoader;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RecentContactsLoader
{
	public RecentContactsLoader(QuickContactChooserActivity activity) {
		this.activity = activity;
		// One circular default avatar is decoded once and shared by every slot without a contact,
		// and it is also handed to each photo loader.
		defaultAvatar = Session.toCircleBitmap(BitmapFactory.decodeResource(this.activity.getResources(),DrawableIds.default_avatar));

		recentLayouts = new ArrayList<LinearLayout>();
		recentLayouts.add((LinearLayout)activity.findViewById(ViewIds.linearLayoutRecent1));
		recentLayouts.add((LinearLayout)activity.findViewById(ViewIds.linearLayoutRecent2));
		recentLayouts.add((LinearLayout)activity.findViewById(ViewIds.linearLayoutRecent3));
		recentLayouts.add((LinearLayout)activity.findViewById(ViewIds.linearLayoutRecent4));
		recentLayouts.add((LinearLayout)activity.findViewById(ViewIds.linearLayoutRecent5));

		recentAvatars = new ArrayList<ImageView>();
		recentAvatars.add((ImageView)activity.findViewById(ViewIds.imageViewRecentAvatar1));
		recentAvatars.add((ImageView)activity.findViewById(ViewIds.imageViewRecentAvatar2));
		recentAvatars.add((ImageView)activity.findViewById(ViewIds.imageViewRecentAvatar3));
		recentAvatars.add((ImageView)activity.findViewById(ViewIds.imageViewRecentAvatar4));
		recentAvatars.add((ImageView)activity.findViewById(ViewIds.imageViewRecentAvatar5));

		recentNameViews = new ArrayList<TextView>();
		recentNameViews.add((TextView)activity.findViewById(ViewIds.textViewRecentName1));
		recentNameViews.add((TextView)activity.findViewById(ViewIds.textViewRecentName2));
		recentNameViews.add((TextView)activity.findViewById(ViewIds.textViewRecentName3));
		recentNameViews.add((TextView)activity.findViewById(ViewIds.textViewRecentName4));
		recentNameViews.add((TextView)activity.findViewById(ViewIds.textViewRecentName5));

		loadRecent();
	}
	
	private void loadRecent() {
		recentNumbers = new ArrayList<String>();


		// Subquery that selects the Users row whose Number equals the stored UserExt setting.
		String userIdQuery = "SELECT _id FROM Users WHERE Number=" + SettingsStore.getLong(Setting.UserExt);
	    // Lists Groups.Number for that user's chats joined on GroupID, keeping only chats with an
	    // empty PrettyName, newest Date first.
	    String query0 = "SELECT " + DatabaseHelper.joinDotted("Groups", "Number") + " FROM Chats, Groups "
				+ "WHERE " + DatabaseHelper.joinDotted("Chats", "UserID") + " IN (" + userIdQuery + ") AND "
				+ DatabaseHelper.joinDotted("Chats", "GroupID") + "=" + DatabaseHelper.joinDotted("Groups", "_id") + " AND "
				+ DatabaseHelper.joinDotted("Chats", "PrettyName") + "='' ORDER BY " + DatabaseHelper.joinDotted("Chats", "Date") + " DESC;";
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		Cursor cur = db.rawQuery(query0, null);
		
		// At most five rows are read. Once the cursor is exhausted, moveToNext keeps returning
		// false, so every later slot is hidden and recentNumbers holds exactly one entry per
		// visible slot, in slot order.
		for(int i = 0; i < 5; i++) {
			if(cur.moveToNext()) {
				String number = cur.getString(0);
				// Only the stored copy is normalized; the name and contact lookups below use the
				// number as read.
				recentNumbers.add(PhoneNumbers.normalize(number));
				((TextView)recentNameViews.get(i)).setText(Session.getDisplayName(number, true));

				((ImageView)recentAvatars.get(i)).setTag("R" + new Random(System.currentTimeMillis()));
				long contactId = Session.getContactIdByNumber(number);
				// A positive contact id starts an asynchronous ContactPhotoLoader for this slot's
				// avatar; otherwise the default avatar is set at once.
				if(0 < contactId) {
					// Stays 0 when the number is empty or getRawContactId's result does not parse
					// as a long, because the exception is ignored.
					long rawContactId = 0;
					if(StringUtils.isNotEmpty(number)) {
						try {
							rawContactId = Long.parseLong(Session.getRawContactId(number));
						} catch(Exception ex) {}
					}
					ContactPhotoLoader avatar = new ContactPhotoLoader(activity, 
						(ImageView)recentAvatars.get(i), defaultAvatar, rawContactId);
					avatar.executeTask(new Long[] { contactId });
				} else {
					((ImageView)recentAvatars.get(i)).setImageBitmap(defaultAvatar);
				}
				((LinearLayout)recentLayouts.get(i)).setOnClickListener(new RecentContactClickListener(this, i));
			} else {
				((LinearLayout)recentLayouts.get(i)).setVisibility(View.GONE);
			}
		}
		cur.close();
	}

	final QuickContactChooserActivity activity;
	/**
	 * Normalized numbers of the visible slots, indexed by slot and read by
	 * RecentContactClickListener.
	 */
	List recentNumbers;
	private List recentLayouts;
	private List recentAvatars;
	private List recentNameViews;
	private final Bitmap defaultAvatar;
}
