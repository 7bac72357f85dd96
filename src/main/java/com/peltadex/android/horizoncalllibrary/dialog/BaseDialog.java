package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.lang.ref.WeakReference;

/**
 * Wraps one custom-layout AlertDialog. The activity is held weakly, so an open dialog does not
 * keep it reachable.
 */
public class BaseDialog
{
    protected final WeakReference activityRef;
    /**
     * Owned by this instance, so show and dismiss act only on the dialog this BaseDialog created.
     */
    protected AlertDialog dialog;
    protected View view;
    protected TextView messageView;
    protected Button confirmButton;
    protected String message;
    protected String title;

    /**
     * Construct the Dialog with a title and a message
     *
     * @param activity Activity
     * @param title    Dialog title
     * @param message  Dialog message
     */
    public BaseDialog(Activity activity, String title,
            String message)
    {
        // Save a weak reference to the activity
        activityRef = new WeakReference(activity);
        // Title and message must be set before createView, which reads both.
        this.title = title;
        this.message = message;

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

        // Create a view for the custom dialog
        final LayoutInflater inflater = LayoutInflater
                .from((Context) activityRef.get());

        // Inflated without a parent; the builder attaches it through setView.
        view = inflater.inflate(getLayoutId(), null);
        confirmButton = ((Button) view.findViewById(ViewIds.buttonConfirm));

        messageView = (TextView) view.findViewById(ViewIds.textViewMessage);

        // Assign the event handlers

        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        // Obtain a builder for the dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                (Context) activityRef.get());

        // A null or empty title is skipped, so the builder sets no title.
        if (title != null && !title.equalsIgnoreCase(""))
            builder.setTitle(title);

        messageView.setText(message);

        builder.setView(view);

        // Obtain a dialog for the builder
        dialog = builder.create();


        return view;
    }

    public void show()
    {
        // Shows only while the activity exists and is not finishing, and never a second time while
        // already showing.
        if (activityRef.get() != null &&
                !((Activity) activityRef.get()).isFinishing() && dialog != null &&
                !dialog.isShowing())
        {
            dialog.show();
        }
    }

    public void dismiss()
    {
        if (activityRef.get() != null &&
                !((Activity) activityRef.get()).isFinishing() && dialog != null)
        {
            dialog.cancel();
        }
    }

    /**
     * Subclasses return their own layout. It must contain buttonConfirm and textViewMessage, since
     * createView uses both without null checks.
     */
    protected int getLayoutId()
    {
        return LayoutResources.abbey_dialog_ok;
    }
}
