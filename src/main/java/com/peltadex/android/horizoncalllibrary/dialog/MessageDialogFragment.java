/*
 * Shows a plain message inside a DialogFragment. The fragment manager calls onCreateDialog, which
 * builds an AlertDialog with the app icon, the stored title, and a body inflated from the OK
 * layout. setTitle and setMessage must be called before that happens, because the values are read
 * only while the dialog is built. The confirm button closes the fragment through
 * DismissClickListener.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class MessageDialogFragment extends DialogFragment
{
    protected String title = "";
    protected String message = "";

    public static MessageDialogFragment newInstance(int dialogId)
    {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        // The framework restores the arguments bundle when it re-creates the fragment; the title
        // and message fields are not stored in it.
        args.putInt("number", dialogId);
        frag.setArguments(args);
        return frag;
    }

    protected View createView()
    {
        // getActivity returns null before the fragment is attached, so this runs only from
        // onCreateDialog after attachment.
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate the layout
        View view = inflater.inflate(
                LayoutResources.abbey_dialog_ok, null);

        Button button = ((Button) view.findViewById(ViewIds.buttonConfirm));

        TextView messageView = (TextView) view.findViewById(
                ViewIds.textViewMessage);

        messageView.setText(message);
        button.setOnClickListener(new DismissClickListener(this));
        return view;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }


    public void closeDialog()
    {
        // DialogFragment.dismiss removes the fragment through its fragment manager as well as
        // closing the dialog.
        dismiss();
    }


    public void setMessage(String message)
    {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
                .setView(createView())
                .setIcon(DrawableIds.icon_app)
                .setTitle(title)
                .create();
    }
}
