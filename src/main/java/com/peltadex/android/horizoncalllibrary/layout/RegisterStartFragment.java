/*
 * Builds the first registration screen: it inflates the register_start layout and shows the
 * welcome message with the app name filled in. It wires three buttons to listeners that call back
 * into this fragment or its NewRegisterActivity. The register and forgotten-PIN buttons both lead
 * to the activity's default step with a different flag. The reregister button opens
 * ReregisterActivity through startReregister.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class RegisterStartFragment extends Fragment
{

    protected TextView welcomeText;
    protected Button registerButton;
    protected Button forgottenPinButton;
    protected Button reregisterButton;
    protected String welcomeMessage;

    /**
     * Starts ReregisterActivity without asking for a result, so nothing returns to this fragment;
     * ReregisterClickListener calls it.
     */
    protected void startReregister()
    {
        Intent intent = new Intent(this.getActivity(), ReregisterActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutResources.register_start,
                container, false);
        Resources res = getResources();
        welcomeMessage = res
                .getString(StringResourceIds.Text_Registration_Welcome_Message_2);

        welcomeText = (TextView) view
                .findViewById(ViewIds.textViewHorizon);

        // The app name is substituted before the text is set, and welcomeMessage keeps the
        // substituted version.
        welcomeMessage = Session.replaceAppName(welcomeMessage);
        welcomeText.setText(welcomeMessage);

        registerButton = (Button) view.findViewById(ViewIds.buttonRegister);
        reregisterButton = (Button) view.findViewById(ViewIds.buttonReregister);
        registerButton
                .setOnClickListener(new NotForgottenPinListener(this));

        forgottenPinButton = (Button) view
                .findViewById(ViewIds.buttonForgottenPin);
        forgottenPinButton
                .setOnClickListener(new ForgottenPinListener(this));

        reregisterButton.setOnClickListener(new ReregisterClickListener(this));

        return view;
    }
}
