/*
 * Runs an account and settings screen on Android. onCreateView inflates the layout and stores its
 * views in static fields. It hides rows according to SettingsStore flags and the charge
 * calculator, attaches click listeners and asks for a screen refresh. Because the views and
 * colours are static, the static methods updateScreen, requestScreenUpdate, refreshStatus and
 * hideBadge act on the most recently created view, and they depend on onCreateView having run
 * first. onResume binds to the CallManager service and refreshes balances, caller IDs and expiry
 * countdowns, while onPause saves the echo settings and unbinds. Audio and profile-picture picking
 * leave through startActivityForResult and return through onActivityResult, where the request code
 * selects the branch.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.ColourResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.PushRegistrationTask;
import com.peltadex.android.horizoncalllibrary.dialog.BaseDialog;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;
import com.peltadex.android.horizoncalllibrary.protocol.DigestHelper;
import com.peltadex.android.horizoncalllibrary.protocol.UserAccount;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The fragment's own onItemSelected writes a numeric caller ID chosen by list position back to the
 * UserCID setting; the spinner built in updateScreen gets a separate CallerIdSelectionListener.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener {

	protected Button syncButton, findUsersButton;
	protected ToggleButton optionsToggle;
	/**
	 * Bound to the main looper, so showMessage can be called from any thread and its toast
	 * runnable still runs on the UI thread.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());
	protected int refreshDelayMillis = 2000;
	static final String TAG = SettingsFragment.class.getName();
	protected static CallManager callManager = new CallManager();
	/**
	 * Rebuilt from scratch by every updateScreen call; its indices are the positions that
	 * onItemSelected looks up, so entries must stay in the order they were added.
	 */
	protected static List callerIds = new ArrayList();
	/**
	 * Cleared by showTopUpTutorial and handed to a SetFlagRunnable scheduled ten seconds later;
	 * while false, onResume will not open the tutorial again.
	 */
	protected static boolean topUpTutorialAllowed = true;

	/**
	 * The same connection object must be passed to both bindService and unbindService, which is
	 * why it is held as a field.
	 */
	ServiceConnection serviceConnection = new CallServiceConnection(this);

	/**
	 * refreshStatus calls handleMessage on this handler directly, so its work runs synchronously
	 * on the caller's thread rather than through the main looper's queue.
	 */
	protected static final Handler uiHandler = new ChosenMediaHandler(
			Looper.getMainLooper());
	/**
	 * requestScreenUpdate queues an empty message here, so the handling runs later on the main
	 * thread whatever thread asked for it.
	 */
	static final Handler screenHandler = new PeriodicHandler(Looper.getMainLooper());
	/**
	 * Records which profile items changed since the last pause; onActivityResult adds
	 * ProfilePicture to it and onPause reads and then empties it.
	 */
	EnumSet changedMetaData;

	/**
	 * These views are static, so a later onCreateView overwrites them and the static refresh
	 * methods always act on the newest layout; they stay null until the first view is created.
	 */
	protected static TextView displayFriendlyNameText, friendlyNameText,
			voicemailBoxText, listenToVoicemailText, customProgressMediaText,
			listenToRingBackTuneText, giftCentreLabelText,
			chosenCustomProgressMediaText, badgeText, userExtensionText,
			userStatusText, newMessagesText, creditBalanceText,
			creditBalanceExpiryText, giftBalanceText, giftBalanceExpiryText,
			smsBundleRemainingText, smsBundleExpiryText, versionText,
			userExtensionLabel, countryCodeLabel, serverIpText, shareText;
	protected static ImageView newGiftImage, downArrowImage;
	protected static ToggleButton showSponsorsToggle, voicemailBoxToggle,
			customProgressMediaToggle;
	protected ImageView profilePictureBackground, profilePicture;
	protected static Button showConversationsButton;
	protected static Spinner callerIdSpinner;
	protected static RelativeLayout rowMe, rowVoicemailBox,
			rowCustomProgressMedia, rowTopUp, rowSubscriptions, rowRentNumber,
			rowRates, rowInvite, rowSettings, rowShare, rowGiftCentre,
			optionsLayout, friendlyNameLayout, recordVoicemailLayout,
			listenToVoicemailLayout, recordRingBackTuneLayout,
			listenToRingBackTuneLayout, creditLayout, giftCentreLabelsLayout,
			smsBundleLayout, giftCentreLayout, noBundlesLayout;
	protected static LinearLayout balancesLayout, giftCentreDivider,
			dividerSubscriptions, divider;
	protected RelativeLayout profilePictureLayout;

	/**
	 * Set as soon as bindService is called rather than when the connection arrives, so that each
	 * bind is matched by exactly one unbind.
	 */
	protected boolean serviceBound;
	/**
	 * Resolved from resources in onCreateView and then read by the static updateScreen, which has
	 * no Resources of its own.
	 */
	protected static int registeredGreen, registeredOrange, registeredRed,
			settingsRowColour, newGiftHighlightColour;
	protected static String linkPageDisplay, linkPageUrl, countryCodeText,
			countryAreaCodeText, loginError, appNumberText, accountPage,
			versionName, nameTooShort;
	protected static EditText echoTailLengthText, echoDelayBufferSizeText;
	/**
	 * The most recently created fragment; updateScreen passes it to CallerIdAdapter, so a refresh
	 * before any view exists throws and is logged.
	 */
	protected static SettingsFragment instance;

	/**
	 * Builds the screen in one pass. It looks up views, applies the feature flags, wires the
	 * listeners, restores the custom progress media and voicemail toggles, and finally calls
	 * loadDetails. Any exception inside the try is logged, and the partly configured view is still
	 * returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutResources.settings, container,
				false);

		try {
			// Created first so that onPause has a set to read even when a later step here throws.
			changedMetaData = EnumSet.noneOf(ProfileDisplayMode.class);
			instance = this;
			rowMe = (RelativeLayout) view.findViewById(ViewIds.tableRowMe);
			rowVoicemailBox = (RelativeLayout) view
					.findViewById(ViewIds.tableRowVoicemailBox);
			rowCustomProgressMedia = (RelativeLayout) view
					.findViewById(ViewIds.tableRowCustomProgressMedia);

			rowTopUp = (RelativeLayout) view
					.findViewById(ViewIds.tableRowTopUp);

			balancesLayout = (LinearLayout) view
					.findViewById(ViewIds.linearLayoutBalances);

			rowSubscriptions = (RelativeLayout) view
					.findViewById(ViewIds.tableRowSubscriptions);

			dividerSubscriptions = (LinearLayout) view
					.findViewById(ViewIds.linearLayoutDividerSubscriptions);

			giftCentreLabelText = (TextView) view.findViewById(ViewIds.textViewGiftCentreLabel);

			// ShowBundles both shows or hides the subscriptions row with its divider and chooses
			// which gift-centre label text is used.
			if (SettingsStore.getBoolean(Setting.ShowBundles)) {
				rowSubscriptions.setVisibility(View.VISIBLE);
				dividerSubscriptions.setVisibility(View.VISIBLE);
				giftCentreLabelText.setText(StringResources.giftCentreBundlesLabel);
			} else {
				rowSubscriptions.setVisibility(View.GONE);
				dividerSubscriptions.setVisibility(View.GONE);
				giftCentreLabelText.setText(StringResources.giftCentreLabel);
			}

			if (!SettingsStore.getBoolean(Setting.AllowVoicemailBoxFeature)) {
				rowVoicemailBox.setVisibility(View.GONE);
			}

			if (!SettingsStore.getBoolean(Setting.AllowCustomProgressMedia)) {
				rowCustomProgressMedia.setVisibility(View.GONE);
			}

			rowRentNumber = (RelativeLayout) view.findViewById(ViewIds.tableRowRentNumber);

			rowRates = (RelativeLayout) view.findViewById(ViewIds.tableRowRates);
			rowInvite = (RelativeLayout) view.findViewById(ViewIds.tableRowInvite);
			rowSettings = (RelativeLayout) view.findViewById(ViewIds.tableRowSettings);
			rowShare = (RelativeLayout) view.findViewById(ViewIds.tableRowShare);
			rowGiftCentre = (RelativeLayout) view.findViewById(ViewIds.tableRowGiftCentre);
			shareText = (TextView) view.findViewById(ViewIds.textViewShare);
			giftCentreDivider = (LinearLayout) view
					.findViewById(ViewIds.linearLayoutDividerGiftCentre);

			creditLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutCredit);
			giftCentreLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutGiftCentre);
			noBundlesLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutNoBundles);

			optionsToggle = (ToggleButton) view.findViewById(ViewIds.toggleButtonOptions);
			optionsLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutOptions);

			friendlyNameLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutFriendlyName);
			recordVoicemailLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutRecordVoicemail);
			listenToVoicemailLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutListenToVoicemail);
			recordRingBackTuneLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutRecordRingBackTune);
			listenToRingBackTuneLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutListenToRingBackTune);

			divider = (LinearLayout) view.findViewById(ViewIds.linearLayoutDivider);

			displayFriendlyNameText = (TextView) view.findViewById(ViewIds.textViewDisplayFriendlyName);
			friendlyNameText = (TextView) view.findViewById(ViewIds.textViewFriendlyName);
			voicemailBoxText = (TextView) view.findViewById(ViewIds.textViewVoicemailBox);
			listenToVoicemailText = (TextView) view.findViewById(ViewIds.textViewListenToVoicemail);
			customProgressMediaText = (TextView) view
					.findViewById(ViewIds.textViewCustomProgressMedia);
			listenToRingBackTuneText = (TextView) view
					.findViewById(ViewIds.textViewListenToRingBackTune);

			listenToRingBackTuneText = (TextView) view
					.findViewById(ViewIds.textViewListenToRingBackTune);
			listenToVoicemailText = (TextView) view.findViewById(ViewIds.textViewListenToVoicemail);

			badgeText = (TextView) view.findViewById(ViewIds.textViewBadge);
			// The badge starts hidden; hideBadge keeps it hidden on every resume.
			badgeText.setVisibility(View.GONE);

			optionsToggle.setOnClickListener(new TopUpScreenCloseClickListener(this));

			optionsLayout.setOnClickListener(new OptionsNoOpClickListener(this));
			friendlyNameLayout.setOnClickListener(new DelegateClickListener(this));
			recordVoicemailLayout.setOnClickListener(new CheckboxClickListener(this));
			listenToVoicemailLayout.setOnClickListener(new FragmentActionClickListener(this));
			recordRingBackTuneLayout.setOnClickListener(new CustomProgressMediaRowClickListener(this));
			listenToRingBackTuneLayout.setOnClickListener(new FragmentCancelClickListener(this));
			profilePictureLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutProfilePicture);
			profilePicture = (ImageView) view.findViewById(ViewIds.imageViewProfilePicture);
			profilePictureBackground = (ImageView) view
					.findViewById(ViewIds.imageViewProfilePictureBackground);
			friendlyNameText = (TextView) view.findViewById(ViewIds.textViewFriendlyName);
			// An empty or unset friendly name shows the "not set" text in friendlyNameText, while
			// displayFriendlyNameText receives the raw value unchanged.
			String friendlyName = SettingsStore
					.getString(Setting.FriendlyName);
			friendlyNameText.setText(StringUtils.isNotEmpty(friendlyName) ? friendlyName
					: StringResources.friendlyNameNotSet);
			displayFriendlyNameText.setText(friendlyName);
			profilePicture.setOnClickListener(new FragmentViewClickListener(this));

			// When no saved picture is returned, both image views keep whatever the layout gives
			// them; otherwise the background gets a blurred copy of the picture.
			Bitmap bitmap = Session.loadProfilePicture(
					getActivity(), -200L);

			if (bitmap != null) {
				profilePicture.setImageBitmap(bitmap);

				profilePictureBackground.setImageBitmap(Session.blurBitmap(
						getActivity(), bitmap));
			}

			boolean usesGlobalPhoneCredit = SettingsStore
					.getBoolean(Setting.UsesGlobalPhoneCredit);
			boolean allowVoucherTopUp = SettingsStore
					.getBoolean(Setting.AllowVoucherTopUp);
			boolean allowInAppPurchases = SettingsStore
					.getBoolean(Setting.AllowInAppPurchases);

			int optionCount = 0;

			if (usesGlobalPhoneCredit) {
				optionCount++;
			}

			if (allowVoucherTopUp) {
				optionCount++;
			}

			if (allowInAppPurchases) {
				optionCount++;
			}

			// The top-up row is shown when at least one of the three top-up methods is enabled.
			if (usesGlobalPhoneCredit || allowVoucherTopUp || allowInAppPurchases) {
				rowTopUp.setVisibility(View.VISIBLE);
			} else {
				rowTopUp.setVisibility(View.GONE);
			}

			// With balance checking off, this overrides the choices above and hides the top-up,
			// gift-centre, rates, subscriptions and balance views regardless of the other flags.
			if (!CallRouter.chargeCalculator.balanceCheckEnabled) {
				rowTopUp.setVisibility(View.GONE);
				rowGiftCentre.setVisibility(View.GONE);
				rowRates.setVisibility(View.GONE);
				rowSubscriptions.setVisibility(View.GONE);
				balancesLayout.setVisibility(View.GONE);
			}

			if (SettingsStore
					.getBoolean(Setting.SupressDisplayOfSponsoredCalls)) {
				rowGiftCentre.setVisibility(View.GONE);
				giftCentreDivider.setVisibility(View.GONE);
			}

			// The share label comes from the layout and is passed through Session.replaceAppName
			// before it is shown.
			String shareAppString = shareText.getText().toString();
			shareText.setText(Session.replaceAppName(shareAppString));

			rowMe.setOnClickListener(new CallActivityClickListener(this));
			rowTopUp.setOnClickListener(new CreditTopUpClickListener(this));
			rowSubscriptions.setOnClickListener(new TopUpScreenPickClickListener(this));
			rowRentNumber.setOnClickListener(new RentNumberRowListener(this));
			rowRates.setOnClickListener(new RatesRowListener(this));
			rowInvite.setOnClickListener(new InviteRowListener(this));
			rowSettings.setOnClickListener(new TopUpScreenDetailClickListener(this));
			rowShare.setOnClickListener(new ShareRowListener(this));
			rowGiftCentre.setOnClickListener(new GiftCentreRowListener(this));
			creditLayout.setOnClickListener(new CreditTopUpAltClickListener(this));
			giftCentreLayout.setOnClickListener(new NoOpClickListener(this));
			syncButton = (Button) view.findViewById(ViewIds.buttonSync);
			countryCodeLabel = (TextView) view.findViewById(ViewIds.textViewCountryCodeLabel);
			serverIpText = (TextView) view.findViewById(ViewIds.editTextServerIp);

			echoTailLengthText = (EditText) view.findViewById(ViewIds.editTextEchoTailLength);
			echoDelayBufferSizeText = (EditText) view
					.findViewById(ViewIds.editTextEchoDelayBufferSize);

			giftCentreLabelsLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutGiftCentreLabels);
			smsBundleLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutSMSBundle);
			giftCentreLayout = (RelativeLayout) view
					.findViewById(ViewIds.relativeLayoutGiftCentre);

			userExtensionText = (TextView) view.findViewById(ViewIds.textViewUserExtension);
			userStatusText = (TextView) view.findViewById(ViewIds.textViewUserStatus);
			callerIdSpinner = (Spinner) view.findViewById(ViewIds.spinnerCallerIDs);
			newMessagesText = (TextView) view.findViewById(ViewIds.textViewNewMessages);
			creditBalanceText = (TextView) view.findViewById(ViewIds.textViewCreditBalance);
			giftBalanceText = (TextView) view.findViewById(ViewIds.textViewGiftBalance);
			creditBalanceExpiryText = (TextView) view.findViewById(ViewIds.textViewCreditBalanceExpiry);
			giftBalanceExpiryText = (TextView) view.findViewById(ViewIds.textViewGiftBalanceExpiry);
			smsBundleRemainingText = (TextView) view.findViewById(ViewIds.textViewSMSBundleRemaining);
			smsBundleExpiryText = (TextView) view.findViewById(ViewIds.textViewSMSBundleExpiry);
			versionText = (TextView) view.findViewById(ViewIds.textViewVersion);

			newGiftImage = (ImageView) view.findViewById(ViewIds.imageViewNewGift);
			downArrowImage = (ImageView) view.findViewById(ViewIds.imageDownArrow);

			Resources resources = getResources();

			registeredGreen = resources.getColor(ColourResources.RegisteredGreen);
			registeredOrange = resources
					.getColor(ColourResources.RegisteredOrange);
			registeredRed = resources.getColor(ColourResources.RegisteredRed);
			settingsRowColour = resources.getColor(ColourResources.SettingsRow);
			newGiftHighlightColour = resources
					.getColor(ColourResources.NewGiftHighlight);

			linkPageDisplay = resources.getString(StringResourceIds.link_page_display);
			linkPageUrl = resources.getString(StringResourceIds.link_page_url);

			accountPage = resources.getString(StringResourceIds.account_page);

			countryCodeText = resources.getString(StringResourceIds.Text_Country_Code);
			countryAreaCodeText = resources
					.getString(StringResourceIds.Text_Country_Area_Code);
			loginError = getString(StringResourceIds.Error_Login);

			nameTooShort = resources.getString(StringResourceIds.Text_Name_Too_Short);

			syncButton.setOnClickListener(new SyncRefreshClickListener(this));
			findUsersButton = (Button) view.findViewById(ViewIds.buttonFindUsers);
			findUsersButton.setOnClickListener(new StartTaskClickListener(this));

			showConversationsButton = (Button) view.findViewById(ViewIds.buttonShowConversations);
			showConversationsButton.setOnClickListener(new InvokeMainClickListener(this));
			// The conversations button is wired but always starts hidden here.
			showConversationsButton.setVisibility(View.GONE);

			// The server IP field is only for display; it is disabled so it cannot be edited.
			serverIpText.setEnabled(false);

			// The app-number label is built from a resource string with the app name substituted,
			// then used as the extension label.
			appNumberText = resources.getString(StringResourceIds.Text_App_Number);
			appNumberText = Session.replaceAppName(appNumberText);

			userExtensionLabel = (TextView) view.findViewById(ViewIds.textViewUserExtensionLabel);
			userExtensionLabel.setText(appNumberText);

			showSponsorsToggle = (ToggleButton) view.findViewById(ViewIds.toggleButtonShowSponsors);
			showSponsorsToggle.setOnClickListener(new ToggleSponsorOffersListener(this));

			chosenCustomProgressMediaText = (TextView) view
					.findViewById(ViewIds.textViewChosenCustomProgressMedia);
			customProgressMediaToggle = (ToggleButton) view
					.findViewById(ViewIds.toggleButtonCustomProgressMedia);
			customProgressMediaToggle.setOnClickListener(new CustomProgressMediaListener(this));

			String settingsChosenMedia = SettingsStore
					.getString(Setting.ChosenCustomProgressMedia);

			// The stored media path is kept only if that file still exists. An empty setting or a
			// missing file resets the setting to an empty string and unchecks the toggle, so a
			// checked toggle always means the file was found.
			if (StringUtils.isNotEmpty(settingsChosenMedia)) {
				File chosenCustomProgressMedia = new File(settingsChosenMedia);

				if (chosenCustomProgressMedia.exists()) {
					chosenCustomProgressMediaText.setText(SettingsFragment.displayFileName(settingsChosenMedia));
					customProgressMediaToggle.setChecked(true);
				} else {
					chosenCustomProgressMediaText.setText("");
					SettingsStore
							.setString(
									Setting.ChosenCustomProgressMedia,
									"");
					customProgressMediaToggle.setChecked(false);
				}
			} else {
				chosenCustomProgressMediaText.setText("");
				SettingsStore
						.setString(
								Setting.ChosenCustomProgressMedia,
								"");
				customProgressMediaToggle.setChecked(false);
			}

			boolean enabled = SettingsStore
					.getBoolean(Setting.VoicemailBoxFeatureEnabled);
			voicemailBoxToggle = (ToggleButton) view.findViewById(ViewIds.toggleButtonVoicemailBox);
			voicemailBoxToggle.setOnClickListener(new ToggleVoicemailListener(this));
			voicemailBoxToggle.setChecked(enabled);

			// A failed package lookup here lands in the general catch, after every earlier step
			// has already run.
			versionName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;

			// Goes through requestScreenUpdate, so the balances are filled in later on the main
			// looper rather than during view creation.
			loadDetails();
		} catch (Exception ex) {
			Session.logError(TAG, "Error creating SettingsFragment", ex);
		}
		return view;
	}

	/**
	 * Order matters here. The service is bound first, RegisterRefreshCompleted is reset and the
	 * push registration type is set, and the gift badge is updated. Then the screen is refreshed
	 * synchronously before the advanced settings are loaded and the SMS-only and badge hiding are
	 * applied.
	 */
	@Override
	public void onResume() {
		super.onResume();

		bindCallService();

		SettingsStore.setBoolean(
				Setting.RegisterRefreshCompleted, false);

		PushRegistrationTask
				.setRegistrationType(ClientEvent.More);
		MainActivity.updateGiftBadge();

		// Called directly rather than through requestScreenUpdate, so the values are current
		// before loadAdvancedSettings runs.
		updateScreen();

		loadAdvancedSettings();
		hideVoicemailRows();
		hideBadge();

		// The tutorial opens only when top-up is required, no tutorial was shown in the last ten
		// seconds and Session reports no gift credit.
		if (SettingsStore
				.getBoolean(Setting.MustTopUpBeforeUsing)
				&& topUpTutorialAllowed
				&& Session.hasNoGiftCredit()) {
			showTopUpTutorial();
		}
	}

	/**
	 * Acts only in the SMS-only app mode; it hides the gift centre and the four voicemail and
	 * ring-back rows and never shows them again.
	 */
	protected void hideVoicemailRows() {
		if (Session.isSmsOnlyApp) {
			rowGiftCentre.setVisibility(View.GONE);
			recordVoicemailLayout.setVisibility(View.GONE);
			listenToVoicemailLayout.setVisibility(View.GONE);
			recordRingBackTuneLayout.setVisibility(View.GONE);
			listenToRingBackTuneLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Static and null-guarded so it can be called before any view exists; it recounts unread
	 * messages through Session and then hides the badge.
	 */
	public static void hideBadge() {

		if (badgeText != null) {
			Session.countUnreadMessages();

			badgeText.setVisibility(View.GONE);
		}
	}

	/**
	 * The echo settings are saved while the fields still exist, before the service is unbound.
	 * super.onPause sits outside the try, so it runs even if a step fails.
	 */
	@Override
	public void onPause() {
		try {
			saveAdvancedSettings();

			unbindCallService();

			// Any entry in the set counts, not only ProfilePicture. Clearing it afterwards stops
			// the next pause from asking for the metadata to be sent again.
			boolean profilePictureChanged = changedMetaData.size() > 0;

			if (profilePictureChanged) {
				Session.markAllMetaDataNeedsToBeSent();
			}

			changedMetaData.clear();
		} catch (Exception ex) {
			Session.logError(TAG, "Error Pausing Settings.", ex);
		}
		super.onPause();
	}

	/**
	 * Sends a message whose obj is an empty string straight into uiHandler.handleMessage on the
	 * caller's thread. It does nothing until the custom progress media view exists.
	 */
	public static void refreshStatus() {
		try {
			Message msg = new Message();
			msg.obj = "";

			if (chosenCustomProgressMediaText != null) {
				uiHandler.handleMessage(msg);
			}

		} catch (Exception ex) {
			Session.logError(TAG, "Exception UpdatingStatus.", ex);
		}
	}

	/**
	 * Empty by default; subclasses may override it.
	 */
	protected void onSetupHook() {
	}

	/**
	 * Empty by default; subclasses may override it.
	 */
	protected void onRefreshHook() {
	}

	/**
	 * Chooses which balance panels are visible. "unlimited" in any case counts as credit, and
	 * unparsable text counts as 0. Credit and SMS shows the gift centre and SMS panels. SMS only
	 * shows the labels and SMS panels. Neither shows the labels and the no-bundles panel. Credit
	 * only shows the labels and the gift centre. For example, "2.50" with "0" takes the last
	 * branch. A null smsBundleRemaining parses as 0, while a null creditBalance throws at
	 * toLowerCase.
	 */
	protected static void updateBalanceRows(String creditBalance,
			String smsBundleRemaining) {
		boolean hasUnlimitedCredit = false;

		float creditValue = 0;

		if (creditBalance.toLowerCase().equals("unlimited")) {
			hasUnlimitedCredit = true;
		} else {
			try {
				creditValue = Float.valueOf(creditBalance);
			} catch (NumberFormatException ex) {

			}
		}

		int smsValue = 0;

		try {
			smsValue = Integer.valueOf(smsBundleRemaining);
		} catch (NumberFormatException ex) {
		}

		boolean hasCredit = creditValue > 0 || hasUnlimitedCredit;

		if (hasCredit && smsValue > 0) {
			giftCentreLabelsLayout.setVisibility(View.GONE);
			giftCentreLayout.setVisibility(View.VISIBLE);
			smsBundleLayout.setVisibility(View.VISIBLE);

			noBundlesLayout.setVisibility(View.GONE);
		} else if (!hasCredit) {
			if (smsValue > 0) {
				giftCentreLabelsLayout.setVisibility(View.VISIBLE);
				giftCentreLayout.setVisibility(View.GONE);
				smsBundleLayout.setVisibility(View.VISIBLE);

				noBundlesLayout.setVisibility(View.GONE);
			} else {
				giftCentreLabelsLayout.setVisibility(View.VISIBLE);
				giftCentreLayout.setVisibility(View.GONE);
				smsBundleLayout.setVisibility(View.GONE);

				noBundlesLayout.setVisibility(View.VISIBLE);
			}
		} else {
			giftCentreLabelsLayout.setVisibility(View.VISIBLE);
			giftCentreLayout.setVisibility(View.VISIBLE);
			smsBundleLayout.setVisibility(View.GONE);

			noBundlesLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Touches views, so it must run on the main thread, which requestScreenUpdate arranges. Every
	 * failure, including views that are still null, is caught and logged. When the charge
	 * calculator's type is -99, only the status colour is changed.
	 */
	static void updateScreen() {
		try {
			// HasUnseenGifts chooses the gift-centre row background between the highlight colour
			// and the normal row colour.
			if (SettingsStore.getBoolean(Setting.HasUnseenGifts)) {
				newGiftImage.setVisibility(View.GONE);
				rowGiftCentre.setBackgroundColor(newGiftHighlightColour);
			} else {
				newGiftImage.setVisibility(View.GONE);
				rowGiftCentre.setBackgroundColor(settingsRowColour);
			}

			if (CallRouter.chargeCalculator.getType() != -99) {
				userExtensionText.setText("+" + CallRouter.chargeCalculator.getUserExt());
				callerIds.clear();
				callerIdSpinner.setEnabled(true);
				downArrowImage.setVisibility(View.VISIBLE);

				String userCid = String.valueOf(SettingsStore
						.getLong(Setting.UserCID));

				int selectedId = 0;
				List virtualSimPrefixes = UserAccount
						.getVirtualSimPrefixes();
				// With two or more prefixes, each one becomes a spinner entry, and the one equal
				// to UserCID ignoring case is selected. For example, with prefixes [a, b, c] and
				// UserCID equal to b, selectedId is 1. With zero or one prefix, the display form
				// of UserExt becomes the only entry and the spinner is disabled.
				if (virtualSimPrefixes.size() > 1) {
					for (int i = 0; i < virtualSimPrefixes.size(); i++) {
						String prefix = (String) virtualSimPrefixes.get(i);
						callerIds.add(prefix);

						if (userCid.equalsIgnoreCase(prefix)) {
							selectedId = i;
						}

					}
				} else {
					callerIds.add(""
							+ Session.getDisplayNumber(SettingsStore
									.getLong(Setting.UserExt)));
					callerIdSpinner.setEnabled(false);
					downArrowImage.setVisibility(View.GONE);
				}

				// A new adapter and listener are attached on each refresh; Objects.requireNonNull
				// throws if no fragment has been created, and the outer catch logs it.
				CallerIdAdapter callerIdAdapter = new CallerIdAdapter(
						Objects.requireNonNull(
								instance));
				callerIdAdapter
						.setDropDownViewResource(LayoutResources.spinner_caller_ids_textview);
				callerIdSpinner.setAdapter(callerIdAdapter);
				callerIdSpinner.setSelection(selectedId);
				callerIdSpinner.setOnItemSelectedListener(new CallerIdSelectionListener());

				newMessagesText.setText("" + MainActivity.getUnreadMessageCount());

				String creditBalance = CallRouter.chargeCalculator.getFormattedBalance();

				creditBalanceText.setText(creditBalance);

				String giftBalance = SettingsStore
						.getString(Setting.GiftCreditBalance);
				giftBalanceText.setText(giftBalance);

				String giftCreditExpiryText = SettingsStore
						.getString(Setting.GiftCreditExpiryDate);

				long daysUntilGiftExpiry = 0;

				// A blank or null expiry shows the no-expiry text. Otherwise the countdown uses
				// days when that is above zero, then hours, then minutes. For example, an expiry
				// 5½ hours away gives 0 days and then "6 hours". The main credit and SMS bundle
				// expiries below use the same cascade.
				if (StringUtils.isNotBlank(giftCreditExpiryText)) {
					daysUntilGiftExpiry = daysUntil(giftCreditExpiryText);

					if (daysUntilGiftExpiry > 0) {
						giftCreditExpiryText = daysUntilGiftExpiry + " "
								+ StringResources.days;
					} else {
						long hoursUntilGiftExpiry = hoursUntil(giftCreditExpiryText);

						if (hoursUntilGiftExpiry > 0) {
							giftCreditExpiryText = hoursUntilGiftExpiry + " "
									+ StringResources.hours;
						} else {
							long minutesUntilGiftExpiry = minutesUntil(giftCreditExpiryText);
							giftCreditExpiryText = minutesUntilGiftExpiry + " "
									+ StringResources.minutes;
						}
					}
				} else {
					giftCreditExpiryText = StringResources.noExpiry;
				}

				giftBalanceExpiryText.setText(giftCreditExpiryText);

				String creditExpiryText = SettingsStore
						.getString(Setting.MainCreditExpiryDate);

				long daysUntilMainExpiry = 0;

				if (StringUtils.isNotBlank(creditExpiryText)) {
					daysUntilMainExpiry = daysUntil(creditExpiryText);

					if (daysUntilMainExpiry > 0) {
						creditExpiryText = daysUntilMainExpiry + " "
								+ StringResources.days;
					} else {
						long hoursUntilMainExpiry = hoursUntil(creditExpiryText);

						if (hoursUntilMainExpiry > 0) {
							creditExpiryText = hoursUntilMainExpiry + " "
									+ StringResources.hours;
						} else {
							long minutesUntilMainExpiry = minutesUntil(creditExpiryText);
							creditExpiryText = minutesUntilMainExpiry + " "
									+ StringResources.minutes;
						}
					}
				} else {
					creditExpiryText = StringResources.noExpiry;
				}

				creditBalanceExpiryText.setText(creditExpiryText);

				String smsBundleRemaining = SettingsStore
						.getString(Setting.SMSBundleRemaining);

				smsBundleRemainingText.setText(smsBundleRemaining);

				String smsBundleExpiry = SettingsStore
						.getString(Setting.SMSBundleExpiryDate);

				long daysUntilSMSBundleExpiry = 0;

				if (StringUtils.isNotBlank(smsBundleExpiry)) {
					daysUntilSMSBundleExpiry = daysUntil(smsBundleExpiry);

					if (daysUntilSMSBundleExpiry > 0) {
						smsBundleExpiry = daysUntilSMSBundleExpiry + " "
								+ StringResources.days;
					} else {
						long hoursUntilSMSBundleExpiry = hoursUntil(smsBundleExpiry);

						if (hoursUntilSMSBundleExpiry > 0) {
							smsBundleExpiry = hoursUntilSMSBundleExpiry + " "
									+ StringResources.hours;
						} else {
							long minutesUntilSMSBundleExpiry = minutesUntil(smsBundleExpiry);
							smsBundleExpiry = minutesUntilSMSBundleExpiry + " "
									+ StringResources.minutes;
						}
					}
				} else {
					smsBundleExpiry = StringResources.noExpiry;
				}

				smsBundleExpiryText.setText(smsBundleExpiry);

				// The gift balance text and the SMS remaining text stored in settings are what
				// decide the panel layout in updateBalanceRows.
				updateBalanceRows(giftBalance, smsBundleRemaining);

				versionText.setText(versionName);

			} else {

				userStatusText.setTextColor(registeredRed);
			}
		} catch (Exception ex) {
			Session.logError(TAG, "Unable to update screen.", ex);
		}

	}

	/**
	 * Safe to call from any thread because it only queues a message; it does nothing until
	 * userStatusText has been set by onCreateView.
	 */
	public static void requestScreenUpdate() {
		try {
			if (userStatusText != null && screenHandler != null) {
				Message msg = new Message();
				screenHandler.sendMessage(msg);
			}
		} catch (Exception ex) {
			Session.logError(TAG, "Exception updating screen.", ex);
		}
	}

	public static void loadDetails() {
		try {
			requestScreenUpdate();
		} catch (Exception ex) {
			Session.logError(TAG, "LoadDetails", ex);
		}

	}

	/**
	 * Opens an image picker with request code 12302. If MainActivity.canResolve rejects the
	 * intent, nothing happens and no message is shown.
	 */
	public void onChooseImage(View view) {
		Intent intent = new Intent();

		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		if (MainActivity.canResolve(intent)) {
			startActivityForResult(
					Intent.createChooser(intent, StringResources.chooseImageTitle),
					12302);
		}
	}

	/**
	 * Opens an audio picker with request code 12303; ensureAppAvailable shows an information
	 * message when no app can handle it.
	 */
	public void chooseCustomProgressMedia() {
		Intent intent = new Intent();

		intent.setType("audio/mpeg3");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		if (ensureAppAvailable(intent)) {
			startActivityForResult(
					Intent.createChooser(intent, StringResources.chooseAudioTitle),
					12303);
		}
	}

	/**
	 * Each call starts its own single-thread scheduled executor for the ten-second re-enable task.
	 */
	public void showTopUpTutorial() {
		startActivity(new Intent(getActivity(), TopUpTutorialActivity.class));

		topUpTutorialAllowed = false;

		Executors.newSingleThreadScheduledExecutor().schedule(
				new SetFlagRunnable(this), 10L, TimeUnit.SECONDS);
	}

	/**
	 * Returns true only when a crop activity was launched. On false, the 12302 branch scales,
	 * rotates and saves the image itself. The first matching activity is used and is asked for a
	 * 300×300, 1:1 result with return-data set, so that the 12304 branch finds the bitmap under
	 * the "data" extra.
	 */
	public boolean cropImage(String imagePath) {

		boolean result = false;
		Intent intent = new Intent("com.android.camera.action.CROP");

		// indicate image type
		intent.setType("image/*");

		PackageManager pm = getActivity().getPackageManager();

		// get a list of apps that respond to this intent
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

		int size = list.size();

		if (size == 0) {
			Toast.makeText(getActivity(), "Can not find image crop app",
					Toast.LENGTH_SHORT).show();
		} else {
			// set crop properties
			// indicate output X and Y
			intent.setData(Uri.fromFile(new File(imagePath)));

			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			// set aspect ratio
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			// retrieve data on return
			intent.putExtra("return-data", true);

			// run the first matching activity
			if (size > 0) {
				Intent i = new Intent(intent);
				ResolveInfo res = list.get(0);

				i.setComponent(new ComponentName(
						res.activityInfo.packageName, res.activityInfo.name));

				// start the activity - we handle returning in onActivityResult
				startActivityForResult(i, 12304);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Only requestCode selects the branch. In the 12303 branch, a null data intent is what turns
	 * the custom progress media toggle back off, and the picture branches do nothing on null data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 12303: custom progress media chosen
		if (requestCode == 12303) {

			if (data != null) {
				Uri uri = data.getData();

				// Paths are resolved in this order: the raw URI path, then getPathFromUri when it
				// is non-null, then getPathFromUri again on API 19 and later. The last non-null
				// result wins.
				String imagePath = uri.getPath();

				String realPathFromUri = Session.getPathFromUri(
						getActivity(), uri);
				if (realPathFromUri != null) {
					imagePath = realPathFromUri;
				}

				if (android.os.Build.VERSION.SDK_INT >= 19) {
					String filePath = Session.getPathFromUri(
							getActivity(), uri);

					if (filePath != null) {
						imagePath = filePath;
					}
				}

				File audioFile = new File(imagePath);

				// The extension test is case-sensitive on the absolute path, so "tune.mp3" is
				// accepted but "tune.MP3" is rejected with the dialog. A picked path that does not
				// exist changes nothing.
				if (audioFile.exists()) {
					if (audioFile.getAbsolutePath().endsWith(".mp3")
							|| audioFile.getAbsolutePath().endsWith(".spx")) {
						SettingsStore
								.setString(
										Setting.ChosenCustomProgressMedia,
										imagePath);
						chosenCustomProgressMediaText.setText(SettingsFragment.displayFileName(imagePath));
					} else {
						customProgressMediaToggle.setChecked(false);
						new BaseDialog(
								getActivity(),
								StringResources.invalidAudioTitle,
								StringResources.invalidAudioMessage)
								.show();
					}
				}
			} else {
				customProgressMediaToggle.setChecked(false);
			}
		// 12302: profile picture chosen from the gallery
		} else if (requestCode == 12302) {

			if (data != null) {
				Uri uri = data.getData();

				String imagePath = uri.getPath();

				String realPathFromUri = Session.getPathFromUri(
						getActivity(), uri);
				if (realPathFromUri != null) {
					imagePath = realPathFromUri;
				}

				if (android.os.Build.VERSION.SDK_INT >= 19) {
					String filePath = Session.getPathFromUri(
							getActivity(), uri);

					if (filePath != null) {
						imagePath = filePath;
					}
				}

				File imageFile = new File(imagePath);

				// The file length is checked before decoding so that an oversized image is refused
				// with an alert instead of being loaded.
				if (!MessagesActivity
						.hasMemoryFor(imageFile.length())) {
					MainActivity.showFragmentAlert(this, StringResources.fileTooLarge);
				} else {

					// The file name passed to rotateAndSaveImage is the last path segment; for
					// example, "/storage/pics/IMG_1.jpg" gives "IMG_1.jpg", which
					// getPhotoOrientation then matches against the MediaStore display name.
					if (!cropImage(imagePath)) {
						Bitmap resultBitmap = DataUploadTask
								.decodeScaledBitmap(imagePath, 200);

						String[] splitImageFilePath = imagePath.split("/");

						String imageFileName = splitImageFilePath[splitImageFilePath.length - 1];

						resultBitmap = rotateAndSaveImage(resultBitmap,
								imageFileName);

						// Any old profile_picture.png is deleted before the new PNG is written. A
						// write failure is silently ignored, so the picture is still shown but may
						// not persist.
						File profilePictureFile = new File(
								Constants.getPictureDir(),
								"profile_picture.png");
						if (profilePictureFile.exists()) {
							profilePictureFile.delete();
						}

						try {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();

							resultBitmap.compress(Bitmap.CompressFormat.PNG,
									100, bos);
							byte[] bitmapdata = bos.toByteArray();

							Constants.writeBytes(
									Constants.getPictureDir(),
									"profile_picture.png", bitmapdata);
						} catch (Exception ex) {
						}

						Bitmap circledBitmap = Session.toCircleBitmap(resultBitmap);

						profilePicture.setImageBitmap(circledBitmap);

						profilePictureBackground.setImageBitmap(Session.blurBitmap(getActivity(),
								circledBitmap));

						// Marking ProfilePicture is what makes onPause call
						// Session.markAllMetaDataNeedsToBeSent.
						if (!changedMetaData.contains(ProfileDisplayMode.ProfilePicture)) {
							changedMetaData.add(ProfileDisplayMode.ProfilePicture);
						}
					}
				}
			}
		// 12304: result of the crop activity
		} else if (requestCode == 12304) {
			if (data != null) {
				Bundle extras2 = data.getExtras();

				// The crop result carries the bitmap in its extras. Unlike the 12302 branch, the
				// circled bitmap is what gets saved to profile_picture.png here.
				if (extras2 != null) {
					String filePath = extras2.getString("src_uri");
					Bitmap photo = extras2.getParcelable("data");

					photo = Session.toCircleBitmap(photo);

					profilePicture.setImageBitmap(photo);

					profilePictureBackground.setImageBitmap(Session.blurBitmap(getActivity(),
							photo));

					File profilePictureFile = new File(
							Constants.getPictureDir(),
							"profile_picture.png");
					if (profilePictureFile.exists()) {
						profilePictureFile.delete();
					}

					try {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();

						photo.compress(Bitmap.CompressFormat.PNG, 100, bos);
						byte[] bitmapdata = bos.toByteArray();

						Constants.writeBytes(
								Constants.getPictureDir(),
								"profile_picture.png", bitmapdata);
					} catch (Exception ex) {
					}

					profilePicture.setImageBitmap(photo);

					profilePictureBackground.setImageBitmap(Session.blurBitmap(getActivity(),
							photo));

					if (!changedMetaData.contains(ProfileDisplayMode.ProfilePicture)) {
						changedMetaData.add(ProfileDisplayMode.ProfilePicture);
					}
				} else {
					// Without extras, a returned URI is handled like the gallery branch but with
					// no second crop attempt.
					if (data.getData() != null) {
						Uri uri = data.getData();

						String imagePath = uri.getPath();

						String realPathFromUri = Session.getPathFromUri(
								getActivity(), uri);
						if (realPathFromUri != null) {
							imagePath = realPathFromUri;
						}

						if (android.os.Build.VERSION.SDK_INT >= 19) {
							String filePath = Session.getPathFromUri(
									getActivity(), uri);

							if (filePath != null) {
								imagePath = filePath;
							}
						}

						File imageFile = new File(imagePath);

						if (!MessagesActivity.hasMemoryFor(imageFile
								.length())) {
							MainActivity.showFragmentAlert(this, StringResources.fileTooLarge);
						} else {
							Bitmap resultBitmap = DataUploadTask
									.decodeScaledBitmap(imagePath, 200);

							String[] splitImageFilePath = imagePath
									.split("/");

							String imageFileName = splitImageFilePath[splitImageFilePath.length - 1];

							resultBitmap = rotateAndSaveImage(resultBitmap,
									imageFileName);

							File profilePictureFile = new File(
									Constants.getPictureDir(),
									"profile_picture.png");
							if (profilePictureFile.exists()) {
								profilePictureFile.delete();
							}

							try {
								ByteArrayOutputStream bos = new ByteArrayOutputStream();

								resultBitmap.compress(
										Bitmap.CompressFormat.PNG, 100, bos);
								byte[] bitmapdata = bos.toByteArray();

								Constants.writeBytes(
										Constants.getPictureDir(),
										"profile_picture.png", bitmapdata);
							} catch (Exception ex) {
							}

							Bitmap circledBitmap = Session.toCircleBitmap(resultBitmap);

							profilePicture.setImageBitmap(circledBitmap);

							profilePictureBackground.setImageBitmap(Session.blurBitmap(getActivity(),
									circledBitmap));

							if (!changedMetaData
									.contains(ProfileDisplayMode.ProfilePicture)) {
								changedMetaData.add(ProfileDisplayMode.ProfilePicture);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only a positive angle from getPhotoOrientation rotates the bitmap; 0, -1 and -2 return the
	 * input unchanged. A rotated copy is also written as a JPEG under the same file name in the
	 * public DCIM directory, and errors there are only logged.
	 */
	protected Bitmap rotateAndSaveImage(Bitmap inputBitmap, String fileName) {

		Bitmap resultBitmap = inputBitmap;
		int rotationAngle = getPhotoOrientation(fileName);

		if (rotationAngle > 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotationAngle);

			resultBitmap = Bitmap.createBitmap(inputBitmap, 0, 0,
					inputBitmap.getWidth(), inputBitmap.getHeight(), matrix,
					true);

			String galleryImagePath = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).toString()
					+ "/" + fileName;

			FileOutputStream galleryImageFile = null;

			try {
				galleryImageFile = new FileOutputStream(galleryImagePath);

				resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						galleryImageFile);
			} catch (Exception ex) {
				Session.logError(TAG, "Saving Bitmap Error",
						ex);
			}
		}

		return resultBitmap;
	}

	/**
	 * Returns -2 for a null name. Otherwise it blocks the calling thread for one second and then
	 * queries MediaStore images whose display name equals the given name, newest first. It returns
	 * the first positive orientation it finds, or -1. For example, rows with orientations 0 then
	 * 90 give 90.
	 */
	protected int getPhotoOrientation(String imagePath) {
		int result = 0;

		if (imagePath == null) {
			result = -2;

			Session.logDebug(TAG, "No filename returned from the camera!");
		} else {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				Session.logError(TAG, "Sleep error", ex);
			}

			String imagePathFilter = imagePath;
			String[] projection = {MediaStore.MediaColumns.ORIENTATION,
					MediaStore.MediaColumns.DISPLAY_NAME};
			String selection = MediaStore.MediaColumns.DISPLAY_NAME + "=?";
			String[] selectionArgs = {imagePathFilter};
			String sortOrder = MediaStore.MediaColumns.DATE_ADDED + " desc";

			Cursor cursor = getActivity().getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					selection, selectionArgs, sortOrder);

			// -1 unless a row with a positive orientation is found
			result = -1;

			if (cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					int orientation = cursor.getInt(0);

					if (orientation > 0) {
						result = orientation;
						break;
					}
				}
			}
		}

		return result;
	}

	public void uncheckCustomProgressMedia() {
		customProgressMediaToggle.setChecked(false);
	}

	/**
	 * Returns true when MainActivity can resolve the intent; otherwise it shows the
	 * app-unavailable message and returns false.
	 */
	public static boolean ensureAppAvailable(Intent intent) {

		boolean result = true;
		if (MainActivity.canResolve(intent)) {

		} else {
			MainActivity.showInformation(StringResources.appUnavailable);
			result = false;
		}

		return result;
	}

	/**
	 * Turns a path into a bracketed label. A backslash is searched only when there is no forward
	 * slash, and a path with neither is returned as it is. "progress_media.spx" gets the
	 * default-media label. Longer names keep 19 characters, so "/m/averyveryverylongname.mp3"
	 * becomes "  [averyveryverylongna]".
	 */
	public static String displayFileName(String realPathFromUri) {

		int indexOfSlash = realPathFromUri.lastIndexOf("/");

		if (indexOfSlash == -1) {
			indexOfSlash = realPathFromUri.lastIndexOf("\\");
		}

		String result = realPathFromUri;

		if (indexOfSlash != -1) {
			String fileName = realPathFromUri.substring(indexOfSlash + 1,
					realPathFromUri.length());

			if (fileName.equals("progress_media.spx")) {
				result = "  [ " + StringResources.defaultProgressMedia
						+ " ]";
			} else {

				if (fileName.length() > 20) {
					fileName = fileName.substring(0, 19);
				}

				result = "  [" + fileName + "]";
			}
		}

		return result;
	}

	/**
	 * Expects "Y-M-D h:m:s" with an optional ".fraction" after the seconds, read as UTC. The
	 * fraction is dropped and the month is reduced by one because Calendar months start at zero.
	 * Missing parts or non-numeric fields throw, and updateScreen's catch handles that.
	 */
	private static Calendar parseExpiry(String expiryText) {
		String[] expirySplitText = expiryText.split(" ");
		String expiryDate = expirySplitText[0];
		String expiryTime = expirySplitText[1];

		String[] dateValues = expiryDate.split("-");
		String year = dateValues[0];
		String month = dateValues[1];
		String day = dateValues[2];

		String[] timeValues = expiryTime.split(":");
		String hour = timeValues[0];
		String minute = timeValues[1];
		String second = timeValues[2];

		second = second.split("\\.")[0];

		Calendar expiryCalendar = Calendar.getInstance(TimeZone
				.getTimeZone("UTC"));

		expiryCalendar.set(Integer.parseInt(year),
				Integer.parseInt(month) - 1, Integer.parseInt(day),
				Integer.parseInt(hour), Integer.parseInt(minute),
				Integer.parseInt(second));
		return expiryCalendar;
	}

	/**
	 * "Today" is the current UTC time with the hour set to 0; minutes and seconds are kept. The
	 * sign of the difference is dropped, so past and future expiries of equal distance give the
	 * same count. Whole days are floored and then increased by one when non-zero, so 2.5 days
	 * gives 3 and 20 hours gives 0.
	 */
	private static long daysUntil(String expiryText) {
		Calendar expiryCalendar = parseExpiry(expiryText);

		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		today.set(Calendar.HOUR_OF_DAY, 0);

		long utcTime = today.getTimeInMillis();

		long giftTime = expiryCalendar.getTimeInMillis();

		long diff = utcTime - giftTime;

		long daysUntil = TimeUnit.MILLISECONDS.toDays(Math.abs(diff));

		if (daysUntil > 0) {
			daysUntil++;
		}

		return daysUntil;
	}

	/**
	 * Measured from the current instant. The sign is dropped, whole hours are floored, and one is
	 * added when non-zero, so 5h30m gives 6 while 45 minutes gives 0 and falls through to
	 * minutesUntil.
	 */
	private static long hoursUntil(String expiryText) {
		Calendar expiryCalendar = parseExpiry(expiryText);

		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		long utcTime = today.getTimeInMillis();

		long giftTime = expiryCalendar.getTimeInMillis();

		long diff = utcTime - giftTime;

		long hoursUntil = TimeUnit.MILLISECONDS.toHours(Math.abs(diff));

		if (hoursUntil > 0) {
			hoursUntil++;
		}

		return hoursUntil;
	}

	/**
	 * Floors without adding one, so 45m30s gives 45; the sign of the difference is dropped.
	 */
	private static long minutesUntil(String expiryText) {
		Calendar expiryCalendar = parseExpiry(expiryText);

		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		long utcTime = today.getTimeInMillis();

		long giftTime = expiryCalendar.getTimeInMillis();

		long diff = utcTime - giftTime;

		long minutesUntil = TimeUnit.MILLISECONDS.toMinutes(Math.abs(diff));

		return minutesUntil;
	}

	/**
	 * The entry at the chosen position must parse as a long to be stored in UserCID. A non-numeric
	 * entry, such as a formatted display number, is ignored through the caught
	 * NumberFormatException.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			String chosenCallerId = (String) callerIds.get(position);
			Long newCid = Long.parseLong(chosenCallerId);

			SettingsStore.setLong(Setting.UserCID,
					newCid);

		} catch (NumberFormatException ex) {

		}
	}

	/**
	 * Combines the URL text with the three terminal PINs and the user PIN through DigestHelper,
	 * then encodes the digest. If the digest algorithm is unavailable, it logs the error and
	 * returns an empty string, which callers append as an empty signature.
	 */
	protected String signRequest(String url) {
		String result = "";
		long key1 = SettingsStore.getLong(Setting.TerminalPin1);
		long key2 = SettingsStore.getLong(Setting.TerminalPin2);
		long key3 = SettingsStore.getLong(Setting.TerminalPin3);
		long userKey = SettingsStore.getLong(Setting.UserPIN);

		try {
			result = DateFormatter.encode(DigestHelper
					.digestStringWithIdsAndTime(url, key1, key2, key3, userKey));
		} catch (NoSuchAlgorithmException ex) {
			Session.logError(TAG, "Unable to sign request", ex);
		}
		return result;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Always collapses the options toggle first, then fills the echo fields and the sponsor toggle
	 * from the stored settings.
	 */
	protected void loadAdvancedSettings() {
		try {
			optionsToggle.setChecked(false);

			echoTailLengthText.setText(""
					+ SettingsStore
							.getInt(Setting.EchoTailLength));
			echoDelayBufferSizeText
					.setText(""
							+ SettingsStore
									.getInt(Setting.EchoDelayBufferSize));

			boolean showSponsorOffers = SettingsStore
					.getBoolean(Setting.ShowSponsorOffers);
			showSponsorsToggle.setChecked(showSponsorOffers);
		} catch (Exception ex) {
			Session.logError(TAG, "Exception loading advanced settings",
					ex);
		}
	}

	/**
	 * Skipped entirely in advert mode. A value of zero or below leaves the stored setting
	 * unchanged, while unparsable text resets it to a default. For example, "0" keeps the old tail
	 * length, "" stores 800, and an empty buffer field stores 24.
	 */
	private void saveAdvancedSettings() {
		if (!Session.isAdvertMode()) {

			try {

				int echoTailLength = Integer.parseInt(echoTailLengthText.getText()
						.toString());

				if (echoTailLength > 0) {
					SettingsStore.setInt(Setting.EchoTailLength,
							echoTailLength);
				}
			} catch (NumberFormatException ex) {
				SettingsStore.setInt(Setting.EchoTailLength,
						800);
			}

			try {

				int echoDelayBufferSize = Integer.parseInt(echoDelayBufferSizeText
						.getText().toString());
				if (echoDelayBufferSize > 0) {
					SettingsStore.setInt(Setting.EchoDelayBufferSize,
							echoDelayBufferSize);
				}
			} catch (NumberFormatException ex) {
				SettingsStore.setInt(
						Setting.EchoDelayBufferSize, 24);
			}
		}
	}

	/**
	 * Opens the friendly-name dialog with this fragment as its owner.
	 */
	public void onFindUsersClick(View view) {
		new FriendlyNameDialog(this, getActivity(),
				StringResources.friendlyNameTitle,
				StringResources.friendlyNameMessage).show();
	}

	public void showMessage(String msg) {
		handler.post(new ToastRunnable(this, msg));
	}

	public void onSettingsClick(View view) {
		Intent settingsIntent = new Intent(view.getContext(),
				SettingsMainActivity.class);

		startActivity(settingsIntent);
	}

	/**
	 * The options panel and the profile-picture area are shown one at a time.
	 */
	protected void showOptions() {
		optionsLayout.setVisibility(View.VISIBLE);
		profilePictureLayout.setVisibility(View.GONE);
	}

	protected void hideOptions() {
		optionsLayout.setVisibility(View.GONE);
		profilePictureLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Only GONE counts as hidden; a panel that is VISIBLE or INVISIBLE is hidden.
	 */
	protected void toggleOptions() {
		if (optionsLayout.getVisibility() == View.GONE) {
			showOptions();
		} else {
			hideOptions();
		}
	}

	/**
	 * BIND_AUTO_CREATE starts the CallManager service if needed; the guard keeps repeated onResume
	 * calls from binding twice.
	 */
	void bindCallService() {
		if (!serviceBound) {

			getActivity().bindService(
					new Intent(getActivity(),
							CallManager.class), serviceConnection,
					Context.BIND_AUTO_CREATE);
			serviceBound = true;
		}
	}

	void unbindCallService() {
		if (serviceBound) {

			getActivity().unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * The signature covers only the query string, and it is appended as &sig=. For example,
	 * userExt 123 with terminal T and locale en_GB gives "?cli=123&terminalId=T&lang=en_GB&sig=…"
	 * after the page URL. The values are concatenated without URL encoding.
	 */
	protected void onSubscriptionsClick(View view) {
		long userExt = SettingsStore.getLong(Setting.UserExt);
		String terminalID = SettingsStore
				.getString(Setting.TerminalID);

		String localeString = Locale.getDefault().toString();

		String url = getString(StringResourceIds.subscriptions_page);
		String title = getResources().getString(
				StringResourceIds.Text_Settings_Subscriptions);

		String params = "?cli=" + userExt + "&terminalId=" + terminalID
				+ "&lang=" + localeString;
		String sig = signRequest(params);

		String fullLink = url + params + "&sig=" + sig;

		MainActivity.openWebView(getActivity(), title, fullLink);

	}

	protected void openGpcTopUp() {
		long userExt = SettingsStore.getLong(Setting.UserExt);

		String gpcHost = getString(StringResourceIds.gpc_host);
		String gpcPage = getString(StringResourceIds.gpc_page);
		String params = getString(StringResourceIds.gpc_parameters);

		String title = getResources().getString(
				StringResourceIds.Text_Top_Up);

		String url = "https://" + gpcHost + gpcPage + "?" + params;

		url = String.format(url, "" + userExt);

		MainActivity.openWebView(getActivity(), title, url);

	}

	/**
	 * Opens a top-up method directly when exactly one of the three is enabled, checked in the
	 * order GPC, voucher, in-app. With zero or several enabled, it opens SelectTopUpActivity
	 * instead.
	 */
	final void CreditTopUp() {
		int optionCount = 0;

		boolean usesGlobalPhoneCredit = SettingsStore
				.getBoolean(Setting.UsesGlobalPhoneCredit);
		boolean allowVoucherTopUp = SettingsStore
				.getBoolean(Setting.AllowVoucherTopUp);
		boolean allowInAppPurchases = SettingsStore
				.getBoolean(Setting.AllowInAppPurchases);

		if (usesGlobalPhoneCredit) {
			optionCount++;
		}

		if (allowVoucherTopUp) {
			optionCount++;
		}

		if (allowInAppPurchases) {
			optionCount++;
		}

		if (optionCount == 1) {
			if (usesGlobalPhoneCredit) {
				openGpcTopUp();
			} else if (allowVoucherTopUp) {
				openVoucherOrEcocashTopUp();
			} else if (allowInAppPurchases) {
				openInAppPurchases();
			}
		} else {
			Intent topUpOptions = new Intent(getActivity(),
					SelectTopUpActivity.class);

			startActivity(topUpOptions);
		}
	}

	/**
	 * A non-empty RestrictedGPSZones setting sends the request through the geofence check task
	 * instead of straight to CreditTopUp().
	 */
	public void CreditTopUp(View view) {

		if (StringUtils.isNotEmpty(SettingsStore
				.getString(Setting.RestrictedGPSZones))) {
			GetGPS();
		} else {
			CreditTopUp();
		}

	}

	/**
	 * The topup_type resource is read through MainActivity's instance and compared with "ECOCASH"
	 * ignoring case; any other value opens the voucher screen.
	 */
	protected void openVoucherOrEcocashTopUp() {
		String topupType = MainActivity.getInstance().getResources()
				.getString(StringResourceIds.topup_type);

		Intent topUpIntent;

		if (topupType.equalsIgnoreCase("ECOCASH")) {
			topUpIntent = new Intent(getActivity(),
					EcocashTopupActivity.class);
		} else {
			topUpIntent = new Intent(getActivity(),
					VoucherTopUpActivity.class);
		}

		startActivity(topUpIntent);
	}

	/**
	 * Starts the in-app purchase screen with EXTRA_COMPLETE_PURCHASE set to false.
	 */
	protected void openInAppPurchases() {
		Intent voucherTopUpIntent = new Intent(getActivity(),
				GoogleInAppPurchasesActivity.class);
		voucherTopUpIntent.putExtra("EXTRA_COMPLETE_PURCHASE", false);

		startActivity(voucherTopUpIntent);
	}

	// The four page openers below are wired, in order, to the rent-number, rates, invite and share
	// rows (RentNumberRowListener, RatesRowListener, InviteRowListener, ShareRowListener), and open the page of their row.
	public void openPurchaseNumberPage() {
		MainActivity.openPurchaseNumber(getActivity());
	}

	public void openRatesPage() {
		MainActivity.openRates(getActivity());
	}

	public void openInvitePage() {
		MainActivity.openInvite(getActivity());
	}

	public void openSharePage() {
		MainActivity.openShare(getActivity());
	}

	public void openGiftCentre() {

		MainActivity.openGiftCentre(getActivity());
	}

	/**
	 * Starts a GeoFenceCheckTask with an empty argument array and always returns true.
	 */
	private boolean GetGPS() {

		new GeoFenceCheckTask(this, getActivity()).execute(new String[0]);

		return true;
	}

}
