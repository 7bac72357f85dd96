/*
 * Shows the first welcome page and passes each touch on it to a gesture detector built with
 * WelcomeGestureListener. That detector's result decides whether the touch is consumed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltadex.android.horizoncalllibrary.LayoutResources;

public class WelcomeFragment extends Fragment{

    /**
     * Created with the fragment, before onCreateView, so it exists when the touch listener first
     * reads it.
     */
    final GestureDetector gestureDetector=new GestureDetector(new WelcomeGestureListener(this));

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutResources.welcome_1, container, false);

        view.setOnTouchListener(new WelcomeTouchListener(this));
        return view;
    }
}
