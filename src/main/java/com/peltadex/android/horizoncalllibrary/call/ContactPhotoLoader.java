/*
 * Loads a contact's picture in the background and shows it in an ImageView. The picture is shown
 * only if the view's tag still matches the tag captured when the loader was built. When contactId
 * is negative, a contact lookup runs first using the number passed as the first parameter. If no
 * profile picture is found, the default contact photo is used, and a null result shows the
 * placeholder bitmap.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ImageView;

import com.peltadex.android.horizoncalllibrary.Session;

import java.lang.ref.WeakReference;

public class ContactPhotoLoader extends ActivityAsyncTask {
	private long contactId;
	/**
	 * A weak reference, so a pending load does not keep the view alive; showBitmap does nothing
	 * once the view is collected.
	 */
	private final WeakReference imageViewRef;
	private final String viewTag;
	private final Bitmap placeholderBitmap;
	
    public ContactPhotoLoader(Activity activity, ImageView imageView, Bitmap placeholderBitmap, long contactId) {
		super(activity, false);
		this.imageViewRef = new WeakReference(imageView);
        // A null tag is captured as "", but showBitmap requires a non-null tag, so a view with no
        // tag is never updated.
        this.viewTag = imageView.getTag() == null?"":imageView.getTag().toString();
        this.placeholderBitmap = placeholderBitmap;
        this.contactId = contactId;
	}

    /**
     * Returns the parsed number of the first row whose NUMBER column, after stripDialCharacters,
     * parses as a long. Rows that don't parse are skipped, and no match or any exception gives 0.
     * The cursor is closed in every case.
     */
    protected long lookupContactId(Context context, long phoneNumber) {
        Cursor addressCursor = null;
        long contactId = 0;
        
        try {
        	addressCursor = context.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + phoneNumber, null, null);
    		
    		int addressCrsrCount = 0;
    		if (addressCursor != null) {
    			addressCrsrCount = addressCursor.getCount();
    		}

    		if (addressCrsrCount > 0) {
        		long foundPhoneNumber = 0L;
        		while (addressCursor != null && addressCursor.moveToNext()) {
    				addressCursor.getString(addressCursor.getColumnIndex(Phone.TYPE));
    				String address = addressCursor.getString(addressCursor.getColumnIndex(Phone.NUMBER)); //Phone number cursor
    				try {
    					foundPhoneNumber = Long.parseLong(Session.stripDialCharacters(address));
    				} catch (NumberFormatException nfe) {
    					continue;
    				}
    				
    				contactId = foundPhoneNumber;
    				return contactId;
    			}
    		}
        } catch (Exception e) {
        	// Lookup failures fall back to 0
        } finally {
        	if (addressCursor != null && !addressCursor.isClosed()) {
        		addressCursor.close();
        	}
        }
        return contactId;
    }

	/**
	 * Only a negative contactId triggers the lookup, and the result replaces the field for this
	 * task.
	 */
	protected Bitmap loadBitmap(Long... params) {
		if (contactId < 0) {
			contactId = lookupContactId((Context) activityRef.get(), params[0]);
		}

		Bitmap bmp = Session.loadProfilePicture(getActivity(), contactId);
		
		if (bmp == null) {
			bmp = Session.loadContactPhotoDefault(getActivity(), params[0], true, true);
		}
		
		return bmp;
	}
	
	protected void showBitmap(Bitmap bmp) {
		if (!isCancelled() && imageViewRef != null && imageViewRef.get() != null) {
			
			// The tag check drops results meant for a view that has since been given another tag.
			if (((ImageView)imageViewRef.get()).getTag() != null && ((ImageView)imageViewRef.get()).getTag().toString() != null) { 
				if (((ImageView)imageViewRef.get()).getTag().toString().equalsIgnoreCase(viewTag)) {
					ImageView bmi = (ImageView)imageViewRef.get();
					if (bmp != null) {
						bmi.setImageBitmap(bmp);
					} else {
						bmi.setImageBitmap(placeholderBitmap);
					}
				}
			}
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return loadBitmap((Long[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap)result);
	}
}
