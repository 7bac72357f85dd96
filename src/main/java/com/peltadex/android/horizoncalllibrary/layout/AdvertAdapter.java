/*
 * Builds each row of an advert list from a cursor: getView moves the cursor to the requested
 * position, and populateView reads that row's columns, inflates a fresh row layout, fills in the
 * sponsor, units, expiration date and banner image, and wires header and banner listeners that
 * carry the row's values. Besides drawing, populateView can open an advert. Row 0 opens when
 * AdvertActivity asks for the first advert, and a lone stored advert opens when the charge check
 * passes. The advertShown flag, shared across calls on one adapter, lets the second of these fire
 * at most once, and never after the first has fired.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.File;

public class AdvertAdapter extends CursorAdapter implements Filterable {

    protected LayoutInflater inflater = null;

    protected AdvertActivity activity;

    protected View.OnClickListener clickListener = new AdvertClickListener(this);

    /**
     * Set once an advert has been opened from this adapter, which stops the single-advert check in
     * populateView from firing. Nothing resets it, so a new adapter is needed to allow another
     * automatic opening.
     */
    private boolean advertShown = false;

    /**
     * Views of the most recently populated row. Each populateView call overwrites them, so they
     * refer to no particular row afterwards.
     */
    RelativeLayout header;
    TextView sponsor;
    TextView message;
    TextView units;
    TextView expiration;
    ImageView banner;

    public AdvertAdapter(AdvertActivity a, Cursor c) {

        // Flags 0 means the adapter registers no content observer on the cursor, so changes to the
        // data show only when another cursor is supplied.
        super(a, c, 0);
        activity = a;
        // Taken once from the activity and reused by populateView for every row it inflates.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Works on whatever row the cursor is positioned at, so the caller must move it first.
     * convertView is not reused: every call inflates a new row.
     */
    protected View populateView(Cursor cursor, View convertView, ViewGroup parent) {

        int idColumnIndex = cursor.getColumnIndex("_id");
        int directionColumnIndex = cursor.getColumnIndex("Direction");
        int messageColumnIndex = cursor.getColumnIndex("Message");
        int typeColumnIndex = cursor.getColumnIndex("Type");
        int dateColumnIndex = cursor.getColumnIndex("Date");
        int messageIdColumnIndex = cursor.getColumnIndex("Data2");
        int statusColumnIndex = cursor.getColumnIndex("Status");
        int isNewColumnIndex = cursor.getColumnIndex("Is_New");
        int referenceColumnIndex = cursor.getColumnIndex("Reference");
        int advertIdColumnIndex = cursor.getColumnIndex("AdvertID");
        int durationColumnIndex = cursor.getColumnIndex("Duration");
        int totalBalanceColumnIndex = cursor.getColumnIndex("TotalBalance");
        int currentBalanceColumnIndex = cursor.getColumnIndex("CurrentBalance");
        int bannerColumnIndex = cursor.getColumnIndex("AdvertBanner");
        int expirationDateColumnIndex = cursor.getColumnIndex("ExpirationDate");
        int largeAdvertImageColumnIndex = cursor.getColumnIndex("LargeAdvertImage");
        // Reference2 is optional. It stays -1 when the cursor has no such column, because
        // getColumnIndexOrThrow throws IllegalArgumentException instead of returning an index.
        int referenceColumnIndex2 = -1;

        try {
            referenceColumnIndex2 = cursor.getColumnIndexOrThrow("Reference2");
        } catch (IllegalArgumentException e) {
            // referenceColumnIndex2 is already -1 if the column didn't exist
            // nothing to do here.
        }

        int idReturned = cursor.getInt(idColumnIndex);
        int directionReturned = cursor.getInt(directionColumnIndex);
        String messageReturned = cursor.getString(messageColumnIndex);
        int typeReturned = cursor.getInt(typeColumnIndex);
        String dateReturned = cursor.getString(dateColumnIndex);
        String messageId = cursor.getString(messageIdColumnIndex);
        int statusReturned = cursor.getInt(statusColumnIndex);
        int newIndicatorValue = cursor.getInt(isNewColumnIndex);
        boolean isNewReturned = DateFormatter.toBoolean(newIndicatorValue);

        String referenceReturned = cursor.getString(referenceColumnIndex);
        long advertIdReturned = cursor.getLong(advertIdColumnIndex);
        int durationReturned = cursor.getInt(durationColumnIndex);
        int totalBalanceReturned = cursor.getInt(totalBalanceColumnIndex);
        int currentBalanceReturned = cursor.getInt(currentBalanceColumnIndex);
        String bannerReturned = cursor.getString(bannerColumnIndex);
        String expirationDateReturned = cursor.getString(expirationDateColumnIndex);
        String largeAdvertReturned = cursor.getString(largeAdvertImageColumnIndex);

        // Without a Reference2 column the sponsor text is set to an empty string.
        String referenceReturned2 = "";
        if (referenceColumnIndex2 > -1)
            referenceReturned2 = cursor.getString(referenceColumnIndex2);

        View rowView = inflater.inflate(LayoutResources.advert_listitem, parent, false);

        // Runs every time row 0 is populated while shouldOpenFirstAdvert is true, and not only
        // once, because advertShown does not guard this branch.
        if (AdvertActivity.shouldOpenFirstAdvert() && cursor.getPosition() == 0) {
            advertShown = true;
            // A row with no large image opens the regular advert view. Otherwise the large advert
            // opens and this list activity is finished, unless it is already finishing.
            if (largeAdvertReturned == null)
                AdvertActivity.showAdvert(activity, (int) idReturned, advertIdReturned, directionReturned, isNewReturned, statusReturned,
                        referenceReturned, referenceReturned2, messageReturned, durationReturned, totalBalanceReturned, currentBalanceReturned, bannerReturned, expirationDateReturned);
            else {
                AdvertActivity.showLargeAdvert(activity, (int) idReturned, advertIdReturned, totalBalanceReturned, currentBalanceReturned, largeAdvertReturned, expirationDateReturned);
                if (activity != null && !activity.isFinishing())
                    activity.finish();
            }
        }

        header = (RelativeLayout) rowView.findViewById(ViewIds.relativeLayoutHeader);
        sponsor = (TextView) rowView.findViewById(ViewIds.textViewSponsor);
        units = (TextView) rowView.findViewById(ViewIds.textViewUnitsValue);
        message = (TextView) rowView.findViewById(ViewIds.textViewMessage);
        expiration = (TextView) rowView.findViewById(ViewIds.textViewExpirationDate);
        banner = (ImageView) rowView.findViewById(ViewIds.imageViewBanner);

        // Each listener captures this row's values when the row is populated, so a click acts on
        // the row it was built for even after the cursor has moved on.
        header.setOnClickListener(new AdvertHeaderClickListener(this, idReturned, directionReturned, isNewReturned, statusReturned, referenceReturned));
        banner.setOnClickListener(new AdvertBannerClickListener(this, largeAdvertReturned, idReturned, advertIdReturned, directionReturned,
                isNewReturned, statusReturned, referenceReturned, referenceReturned2, messageReturned, durationReturned, totalBalanceReturned, currentBalanceReturned, bannerReturned, expirationDateReturned));
        header.setOnLongClickListener(new ItemLongClickListener(this, idReturned));

        // Balances are stored in hundredths and shown as current/total. For example, current 250
        // and total 1000 give 250/100f = 2.5 and 1000/100f = 10.0, so the text is "2.5/10.0".
        String unitsValue = String.valueOf(currentBalanceReturned / 100f) + "/" + String.valueOf(totalBalanceReturned / 100f);
        // Keeps only the text before the first space, so "day time" becomes "day". A value with no
        // space is kept whole.
        expirationDateReturned = expirationDateReturned.split(" ")[0];

        sponsor.setText(referenceReturned2);
        units.setText(unitsValue);
        expiration.setText(expirationDateReturned);

        // The banner column holds a file path. The image is set only if that file exists;
        // otherwise the ImageView keeps whatever the layout gives it.
        File advertImage = new File(bannerReturned);

        if (advertImage.exists()) {
            Bitmap d = BitmapFactory.decodeFile(advertImage.getAbsolutePath());
            banner.setImageBitmap(d);
        }

        // With exactly one advert stored and CallSettings.isAbove(0.0F) true, that advert opens
        // once, unless an advert was already opened by this adapter.
        if (!advertShown && CallRouter.chargeCalculator.isAbove(0.0F) && Session.getAdvertCount() == 1) {
            // Set before opening, so rows populated while the advert opens cannot open it again.
            advertShown = true;
            AdvertActivity.showAdvert(activity, (int) idReturned, advertIdReturned, directionReturned, isNewReturned, statusReturned,
                    referenceReturned, referenceReturned2, messageReturned, durationReturned, totalBalanceReturned, currentBalanceReturned, bannerReturned, expirationDateReturned);
        }

        return rowView;
    }

    /**
     * getView below builds every row itself, so the list does not reach CursorAdapter's newView
     * and bindView path through getView.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        this.populateView(cursor, view, null);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Cursor cursor = super.getCursor();
        View rowView = null;

        // moveToPosition returns false when the position lies outside the cursor's rows, for
        // example when the list asks for more rows than the cursor now holds.
        if (cursor.moveToPosition(position))
            rowView = populateView(cursor, view, parent);
        else {
            Session.logDebug(AdvertActivity.logTag, "The requested index in the message cursor wasn't found. Returning an empty message...");
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Placeholder row with the plain layout: it has no text and no listeners.
            rowView = inflater.inflate(LayoutResources.advert_listitem, parent, false);
        }

        return rowView;
    }
}
