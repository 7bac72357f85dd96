/*
 * Runs the first registration screen, which collects a country, a phone number and optionally a
 * document number. onCreateView copies resource flags into SettingsStore and static fields, binds
 * the views into static fields, loads the country lists and picks a default index. onResume then
 * chooses the country to show and fills in the phone number. Static helpers such as setTimerText,
 * resetNextButton and isNumberChanged work on those static views from outside, so onCreateView
 * must have run first. Verification requests go out through AutoProvisionTask, and registrations
 * through RegisterTask.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.peltadex.android.horizoncalllibrary.AnimRes;
import com.peltadex.android.horizoncalllibrary.IntegerResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.PreferenceResources;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.AutoProvisionTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RegisterFragment extends Fragment
{			
	private static final String LOG_TAG = RegisterFragment.class.getName();
	
	/**
	 * A line number longer than this keeps its plus sign in prefillPhoneNumber.
	 */
	protected static int maxPhoneNumberLength = 16;
	
	protected static boolean registerWithDocumentNumber = false;
	
	/**
	 * Holds 7 only until onCreateView replaces it with the integer resource.
	 */
	protected static int minPhoneNumberSize = 7;

	protected static int defaultCountryIndex = 0;
	/**
	 * -1 means no country has been picked; any other value is an index into the full country list.
	 */
	protected static int selectedCountryIndex = -1;
	
	/**
	 * When set, the document number layout is hidden and RegisterTask is told this is a forgot-pin
	 * registration.
	 */
	static boolean advertsDisabled = false;
	
	protected TelephonyManager telephonyManager;

	/**
	 * Static so the static helpers can reach them; each onCreateView overwrites them with the
	 * newest inflated views.
	 */
	protected static TextView countryNameView;
	protected static TextView countryCodeView;
	protected static TextView numberCountryCodeView;
	protected static TextView eulaView;
	protected static EditText phoneNumberEdit;
	protected static EditText documentNumberEdit;
    protected static Button nextButton;
	
	protected ToggleButton agreeToggle;
	
	/**
	 * Loaded from resources in onCreateView, and null before it runs.
	 */
	protected static String submitText;
	protected static String hintText;
	protected static String secondsText;
	
	protected RelativeLayout locationLayout;
	protected RelativeLayout documentNumberLayout;
	
	/**
	 * Parallel lists filled in onCreateView; the same index gives one country's dialling code,
	 * name and ISO code.
	 */
	protected List<String> countryCodes = new ArrayList<String>(); 
    protected List<String> countryNames = new ArrayList<String>(); 
    protected List<String> countryIsoCodes = new ArrayList<String>();
    
    protected ViewFlipper advertFlipper;    
    
    /**
     * The index must refer to the full, unfiltered list, because onResume uses it directly as a
     * position in countryNames and countryCodes.
     */
    public static void setSelectedCountry(int index)
    {
    	selectedCountryIndex = index;
    }

	public static void setTimerText(long countdown)
	{
		if (nextButton != null)
		{
			// The countdown is in milliseconds and is shown in whole seconds, so 45900 becomes
			// "45" followed by secondsText.
			nextButton.setText(countdown/1000 + secondsText);
			// Keeps the button disabled while the entered number differs from the stored one, and
			// enables it once they match again.
			if (isNumberChanged())
			{
				nextButton.setEnabled(false);
			}
			else
			{
				nextButton.setEnabled(true);
			}
		}
	}
    
    private void requestVerificationCode(String countryCode, String phoneNumber)
	{
        //initiate an auto provisioning task
        AutoProvisionTask provisionTask = new AutoProvisionTask(getActivity(), countryCode, phoneNumber);
        provisionTask.executeTask(new String[0]);
	}

	public static void setAdvertsDisabled(boolean disabled)
	{
		advertsDisabled = disabled;
	}
	
	public static void resetNextButton()
	{
		// Does nothing until onCreateView has bound the button.
		if (nextButton != null)
		{
			nextButton.setText(RegisterFragment.submitText);
			nextButton.setEnabled(true);
		}
	}
	
   //return true if the user has entered a different phone number or country code
   protected static boolean isNumberChanged()
   {
      boolean changed = true;
      String countryCode = countryCodeView.getText().toString();
      String phoneNumber = phoneNumberEdit.getText().toString();
      
      // Stored values are compared as strings, so nothing stored reads as "0", and a typed "0123"
      // differs from a stored 123 and counts as changed.
      String oldPhoneNumber = String.valueOf(SettingsStore.getLong(Setting.UserExt));
      String oldCountryCode = String.valueOf(SettingsStore.getInt(Setting.CountryCode));

      if (phoneNumber.equalsIgnoreCase(oldPhoneNumber) && (countryCode.equalsIgnoreCase(oldCountryCode)))
      {
         changed = false;
      }

      return changed;
   }    
    
	//find the country index based on the SIM card
	protected int findSimCountryIndex()
	{
		int index = -1;

		// The SIM country is upper-cased before lookup; a country missing from countryIsoCodes
		// gives -1, which onResume replaces with defaultCountryIndex.
		String simCountryIso = telephonyManager.getSimCountryIso().toUpperCase(Locale.getDefault());

		if (simCountryIso != null)
		{
			//find the country index or -1
			index = countryIsoCodes.indexOf(simCountryIso);
		}

		return index;
	}    
	
	protected void startRegistrationTask(String countryCode, String phoneNumber, String documentNumber)
	{
		RegisterTask registerTask = new RegisterTask(this, countryCode, phoneNumber, documentNumber);
		
		RegisterTask.setForgotPinRegistration(advertsDisabled);
		
		//fire the task off
		registerTask.executeTask(new String[0]);
	}
	
	protected void prefillPhoneNumber(int countryIndex)
	{
		// countryIndex must be a valid position in countryCodes.
		String countryCode = countryCodes.get(countryIndex);
		
		String phoneNumber = telephonyManager.getLine1Number();
		
		// For example, "+441234567890" with code "44" loses its plus and then its "44" prefix, so
		// "1234567890" is shown; a number over 16 characters keeps its plus, so the prefix test
		// fails and it is shown unchanged.
		if (!StringUtils.isEmpty(phoneNumber) && phoneNumber.length() <= RegisterFragment.maxPhoneNumberLength)
		{
			//remove the plus sign
			phoneNumber = telephonyManager.getLine1Number().replace("+", "");
		}
		
		if (phoneNumber != null)
		{
			//strip the country code prefix before showing
			if (phoneNumber.startsWith(countryCode))
			{
				phoneNumber = phoneNumber.replaceFirst(countryCode, "");
			}
			
			phoneNumberEdit.setText(phoneNumber);
		}
		
		countryCodeView.setText(countryCode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutResources.register_1, container, false);
		
        //check if we want to register with no sms
    	boolean registerWithNoSms = getActivity().getResources().getBoolean(PreferenceResources.Preference_Register_With_No_Sms);
    	//check if we have to top up before using service
    	boolean mustTopUpBeforeUsing = getActivity().getResources().getBoolean(PreferenceResources.Preference_Must_Top_Up_Before_Using);

    	SettingsStore.setBoolean(Setting.RegisterWithNoSms, registerWithNoSms);
    	SettingsStore.setBoolean(Setting.MustTopUpBeforeUsing, mustTopUpBeforeUsing);
		
    	registerWithDocumentNumber = getActivity().getResources().getBoolean(PreferenceResources.Preference_Register_With_Document_Number);
    	minPhoneNumberSize = getActivity().getResources().getInteger(IntegerResources.Preference_Min_Phone_Number_Size);

		submitText = getActivity().getResources().getString(StringResourceIds.Text_Registration_1_Submit);
		hintText = getActivity().getResources().getString(StringResourceIds.Text_Registration_1_Hint_Enter_Phone_Number);
		secondsText = getActivity().getResources().getString(StringResourceIds.Text_Timer_Seconds);
		
		countryNameView = (TextView) view.findViewById(ViewIds.textViewCountryName);
		
		countryCodeView = (TextView) view.findViewById(ViewIds.textViewCountryCode);
		
		numberCountryCodeView = (TextView) view.findViewById(ViewIds.textViewNumberCountryCode);

		eulaView = (TextView) view.findViewById(ViewIds.textViewViewEula);
		
		phoneNumberEdit = (EditText) view.findViewById(ViewIds.editTextNumber);
		
		documentNumberEdit = (EditText) view.findViewById(ViewIds.editTextDocumentNumber);
		
		nextButton = (Button) view.findViewById(ViewIds.buttonNext);
		
		agreeToggle = (ToggleButton) view.findViewById(ViewIds.toggleButtonAgree);
				
		advertFlipper = (ViewFlipper) view.findViewById(ViewIds.viewFlipperAdverts);
        advertFlipper.setInAnimation(getActivity(), AnimRes.flipper_slide_in_right);
        advertFlipper.setOutAnimation(getActivity(), AnimRes.flipper_slide_out_left);
        
		CountryListLoader loader = new CountryListLoader();
    	loader.loadCountries(getActivity(), countryCodes, countryNames, countryIsoCodes, "");
    	
    	// Shown immediately, and used by onResume as the fallback when the SIM country is not
    	// found.
    	defaultCountryIndex = loader.getSelectedIndex();
		
		countryNameView.setText(countryNames.get(defaultCountryIndex));
		countryCodeView.setText(countryCodes.get(defaultCountryIndex));
		
		//this is the layout to collect the document number
		documentNumberLayout = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutDocumentNumber);
		
		//show it only if the setting asks for a document number and adverts are not disabled
		if (registerWithDocumentNumber && !advertsDisabled)
		{
			documentNumberLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			documentNumberLayout.setVisibility(View.GONE);
		}
		
		documentNumberLayout.setOnTouchListener(new RegisterFocusTouchListener(this));

		documentNumberLayout.setOnTouchListener(new FieldTouchListener(this));
		
		phoneNumberEdit.addTextChangedListener(new RegisterTextWatcher(this));
		
		nextButton.setOnClickListener(new RegisterSubmitListener(this));
		
		//this is the layout to choose the location
		locationLayout = (RelativeLayout) view.findViewById(ViewIds.relativeLayoutLocation);
		locationLayout.setOnClickListener(new CountryPickerClickListener(this));
		
		eulaView.setOnClickListener(new MainActivityClickListener(this));
		
		// Set last here but needed by findSimCountryIndex and prefillPhoneNumber, which onResume
		// calls after onCreateView.
		telephonyManager=(TelephonyManager)getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		String countryName, countryCode;
		int countryIndex;
		
		//get the country code preference
		int countryId = SettingsStore.getInt(Setting.CountryCode);

		//if no country has been picked yet
		if (selectedCountryIndex == -1)
		{
			//select the country index based on the SIM card
			countryIndex = findSimCountryIndex();
			
			if (countryIndex < 0)
				countryIndex = defaultCountryIndex;

			//no stored country code, so use the list entry
			if (countryId == 0)
			{
				countryName = countryNames.get(countryIndex);
	    		countryCode = countryCodes.get(countryIndex);
			}
			else
			{	
				// A stored country code takes precedence for the shown name and code, and
				// countryIndex follows it for prefill.
				countryCode = String.valueOf(countryId);
	    		// The stored code must be present in countryCodes; otherwise indexOf returns -1
	    		// and get(-1) throws.
	    		int codeIndex = countryCodes.indexOf(countryCode);
				countryName = countryNames.get(codeIndex);
				countryIndex = codeIndex;
			}
		}
		else
		{
			// Because the field is static, this pick stays in force on later resumes until
			// setSelectedCountry changes it.
			countryIndex = selectedCountryIndex;
			countryName = countryNames.get(countryIndex);
    		countryCode = countryCodes.get(countryIndex);
		}
		
		
		
		countryNameView.setText(countryName);
		countryCodeView.setText(countryCode);
		
		numberCountryCodeView.setText(countryCode);
		
		// A stored number takes precedence over the SIM line number; 0 means none is stored.
		long phoneNumberLong = SettingsStore.getLong(Setting.UserExt);

		if (phoneNumberLong == 0)
			prefillPhoneNumber(countryIndex);
		else
			phoneNumberEdit.setText(String.valueOf(phoneNumberLong));
		
		//if we have cancelled register before finishing
		if (SettingsStore.getBoolean(Setting.RegisterInProgress))
		{
		}
		
		//an already configured user that is not yet on V2 requests a verification code
		if (SettingsStore.getBoolean(Setting.AlreadyConfigured) && !SettingsStore.getBoolean(Setting.IsV2))
		{
        	// Uses the stored country code and number, not what is on screen; with no stored code
        	// countryId is 0, and "0" is sent.
        	long phoneNumber = SettingsStore.getLong(Setting.UserExt);

            requestVerificationCode(String.valueOf(countryId), String.valueOf(phoneNumber));
		}
	}
}
