/*
 * Runs the second registration step, where the user types the code sent by SMS and can ask for it
 * again. onCreateView loads limits and strings into static fields, binds the views into static
 * fields too, and wires listeners that call back into resendCode or read those fields, as
 * CodeTextWatcher does when it toggles nextButton. The static showCountdown, showResendOption and
 * setCodeText let other classes drive the screen, and they do nothing until a view has been
 * created. onResume refills the typed code and the sent-to number each time the fragment comes
 * back.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.peltadex.android.horizoncalllibrary.AnimRes;
import com.peltadex.android.horizoncalllibrary.IntegerResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Every view, string and limit is static, so each onCreateView overwrites them, and listener
 * classes read them without needing a fragment reference.
 */
public class RegisterCodeFragment extends Fragment {

	/**
	 * Widgets
	 */
	protected static EditText codeInput;
	protected static TextView resendView;
	protected static TextView backView;
	protected static TextView countdownView;
	protected static TextView sentView;
	protected static Button nextButton;
	protected static ViewFlipper advertFlipper;
	protected static LinearLayout resendLayout;
	protected static LinearLayout countdownLayout;

	/**
	 * Strings
	 */
	protected static String nextLabel;
	protected static String enterCodeHint;
	protected static String enterCodeHereHint;
	protected static String resendLabel;
	protected static String smsSentFormat;
	protected static String countdownFinishedText;
	protected static String secondsSuffix;

	/**
	 * Layouts
	 */
	protected static RelativeLayout codeLayout;
	protected static ImageView keyImage;

	/**
	 * Integers
	 */
	protected static int minCodeLength;
	protected static int maxCodeLength;
	protected static final int codeSeed = ByteBuffer.wrap(
			new byte[] { (byte) 0x00, (byte) 0x01, (byte) 0x04, (byte) 0xCF })
			.getInt();

	/**
	 * Handed to ResendCodeTask as the forgotten-PIN flag on each resend; it stays false until
	 * setResendEnabled is called.
	 */
	private static boolean resendEnabled = false;

	public static void showResendOption() {
		// resendLayout is assigned in the same onCreateView pass as countdownView, resendView and
		// countdownLayout, so a non-null value means the view has been built.
		if (resendLayout != null) {
			countdownView.setText(countdownFinishedText);
			resendView.setEnabled(true);
			resendLayout.setVisibility(View.VISIBLE);
			countdownLayout.setEnabled(true);
		}
	}

	public static void showCountdown(long millisUntilFinished) {
		if (resendLayout != null) {
			resendLayout.setVisibility(View.INVISIBLE);
			// Integer division truncates to whole seconds, so 4500 ms shows as 4 followed by
			// secondsSuffix.
			countdownView.setText(millisUntilFinished / 1000 + secondsSuffix);
			resendView.setEnabled(false);
			countdownLayout.setEnabled(false);
		}
	}

	public static void setCodeText(String code) {
		// Before onCreateView has run, codeInput is null and the call does nothing.
		if (codeInput != null) {
			codeInput.setText(code);
		}
	}

	public static void setResendEnabled(boolean b) {
		resendEnabled = b;
	}

	protected void resendCode() {

		// Register
		String countryCode = String.valueOf(SettingsStore
				.getInt(Setting.CountryCode));
		String userExt = String.valueOf(SettingsStore.getLong(Setting.UserExt));
		ResendCodeTask resendCodeTask = new ResendCodeTask(this,
				NewRegisterActivity.defaultValue, countryCode, userExt);

		// The forgotten-PIN flag is set statically on ResendCodeTask just before the request
		// starts, using the value last given to setResendEnabled.
		ResendCodeTask.setForgotPinRegistration(resendEnabled);

		resendCodeTask.executeTask(new String[0]);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutResources.register_2, container,
				false);

		// Get resources
		minCodeLength = getActivity().getResources().getInteger(
				IntegerResources.Preference_Min_Reg_Code_Size);
		maxCodeLength = getActivity().getResources().getInteger(
				IntegerResources.Preference_Max_Reg_Code_Size);
		nextLabel = getActivity().getResources().getString(
				StringResourceIds.Text_Registration_2_Button_Next);
		enterCodeHint = getActivity().getResources().getString(
				StringResourceIds.Text_Registration_2_Hint_Enter_Code);
		enterCodeHereHint = getActivity().getResources().getString(
				StringResourceIds.Text_Registration_2_Hint_Enter_Code_Here);
		resendLabel = getActivity().getResources().getString(
				StringResourceIds.Text_Registration_2_Button_Resend);
		smsSentFormat = getActivity().getResources().getString(
				StringResourceIds.Text_Registration_2_SMS_Sent);
		countdownFinishedText = getActivity().getResources().getString(
				StringResourceIds.Text_Registration_2_Countdown_Finished);
		secondsSuffix = getActivity().getResources().getString(
				StringResourceIds.Text_Timer_Seconds);

