package com.peltadex.android.horizoncalllibrary.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.AnimRes;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.Constants;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Advanced settings: contact check and rebuild, location tracking and a GPS fix, country and area
 * code, recordings, and the messaging and tutorial toggles. Nothing in the app opens it; the same
 * settings are reached through SettingsFragment and the Settings*Activity screens.
 */
public class MoreActivity extends BaseActivity {

	{
		activityCode = "L";
	}

	static final String TAG = MoreActivity.class.getName();
	/** Request code of the system location settings screen. */
	static final int LOCATION_SETTINGS_REQUEST = 12301;

	static Context context;
	static CallManager callManager;
	static View checkContactsIcon, rebuildContactsIcon;
	static Animation rotateAnimation;
	static TextView countryCodeText, areaCodeText, latitudeText, longitudeText;
	/**
	 * Created on the main thread in onCreate, so the tasks can report from their background
	 * threads; null until the screen has been opened.
	 */
	private static Handler contactsCheckedHandler, contactsRebuiltHandler;

	ToggleButton locationToggle, tutorialToggle;
	MoreCountDialog dialog;
	File[] recordings;
	protected ListPopupWindow recordingsPopup;
	protected final ServiceConnectionListener serviceConnection = new ServiceConnectionListener(this);
	protected boolean serviceBound;

