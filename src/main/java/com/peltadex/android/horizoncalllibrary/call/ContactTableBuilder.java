/*
 * Rebuilds the local contacts table from the device contacts provider on a background task.
 * onPreExecute sets IsRebuildingDb, and doInBackground runs rebuildContactTable under a class-wide
 * lock. A rebuild resets the new contacts table, adds one row per visible named contact with an
 * accent-free search name and an app-user flag, then calls migrateContacts. onPostExecute clears
 * the rebuilding flag, marks the contact database available, resets the contact search and, if
 * asked, starts a ContactChecker.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.peltadex.android.horizoncalllibrary.NameConverter;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.database.DatabaseHelper;
import com.peltadex.android.horizoncalllibrary.layout.ContactsFragment;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class ContactTableBuilder extends BaseAsyncTask {
	private static final String logTag = ContactTableBuilder.class.getName();
	protected static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
	protected static String[] unusedNames = null;
	/**
	 * Column 0 is the contact id and column 1 the display name, matching the indexes the loop
	 * reads.
	 */
	private static final String [] contactProjection = new String[] { ContactsContract.Contacts._ID,
																	ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
	};
	/**
	 * Static, so rebuilds started by different instances never overlap.
	 */
	private static Object lock = new Object();
	protected boolean notifyWhenDone = false;
	
	public ContactTableBuilder(boolean notifyWhenDone) {
		this.notifyWhenDone = notifyWhenDone;
	}
	
	/**
	 * Always returns true, even when the rebuild only logs an error.
	 */
	public Boolean runRebuild(Void... uri) {
		synchronized (lock) {
			rebuildContactTable();
		}
		return true;
	}
	
	/**
	 * NFD splits an accented letter into its base letter plus combining marks, and the pattern
	 * deletes those marks: "Café" becomes "Cafe".
	 */
	public String stripAccents(String s)
	{
	    s = Normalizer.normalize(s, Normalizer.Form.NFD);
	    Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
	    return pattern.matcher(s).replaceAll("");
	}
	
	@SuppressLint("InlinedApi")
	public void rebuildContactTable() {
		// The table is reset before the activity check, so when there is no MainActivity it is
		// left empty.
		DatabaseHelper.resetContactsNew();
		Session.logDebug(logTag, "Building Contact Table...");

		if (MainActivity.getInstance() != null) {
			// LIKE '%%' matches any non-null name, so contacts with no display name are skipped,
			// as are those outside visible groups. Rows are sorted case-insensitively.
			String selection = new String(
					ContactsContract.Contacts.IN_VISIBLE_GROUP + "='1' AND " 
					+ ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " LIKE ?");
			String[] selectionArgs = new String[]{"%%"};
			Cursor cur = null;
			try {

				cur = MainActivity.getInstance().getContentResolver()
							  .query(contactsUri, contactProjection, selection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
									  																	+ " COLLATE NOCASE ASC");

				while (cur != null && cur.moveToNext()) {

					long id = cur.getLong(0);

					String name = cur.getString(1);
					String nameNoLang = "";
					
					// Names that need conversion are indexed by their converted form; a failed conversion leaves it empty
					if(NameConverter.needsConversion(name)) {
						try {
							nameNoLang = NameConverter.convert(name);
						} catch (a.a.a.a.a.a_2 e) {
						}
					} else {
						nameNoLang = name;
					}
					boolean isAppUser = Session.isAppUserByContactId(MainActivity.instance, id);
					Session.addContactNew(id, name, stripAccents(nameNoLang), isAppUser);
				}

				// Runs only after every row has been added. An exception in the loop skips it and
				// is only logged, and the finally block still closes the cursor.
				DatabaseHelper.migrateContacts(DatabaseHelper.getInstance().getWritableDatabase());
				Session.logDebug(logTag, "Contact builder finished...");
			} catch (Exception e) {
				Session.logDebug(logTag, "Contact cursor exception");
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
			}

		}
		else {
			Session.logDebug(logTag, "Activity was null");
		}
	}
	
	/**
	 * Runs whatever the rebuild outcome: it clears the rebuilding flag, marks the database
	 * available and resets the contact search.
	 */
	protected void onRebuildFinished(Boolean b) {
		super.onPostExecute(b);
		ContactChecker contactChecker;
		
		// The follow-up contact check runs only when the constructor asked for it.
		if(notifyWhenDone) {
			contactChecker = new ContactChecker(MainActivity.instance, false, false);
			contactChecker.executeTask((Object[]) new String[0]);
		}
		SettingsStore.setBoolean(Setting.IsContactDbAvailable, true);
		SettingsStore.setBoolean(Setting.IsRebuildingDb, false);
		ContactsFragment.resetSearch();
	}
	
	@Override
	protected void onPostExecute(Object result){
		onRebuildFinished((Boolean) result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Set before the background work starts and cleared again in onRebuildFinished.
		SettingsStore.setBoolean(Setting.IsRebuildingDb, true);
	}
	@Override
	protected Object doInBackground(Object[] args) {
		return runRebuild((Void[])args);
		
	}
	
}