		// Instantiate widgets
		advertFlipper = (ViewFlipper) view.findViewById(ViewIds.viewFlipperAdverts);
		advertFlipper.setInAnimation(getActivity(),
				AnimRes.flipper_slide_in_right);
		advertFlipper.setOutAnimation(getActivity(),
				AnimRes.flipper_slide_out_left);
		codeInput = (EditText) view.findViewById(ViewIds.editTextCode);
		resendView = (TextView) view
				.findViewById(ViewIds.textViewResendCode);
		backView = (TextView) view.findViewById(ViewIds.textViewBack);
		countdownView = (TextView) view.findViewById(ViewIds.textViewCountdown);
		sentView = (TextView) view.findViewById(ViewIds.textViewCodeSent);
		nextButton = (Button) view.findViewById(ViewIds.buttonNext);
		codeLayout = (RelativeLayout) view
				.findViewById(ViewIds.relativeLayoutCode);
		keyImage = (ImageView) view.findViewById(ViewIds.imageViewKey);
		resendLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutResendCode);
		countdownLayout = (LinearLayout) view
				.findViewById(ViewIds.linearLayoutCountdown);

		resendView.setOnClickListener(new ResendCodeClickListener(this));

		countdownLayout.setOnClickListener(new CountdownClickListener(this));

		// Set widgets visibility
		if (SettingsStore.getBoolean(Setting.RegisterWithNoSms)
				&& !SettingsStore.getBoolean(Setting.RegisteredWithForgottenPin)) {
			codeInput.setVisibility(View.GONE);
			resendView.setVisibility(View.GONE);
			countdownView.setVisibility(View.GONE);
			sentView.setVisibility(View.GONE);
			countdownLayout.setVisibility(View.GONE);
			codeLayout.setVisibility(View.GONE);
			keyImage.setVisibility(View.GONE);
		} else if (SettingsStore.getBoolean(Setting.RegisterWithNoSms)
				&& SettingsStore.getBoolean(Setting.RegisteredWithForgottenPin)) {
			codeInput.setVisibility(View.VISIBLE);
			resendView.setVisibility(View.VISIBLE);
			countdownView.setVisibility(View.VISIBLE);
			sentView.setVisibility(View.VISIBLE);
			countdownLayout.setVisibility(View.VISIBLE);
			codeLayout.setVisibility(View.VISIBLE);
			keyImage.setVisibility(View.VISIBLE);
		}

		// Notify the main registration activity
		NewRegisterActivity.notifyTimeout();

		/**
		 * Register listeners on widgets
		 */
		backView.setOnClickListener(new RegisterCodeBackClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		codeInput.addTextChangedListener(new CodeTextWatcher(this));

		// Update widgets according to required state
		if (codeInput.getText().toString().length() >= minCodeLength) {
			nextButton.setEnabled(true);
			nextButton.setText(nextLabel);
		} else {
			nextButton.setEnabled(false);
			nextButton.setText(enterCodeHint);
		}

		// Set registration code input filters
		InputFilter[] inputFilters = new InputFilter[1];
		// Caps typed and pasted input at maxCodeLength characters; setFilters replaces any filters
		// the layout had set.
		inputFilters[0] = new InputFilter.LengthFilter(maxCodeLength);
		codeInput.setFilters(inputFilters);

		// Notify the registration activity's handler after one second
		if (SettingsStore.getBoolean(Setting.RegisterWithNoSms)
				&& !SettingsStore.getBoolean(Setting.RegisteredWithForgottenPin)) {
			
			ScheduledExecutorService scheduler = Executors
					.newSingleThreadScheduledExecutor();
			scheduler.schedule(new CountdownFinishedRunnable(this), 1,
					TimeUnit.SECONDS);
			// shutdown refuses new tasks, but under a scheduled executor's default policy the
			// delayed task already queued still runs, and then the thread ends.
			scheduler.shutdown();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Update code text
		if (StringUtils.isNotEmpty(NewRegisterActivity.enteredValue)) {
			codeInput.setText(NewRegisterActivity.enteredValue);
		}

		// Set SMS sent string
		String userExt = String.valueOf(SettingsStore.getLong(Setting.UserExt));
		// The number is built from "+", the country code and the user extension with no
		// separators, so 44 and 7700123 give "+447700123".
		String number = "+"
				+ String.valueOf(SettingsStore.getInt(Setting.CountryCode))
				+ userExt;
		// Relies on smsSentFormat and sentView from onCreateView, which the fragment lifecycle
		// runs before onResume.
		String formattedTextSms = String.format(smsSentFormat, number);
		sentView.setText(formattedTextSms);
	}
}