	/** The contact check ended: the check icon stops turning. Safe before the screen exists. */
	static void onContactsChecked() {
		Handler handler = contactsCheckedHandler;
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	/** The contact table rebuild ended: the rebuild icon stops turning. */
	static void onContactsRebuilt() {
		Handler handler = contactsRebuiltHandler;
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}

	boolean isLocationEnabled() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Offers the system location settings; declining unchecks the tracking toggle.
	 */
	void showLocationSettingsDialog() {
		new AlertDialog.Builder(this)
				.setMessage(StringResourceIds.Text_Turn_On_GPS)
				.setPositiveButton(StringResourceIds.Text_OK, new LocationSettingsDialogListener(this))
				.setNegativeButton(StringResourceIds.Text_Cancel, new DisableCheckDialogListener(this))
				.show();
	}

	/** Shows the stored codes, position and switches again. */
	void refresh() {
		int countryCode = SettingsStore.getInt(Setting.CountryCode);
		countryCodeText.setText(countryCode != 0 ? String.valueOf(countryCode) : "");
		int areaCode = SettingsStore.getInt(Setting.AreaCode);
		areaCodeText.setVisibility(areaCode != 0 ? View.VISIBLE : View.GONE);
		areaCodeText.setText(areaCode != 0 ? String.valueOf(areaCode) : "");

		DecimalFormat format = new DecimalFormat("#.##");
		latitudeText.setText(format.format(SettingsStore.getFloat(Setting.GPSLatitude)));
		longitudeText.setText(format.format(SettingsStore.getFloat(Setting.GPSLongitude)));

		tutorialToggle.setChecked(SettingsStore.getBoolean(Setting.HasSeenMainTutorial));
	}

	/** The GPS button: one location fix, shown in the latitude and longitude fields. */
	void performPrimaryAction() {
		new ResultFormatTask(this, this).executeTask((Object[]) new String[0]);
	}

	/** The recordings row: lists the call recordings; picking one plays it on the speaker. */
	void performSecondaryAction() {
		recordings = new File(Constants.recordingsFolder).listFiles();
		if (recordings == null || recordings.length == 0) {
			MainActivity.showErrorDialog(this, getString(StringResourceIds.Text_No_Recordings));
			return;
		}
		String[] names = new String[recordings.length];
		for (int i = 0; i < recordings.length; i++) {
			names[i] = recordings[i].getName();
		}
		recordingsPopup = new ListPopupWindow(this);
		recordingsPopup.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		recordingsPopup.setAnchorView(findViewById(ViewIds.textViewRecordings));
		recordingsPopup.setModal(true);
		recordingsPopup.setOnItemClickListener(new SpeakerPlaybackItemClickListener(this));
		recordingsPopup.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.more);
		context = this;
		contactsCheckedHandler = new ProgressAnimationHandler();
		contactsRebuiltHandler = new ClearAnimationHandler();
		rotateAnimation = AnimationUtils.loadAnimation(this, AnimRes.rotate);

		((Button) findViewById(ViewIds.buttonBack)).setOnClickListener(new FinishClickListener(this));
		findViewById(ViewIds.linearLayoutBack).setOnClickListener(new CloseClickListener(this));
		findViewById(ViewIds.textViewTitleMore).setOnClickListener(new OpenMainActivityClickListener(this));

		checkContactsIcon = findViewById(ViewIds.buttonSynchronize);
		checkContactsIcon.setOnClickListener(new StartAnimationClickListener(this));
		rebuildContactsIcon = findViewById(ViewIds.buttonSyncContacts);
		rebuildContactsIcon.setOnClickListener(new StartSessionClickListener(this));

		ToggleSettingsCheckedListener toggleListener = new ToggleSettingsCheckedListener(this);
		int[] toggles = { ViewIds.toggleButtonHideKeyboardOnSendMessage, ViewIds.toggleButtonCaptureSMS,
				ViewIds.toggleButtonSendTypingStatus, ViewIds.toggleButtonShareOnlineStatus };
		Setting[] settings = { Setting.HideKeyboardOnSendMessage, Setting.CaptureSMS, Setting.SendTypingAndSeen,
				Setting.ShareOnlineStatus };
		for (int i = 0; i < toggles.length; i++) {
			ToggleButton toggle = (ToggleButton) findViewById(toggles[i]);
			toggle.setChecked(SettingsStore.getBoolean(settings[i]));
			toggle.setOnCheckedChangeListener(toggleListener);
		}
		tutorialToggle = (ToggleButton) findViewById(ViewIds.toggleButtonShowTutorial);
		tutorialToggle.setOnClickListener(new TutorialToggleClickListener(this));
		locationToggle = (ToggleButton) findViewById(ViewIds.toggleButtonEnableTracking);
		locationToggle.setChecked(SettingsStore.getBoolean(Setting.EnableTracking));
		locationToggle.setOnClickListener(new ToggleCallClickListener(this));
		if (!SettingsStore.getBoolean(Setting.TrackingAllowed)) {
			findViewById(ViewIds.tableRowEnableTracking).setVisibility(View.GONE);
		}

		countryCodeText = (TextView) findViewById(ViewIds.textViewCountryCode);
		areaCodeText = (TextView) findViewById(ViewIds.textViewAreaCode);
		String countryCodeLabel = getString(StringResourceIds.Text_Country_Code);
		dialog = new MoreCountDialog(this, this, countryCodeLabel, "");
		findViewById(ViewIds.tableRowCountryCode).setOnClickListener(new ShowDialogClickListener(this));

		latitudeText = (TextView) findViewById(ViewIds.textViewGPSLatitude);
		longitudeText = (TextView) findViewById(ViewIds.textViewGPSLongitude);
		findViewById(ViewIds.buttonSetGPS).setOnClickListener(new PrimaryActionClickListener(this));

		View recordingsRow = findViewById(ViewIds.tableRowRecordings);
		recordingsRow.setVisibility(SettingsStore.getBoolean(Setting.RecordingEnabled) ? View.VISIBLE : View.GONE);
		recordingsRow.setOnClickListener(new SecondaryActionClickListener(this));

		if (Session.isSmsOnlyApp) {
			findViewById(ViewIds.tableRowSynchronize).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!serviceBound) {
			bindService(new Intent(this, CallManager.class), serviceConnection, Context.BIND_AUTO_CREATE);
			serviceBound = true;
		}
		refresh();
	}

	@Override
	protected void onPause() {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		contactsCheckedHandler = null;
		contactsRebuiltHandler = null;
		checkContactsIcon = null;
		rebuildContactsIcon = null;
		super.onDestroy();
	}

	/**
	 * Back from the location settings: tracking starts when location is now on, otherwise the
	 * toggle goes back off.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOCATION_SETTINGS_REQUEST) {
			boolean tracking = locationToggle.isChecked() && isLocationEnabled();
			if (tracking) {
				CallManager.startLocationUpdates();
			}
			locationToggle.setChecked(tracking);
		}
	}
}
