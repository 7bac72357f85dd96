/*
 * Runs a registration flow inside one frame layout, swapping in a start, first, code and profile
 * fragment as steps 0 to 3. The step is kept in a static counter, and back presses use it to move
 * one step back, because the transactions are never added to the fragment back stack. Static
 * helpers reach the live activity through activeInstance, so other classes can change steps, show
 * toasts, finish or go home without holding a reference. onCreate creates a RegistrationCountdown
 * and picks the first step from stored settings. notifyTimeout posts to a main-looper handler once
 * that countdown has stopped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.AnimationResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.PreferenceResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class NewRegisterActivity extends BaseActivity
{	
	{
		activityCode = "G1";
	}
	
	/**
	 * Recreated on every onCreate and set to null in onDestroy together with activeInstance, so it
	 * is non-null whenever activeInstance is.
	 */
	protected static RegistrationCountdown registerTimer = null;
	
	
	
	/**
	 * Every static helper that touches the UI checks this first and does nothing while it is null.
	 */
	protected static NewRegisterActivity activeInstance = null;
	/**
	 * 0 means the start fragment, 1 the first step, 2 the code step and 3 the profile step; each
	 * show method sets it after queuing its transaction, and onBackPressed branches on it.
	 */
	protected static int currentStep = 0;
	
	public static String defaultValue = "";
	public static String enteredValue = "";
	
	
	/**
	 * Skipped for a null or finishing activity, so a late callback never shows a toast over a
	 * window that is closing.
	 */
	public static void showToast(Activity activity, int stringResourceId) {
		if(activity != null && !activity.isFinishing()) {
			Toast toast = Toast.makeText(activity, stringResourceId, Toast.LENGTH_LONG);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Silently does nothing without an active instance. Going forward uses the left-in/right-out
	 * pair, going back uses the mirrored pair. The pop animations are 0 because nothing is put on
	 * the back stack.
	 */
	protected static void replaceFragment(Fragment replacingFragment, String fragmentName, boolean goingForward)
	{
		if(activeInstance != null) {
			FragmentTransaction fragmentTransaction = activeInstance.getFragmentManager().beginTransaction();
			
			if(goingForward) {
				fragmentTransaction.setCustomAnimations(AnimationResources.slide_in_left, AnimationResources.slide_out_right, 0, 0);
				fragmentTransaction.replace(ViewIds.frameLayoutRegister, replacingFragment, fragmentName);
			}
			else {
				fragmentTransaction.setCustomAnimations(AnimationResources.slide_in_right, AnimationResources.slide_out_left, 0, 0);
				fragmentTransaction.replace(ViewIds.frameLayoutRegister, replacingFragment, fragmentName);
			}
			
			fragmentTransaction.commit();
		}
	}
	
	/**
	 * Also pushes the value into RegisterCodeFragment, so the code step shows it when it is
	 * displayed.
	 */
	public static void setEnteredValue(String value) {
		enteredValue = value;
		RegisterCodeFragment.setCodeText(value); 
	}
	
	
	/**
	 * Read only when a step is shown: it goes to setAdvertsDisabled for step 1 and to
	 * setResendEnabled for step 2, so it must be set before the show call to take effect.
	 */
	private static boolean registrationFlag = false; 
	
	public static void setRegistrationFlag(boolean value) {		
		registrationFlag = value;
	}
	
	/**
	 * Returns false when no activity exists; otherwise registerTimer is non-null because onCreate
	 * sets both fields together.
	 */
	public static boolean isRunning() {
		if(activeInstance == null ) {
			return false;
		}
		return registerTimer.getRunning();
	}
	
	/**
	 * Sends an empty message to mainHandler only while an activity exists and the countdown has
	 * stopped; when the countdown is still running the call is dropped.
	 */
	public static void notifyTimeout() {
		if(activeInstance != null && !isRunning()) {
			mainHandler.sendMessage(new Message());
		}
		
	}
	
	/**
	 * The setting is stored even when no activity exists. The home intent only moves the task to
	 * the background, so the activity is not finished.
	 */
	public static void goToHomeScreen() {
		SettingsStore.setBooleanByKey(Setting.HasSeenWelcomeScreen, true);
		
		if(activeInstance != null) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			activeInstance.startActivity(startMain);
		}
	}
	
	public static void finishActivity() {
		if(activeInstance != null) {
			activeInstance.finish();
		}
	}
	
	/**
	 * Each show method builds a new fragment instance, so no state is carried over from an earlier
	 * visit to the same step.
	 */
	public void showRegisterStart(boolean goingForward) {
		RegisterStartFragment startFragment = new RegisterStartFragment();
		replaceFragment(startFragment, "RegisterStartFragmentTag", goingForward);
		currentStep = 0;		
	}
	
	
	protected void showDefaultStep() {
		showRegisterOne(true);
	}
	
	public void showRegisterOne(boolean goingForward) {
		RegisterFragment registerFragment = new RegisterFragment();
		// Static setter called before the transaction, so the new fragment can read the flag when
		// it is created.
		RegisterFragment.setAdvertsDisabled(registrationFlag);
		replaceFragment(registerFragment, "RegisterOneFragmentTag", goingForward);
		currentStep = 1;
	}
	
	public void showRegisterTwo(boolean goingForward) {
		RegisterCodeFragment codeFragment = new RegisterCodeFragment();
		RegisterCodeFragment.setResendEnabled(registrationFlag);
		replaceFragment(codeFragment, "RegisterTwoFragmentTag", goingForward);
		currentStep = 2;
	}
	
	public void showRegisterThree(boolean goingForward) {
		RegisterProfileFragment profileFragment = new RegisterProfileFragment();
		replaceFragment(profileFragment, "RegisterThreeFragmentTag", goingForward);
		currentStep = 3;
	}
    
    /**
     * Evaluated when the class loads, so Session.getContext() must already return a
     * context by then.
     */
    protected static final boolean isShrinkWrapped = Session.getContext().getResources().getBoolean(PreferenceResources.isShrinkWrapped);


	@Override
	public void onBackPressed()
	{
		// Example: at step 2, back calls showRegisterOne(false), which plays the reverse slide and
		// sets the step to 1. At step 0 the user goes to the home screen instead of leaving the
		// flow.
		if(currentStep == 0) {
			goToHomeScreen();
		} else if(currentStep == 1) {
			showRegisterStart(false);
		} else if(currentStep == 2) {
			showRegisterOne(false);
		} else if(currentStep == 3) {
			// A configured account entering the profile step from onCreate has no code step behind
			// it, so back closes the activity instead.
			if(SettingsStore.getBoolean(Setting.AlreadyConfigured)) {
				this.finish();
			} else {
				showRegisterTwo(false);
			}
		} else {
			super.onBackPressed();	
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.new_register);
		// Must be set before any show method runs, because replaceFragment does nothing while
		// activeInstance is null.
		activeInstance = this;
		registerTimer = new RegistrationCountdown(this);
		Session.replaceAppName(getResources().getString(StringResourceIds.Text_Welcome));
		
		final boolean alreadyConfigured = SettingsStore.getBoolean(Setting.AlreadyConfigured);
		final boolean registerInProgress = SettingsStore.getBoolean(Setting.RegisterInProgress);
		final boolean showLanding = getResources().getBoolean(PreferenceResources.Preference_Should_Show_Landing);
		final boolean isV2 = SettingsStore.getBooleanByKey(Setting.IsV2);
		
		// Order of checks: configured and IsV2 opens step 3, configured alone opens step 1, a
		// registration in progress opens step 2, the landing preference opens step 0, and anything
		// else opens step 1.
		if(alreadyConfigured){
			if(isV2) {
				showRegisterThree(true);
			} else {
				showRegisterOne(true);
			}
		} else if(registerInProgress) {
			showRegisterTwo(true);
		} else if(showLanding){
			showRegisterStart(true);
		} else {
			showRegisterOne(true);
		}
		
	}
	
	@Override
	public void onPause() {
		// Cancelled only when the activity is really finishing, so a pause for rotation or
		// backgrounding keeps the countdown going.
		if(registerTimer != null && isFinishing()) {
			registerTimer.cancel();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// A newer instance may already have replaced these fields in its own onCreate, so they are
		// cleared only while they still point at this one.
		if(activeInstance == this) {
			activeInstance = null;
			registerTimer = null;
		}
		super.onDestroy();
	}
	
	
		
	/**
	 * Built at class load and bound to the main looper, so messages from notifyTimeout are handled
	 * on the UI thread whichever thread sends them.
	 */
	protected static final Handler mainHandler = new CountdownStartHandler(Looper.getMainLooper());
	
	public static final Handler backgroundHandler = new PerformClickHandler();
}
