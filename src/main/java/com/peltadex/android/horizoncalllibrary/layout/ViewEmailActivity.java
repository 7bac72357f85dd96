/*
 * Displays an email's title, subject and body, which arrive as intent extras. onCreate finds the
 * views, stores them in static fields and wires the back button. onResume fills the views from the
 * extras each time the activity comes back, rendering the body as HTML. onDestroy releases the
 * static views only when they still belong to this instance.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class ViewEmailActivity extends BaseActivity
{
    protected static TextView titleView = null;
    protected static TextView subjectView = null;
    protected static TextView bodyView = null;
    protected static Button backButton = null;

    {
        // Sets the inherited activityCode for each instance.
        activityCode = "R";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResources.view_email);

        titleView = findViewById(ViewIds.textViewTitle);
        subjectView = findViewById(ViewIds.textViewSubject);
        bodyView = findViewById(ViewIds.textViewBody);

        // Lets a long body scroll inside its own view.
        bodyView.setMovementMethod(new ScrollingMovementMethod());

        backButton = findViewById(ViewIds.buttonBack);

        backButton.setOnClickListener(new CloseEmailListener(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            // Each view is set only when its extra is present, so a missing extra leaves the
            // previous text in place.
            if (getIntent().hasExtra("ExtraTitle"))
            {
                titleView.setText(extras.getString("ExtraTitle"));
            }

            if (getIntent().hasExtra("ExtraSubject"))
            {
                subjectView.setText(extras.getString("ExtraSubject"));
            }

            if (getIntent().hasExtra("ExtraBody"))
            {
                // Newlines become <br/> before HTML parsing, since HTML rendering would otherwise
                // collapse them into spaces.
                bodyView.setText(Html.fromHtml(extras.getString("ExtraBody").replace("\n", "<br/>")));
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Clears the static references only if they still belong to this activity.
        if (titleView != null && titleView == findViewById(ViewIds.textViewTitle))
        {
            if (backButton != null)
            {
                // Detaches the listener so the static button no longer refers to the closing
                // listener.
                backButton.setOnClickListener(null);
            }

            titleView = null;
            subjectView = null;
            bodyView = null;
            backButton = null;
        }

        super.onDestroy();
    }
}
