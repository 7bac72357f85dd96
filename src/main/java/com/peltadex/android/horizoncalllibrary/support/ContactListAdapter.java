/*
 * Adds nothing to MenuDialog: the activity, heading and list of titles go straight to the
 * superclass constructor.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialog.MenuDialog;

import java.util.ArrayList;

public class ContactListAdapter extends MenuDialog
        {
        public ContactListAdapter(Activity activity,String heading,ArrayList titles)
                {
                super(activity,heading,titles);
                }
        }
