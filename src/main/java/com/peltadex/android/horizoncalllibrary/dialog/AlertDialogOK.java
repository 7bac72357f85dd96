/*
 * Builds and shows a simple message dialog with an OK button from an inflated layout, and is the
 * base for the other dialogs here. The constructor calls createView, which subclasses extend to
 * find more views and attach listeners. It also calls getLayoutId, which subclasses override to
 * swap the layout. The activity is held only weakly, and a static flag shared by all instances
 * stops show from opening a second dialog while one is up. cancelDialog and the dismiss listener
 * clear that flag.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class AlertDialogOK {
    /**
     * Static and shared by every instance and subclass: show displays at most one of these
     * dialogs at a time. It is cleared by cancelDialog and by any dismissal.
     */
    protected static boolean dialogShown = false;
    protected TextView titleView;
    protected TextView messageView;
    protected View view;
    protected Button okButton;
    protected String title;
    protected String message;
    protected AlertDialog dialog;
    /**
     * A weak reference, so the dialog does not keep a finished activity alive. show and
     * cancelDialog check get() for null before using it.
     */
    protected final WeakReference activityRef;
    /**
     * Its initializer runs before the constructor body, so the four-argument constructor's
     * assignment is in place by the time createView reads it.
     */
    private boolean showProgress = false;

    public AlertDialogOK(Activity activity, String title, String message) {
        activityRef = new WeakReference(activity);
        this.title = title;
        this.message = message;
        // Because this is called from the constructor, a subclass override runs before the
        // subclass's own field initializers and constructor body. A subclass field set there must
        // not have an initializer, or the initializer would overwrite it.
        view = this.createView();
    }

    public AlertDialogOK(Activity activity, String title, String message, boolean showProgress) {
        this.showProgress = showProgress;
        this.activityRef = new WeakReference(activity);
        this.title = title;
        this.message = message;
        view = this.createView();
    }

    protected View createView() {
        View view = null;
        if (this.activityRef != null) {
            // Inflated with no parent; the builder below hosts the view in the dialog.
            view = LayoutInflater.from((Context) this.activityRef.get()).inflate(this.getLayoutId(), null);
            okButton = (Button) view.findViewById(ViewIds.buttonConfirm);
            titleView = (TextView) view.findViewById(ViewIds.textViewTitle);
            messageView = (TextView) view.findViewById(ViewIds.textViewMessage);
            messageView.setMovementMethod(new ScrollingMovementMethod());
            // When the default language is Chinese or Japanese, the message text is aligned to the
            // end. Other languages keep the layout's gravity.
            if(Locale.getDefault().getLanguage() == Locale.CHINESE.getLanguage() || Locale.getDefault().getLanguage() == Locale.JAPANESE.getLanguage())
            {
            	messageView.setGravity(Gravity.END);
            	
            }
            okButton.setOnClickListener(new OkClickListener(this));

            AlertDialog.Builder mBuilder = new AlertDialog.Builder((Context) this.activityRef.get());
            // The title view is made visible only for a non-null, non-empty title.
            if (this.title != null && !this.title.equalsIgnoreCase("")) {
                this.titleView.setText(this.title);
                this.titleView.setVisibility(View.VISIBLE);
            }
            this.messageView.setText(this.message);
            mBuilder.setView(view);
            this.dialog = mBuilder.create();
            if (this.showProgress)
                this.dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            // Not cancelable by default, so back and outside touches do not close it. Callers can
            // change this with setCancelable.
            this.dialog.setCancelable(false);
            // Every dismissal, by any route, resets the shared shown flag through this listener.
            this.dialog.setOnDismissListener(new DialogDismissListener(this));
        }
        return view;
    }

    public void setCancelable(boolean cancelable) {
        // Requires createView to have built the dialog.
        this.dialog.setCancelable(cancelable);
    }

    /**
     * Subclasses override this to supply their own layout. That layout must contain the confirm
     * button and the title and message text views, because createView looks them up without null
     * checks.
     */
    protected int getLayoutId() {
        return LayoutResources.abbey_dialog_ok;
    }

    /**
     * The flag is cleared even when the activity is gone or finishing and nothing is cancelled, so
     * later show calls are not blocked. Always returns true.
     */
    public boolean cancelDialog() {
        if (this.activityRef.get() != null && !((Activity) this.activityRef.get()).isFinishing() && dialog != null) {
            dialog.cancel();
        }
        dialogShown = false;
        return true;
    }

    /**
     * What the OK button does. By default it closes the dialog through cancelDialog; subclasses
     * that act on OK override this and call super to close.
     */
    public boolean confirmDialog() {
        return cancelDialog();
    }

    public void show() {
        try {
            // Showing is skipped when the activity is gone or finishing, when no dialog was built,
            // or when another dialog is already up. In that last case the call is silently
            // dropped.
            if (this.activityRef.get() != null && !((Activity) this.activityRef.get()).isFinishing() && dialog != null && !dialogShown) {
                dialog.show();
                dialogShown = true;
            }

        } catch (Exception e) { // WindowManager.BadTokenException
            Session.logError("AlertDialogOK", "Catch for WindowManager$BadTokenException during show dialog.", e);
        }
    }
}
