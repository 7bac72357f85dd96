/*
 * A Button built in code whose text the constructor sets through setLabel; a subclass override of
 * setLabel runs before that subclass's own field initialisers.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.widget.Button;

public class LabelButton extends Button
        {
        public LabelButton(Context context,String label)
                {
                super(context);
                setLabel(context,label);
                }
        protected void setLabel(Context context,String label)
                {
                setText(label);
                }
        }
