/*
 * Shows a cancelable AlertDialog that lists caller-supplied LabelButton views under an optional
 * title, with a Cancel button. The constructor reads the cancel text and then builds the whole
 * dialog through createView, so the dialog exists before show is called. A static menuShowing flag
 * is shared by every MenuDialog and stops a second menu from showing while one is up. show sets
 * the flag; dismiss clears it, and MenuDismissListener clears it on any other route that closes
 * the dialog.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DimenResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.LabelButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class MenuDialog
{
    static protected boolean menuShowing = false;
    /**
     * Held weakly, so a MenuDialog that outlives its activity does not keep it alive; show and
     * dismiss check get() for null before using it.
     */
    protected final WeakReference activityRef;
    protected AlertDialog dialog;
    protected View view;
    protected String title;
    protected String cancelText;
    protected TextView titleView;
    protected Button cancelButton;
    protected LinearLayout optionsLayout;
    /**
     * Raw list whose elements are cast to LabelButton in createView; an element of any other type
     * fails there with a ClassCastException.
     */
    protected ArrayList options;

    /**
     * Construct the Dialog with a title and its option buttons
     *
     * @param activity Activity
     * @param title    Dialog title
     * @param options  Option buttons
     */
    public MenuDialog(Activity activity, String title,
            ArrayList options)
    {
        // Save a weak reference to the activity
        activityRef = new WeakReference(activity);
        this.title = title;
        this.options = options;
        // Reads resources through the activity argument directly, so a null activity throws here
        // before createView runs.
        cancelText = activity.getResources()
                .getString(StringResourceIds.Text_Cancel);

        // Create the view
        view = createView();
    }

    protected View createView()
    {
        View view = null;

        if (activityRef == null)
        {
            return null;
        }

        // Get the button dimensions
        int buttonWidth = (int) ((Activity) activityRef.get())
                .getResources()
                .getDimension(DimenResources.MenuButtonWidth);
        // getDimension returns pixels as a float and the cast truncates it, so for example 47.9
        // becomes 47.
        int buttonHeight = (int) ((Activity) activityRef.get())
                .getResources()
                .getDimension(DimenResources.MenuButtonHeight);

        // Create a view for the custom dialog
        final LayoutInflater inflater = LayoutInflater
                .from((Context) activityRef.get());

        view = inflater.inflate(getLayoutId(), null);
        cancelButton = ((Button) view.findViewById(ViewIds.buttonCancel));
        titleView = (TextView) view.findViewById(ViewIds.textViewTitle);
        optionsLayout = ((LinearLayout) view
                .findViewById(ViewIds.linearLayoutOptions));

        // One LayoutParams object is shared by every option button, giving each the same width and
        // height and a 3 pixel top margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                buttonWidth, buttonHeight);

        lp.setMargins(0, 3, 0, 0);

        // Obtain a builder for the dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                (Context) activityRef.get());

        // Assign the event handlers
        cancelButton.setOnClickListener(new MenuCancelClickListener(this));

        // With a null or empty title the title view keeps the visibility set in the layout; only a
        // non-empty title is shown.
        if (title != null && !title.equalsIgnoreCase(""))
        {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        Iterator i = options.iterator();

        while (i.hasNext())
        {
            LabelButton temp = (LabelButton) i.next();

            // addView throws if a button already has a parent, so the same LabelButton objects
            // cannot be placed in two menus at once.
            temp.setLayoutParams(lp);
            optionsLayout.addView(temp);
        }

        builder.setView(view);

        // Obtain a dialog for the builder
        dialog = builder.create();
        // Because the dialog is cancelable, the back key can close it without dismiss() being
        // called; the dismiss listener covers that path by clearing menuShowing.
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new MenuDismissListener(this));

        return view;
    }

    public void show()
    {
        // Tests the shared flag rather than dialog.isShowing, so while any menu is up, show on
        // every other MenuDialog does nothing.
        if (activityRef.get() != null &&
                !((Activity) activityRef.get()).isFinishing() && dialog != null &&
                !menuShowing)
        {
            dialog.show();
            menuShowing = true;
        }
    }

    public void dismiss()
    {
        if (activityRef.get() != null &&
                !((Activity) activityRef.get()).isFinishing() && dialog != null)
        {
            dialog.cancel();
        }
        // Cleared even when the activity is gone or finishing and cancel is skipped, so a later
        // menu can still be shown.
        menuShowing = false;
    }

    protected int getLayoutId()
    {
        return LayoutResources.abbey_dialog_menu;
    }
}
