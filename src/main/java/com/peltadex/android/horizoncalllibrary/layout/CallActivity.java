/*
 * Drives the in-call screen. It binds the call layout's views into static fields and, on resume,
 * either starts an outgoing call or accepts an incoming one through an IpCallTask. It then updates
 * the caller, status, charge and balance text as its static methods are called. Many updates are
 * posted as Message objects to the static handlers declared at the end of the class, while other
 * static methods touch the views directly and so assume onCreate has already run. Camera preview
 * frames are scaled, rotated and JPEG-compressed for the quick-pic and video buttons, and the
 * proximity sensor blanks the screen and releases the camera. Call state is shared through static
 * flags and through Session's advert-mode and notification flags, which decide in onResume whether
 * a call is started, accepted or resumed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AnimRes;
import com.peltadex.android.horizoncalllibrary.ColourResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.PreferenceResources;
import com.peltadex.android.horizoncalllibrary.RawResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.call.IpCallTask;
import com.peltadex.android.horizoncalllibrary.node.BoolPair;
import com.peltadex.android.horizoncalllibrary.notification.NotificationHelper;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.protocol.MessageTypes;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.socket.RoutingHelper;
import com.peltadex.android.horizoncalllibrary.support.ApiSupport;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Activity for in-call screen.
 */
public class CallActivity extends BaseActivity implements SensorEventListener {
	/**
	 * Localised texts read from resources in onCreate. They stay null until an instance has been
	 * created, and the tone logic in showCallStatus, showError and showCallEnded compares against
	 * busyText.
	 */
	public static String onHoldText;
	public static String callEndedText;
	public static String secureCallText;
	protected static int secureCallColor;
	public static String busyText;
	public static String audioErrorText;
	/**
	 * View references bound by the most recent onCreate. They are static so the static methods can
	 * reach the screen, which means those methods act on whichever instance's views were bound
	 * last and fail if called before any onCreate.
	 */
	protected static TextView numberView;
	protected static ImageView contactImage;
	protected static ImageView contactBackgroundImage;
	protected static ImageView secureCallIcon;
	protected static TextView chargesView;
	protected static TextView chargeTypeView;
	protected static TextView durationView;
	protected static TextView unitsLabel;
	protected static TextView unitsView;
	protected static TextView statusView;
	protected static TextView dialpadNumberView;
	protected static TextView secureCallView;
	protected static RelativeLayout offnetPromptLayout;
	protected static Button offnetRejectButton;
	protected static Button offnetAcceptButton;
	/**
	 * Lets static code reach the live activity, for startCallSession, openMainScreen and
	 * closeActivity, without the static field keeping a finished activity alive. It is null until
	 * the first onCreate.
	 */
	protected static WeakReference<CallActivity> activityRef;
	/**
	 * Volatile because it is set and cleared from more than one thread. releaseCamera stops,
	 * releases and nulls it.
	 */
	static volatile Camera camera;
	private static SensorManager sensorManager;
	private static Sensor proximitySensor;
	private static String callingText;
	protected static SoundPool soundPool;
	protected static Animation showKeypadAnim;
	protected static Animation hideKeypadAnim;
	protected static LinearLayout showDialpadPanel;
	protected static LinearLayout recordPanel;
	protected static LinearLayout joinConferencePanel;
	/**
	 * Set from the CreateCall intent extra in onResume. True makes onResume place an outgoing call
	 * through startCallSession, false makes it accept an incoming call, and false also disables
	 * the quality button.
	 */
	public static boolean createCall;
	/**
	 * Looked up in loadContact rather than onCreate, so it is null until then, which is why
	 * setStatusText, startTimer, stopTimer and onDestroy check for null.
	 */
	public static Chronometer callTimer;
	private static String unitsCallText;
	private static String dataText;
	private static String bundleText;
	private static String minutesText;
	static String chargesText;
	private static String freeText;
	private static String onNetText;
	private static String offNetText;
	private static String conferenceText;
	private static String outOfCreditText;
	protected static FrameLayout layoutManager;
	protected static LinearLayout keypadLayout;
	protected static Button qualityButton;
	protected static Button showDialpadButton;
	protected static Button loudspeakerButton;
	protected static Button muteButton;
	protected static Button recordButton;
	protected static Button conferenceButton;
	protected static Button videoCallButton;
	protected static Button quickPicButton;
	protected static ImageView previewImage;
	protected static SurfaceView previewSurface;
	protected static LinearLayout increasePacketLossPanel;
	protected static LinearLayout decreasePacketLossPanel;
	protected static LinearLayout packetLossPanel;
	protected static TextView packetLossView;
	protected static LinearLayout qualityPanel;
	protected static LinearLayout loudspeakerPanel;
	protected static LinearLayout mutePanel;
	static final String logTag = CallActivity.class.getName();
	/**
	 * Quality values for Bitmap.compress, which takes 0 to 100. setQualityIcon maps call quality
	 * 0, 1 and 2 to lowQuality 7, mediumQuality 10 and highQuality 13.
	 */
	public static volatile int currentJpegQuality = 13;
	public static volatile int lowQuality = 7;
	public static volatile int mediumQuality = 10;
	public static volatile int highQuality = 13;
	/**
	 * Camera button state read by InCallQuickPic, VideoCall and onSensorChanged. quickPicActive
	 * true with videoCallActive false is the idle state, in which the preview is not restarted
	 * when the screen turns back on.
	 */
	static boolean videoCallActive = false;
	/**
	 * Once true, toJpegBytes compresses at mediumQuality instead of currentJpegQuality.
	 * InCallQuickPic sets it when quick-pic is reset.
	 */
	static boolean useMediumJpegQuality = false;
	static boolean quickPicActive = true;
	/**
	 * Holds N for the drop-every-Nth-packet setting, where 0 means no dropping. It is shown to the
	 * user as 100 / N percent, so a value of 4 displays as "25%".
	 */
	protected static int packetLoss = 0;
	protected static boolean screenOff = false;
	protected static boolean proximityHeld = false;
	/**
	 * Read from the AllowTransmutation extra in onResume and passed into both halves of the
	 * BoolPair given to the IpCallTask when an incoming call is accepted.
	 */
	public static boolean allowTransmutation = true;
	/**
	 * Set when the user presses back, so that onPause can tell a back press from any other way of
	 * finishing and keep the advert-mode session alive.
	 */
	protected static boolean backPressed = false;
	/**
	 * True after hangUp. While set, showCallStatus and showOutgoingStatus change nothing, and
	 * startCallSession clears it again.
	 */
	protected static boolean callEnded = false;
	/**
	 * Limits startVideoPreview to one video-start message until resetVideoStart or onDestroy
	 * allows it again.
	 */
	private static boolean videoStartAllowed = true;
	/**
	 * Set true by releaseCamera and false by startPreview, so it records whether the preview is
	 * meant to be running.
	 */
	static boolean previewStopped = false;
	static volatile int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private static String marker = "Y";
	/**
	 * The running call task. It is replaced by startCallSession and acceptIncomingCall, and many
	 * static methods check it for null because no call may exist yet.
	 */
	static IpCallTask callManager;
	/** The audio manager. */
	protected AudioManager audioManager = null;

	/** Contact avatar default image reference. */
	protected static Bitmap defaultContactBitmap;

	// Helpers
	/**
	 * Inits the audio.
	 */
	private void initAudio() {
		// Fetched lazily from the Session context, because initAudio, toggleLoudspeaker and
		// onCreate can each be the first to need it.
		if (audioManager == null) {
			audioManager = ((AudioManager) Session.getContext()
					.getSystemService(Context.AUDIO_SERVICE));
		}
		// Makes the hardware volume keys adjust the voice-call stream while this screen is in
		// front.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		Session.enableBluetoothSco(audioManager);
	}

	private static void openMainScreen() {
		// Depends on activityRef having been set by onCreate.
		MainActivity.showScreen(((Activity) activityRef.get()), StringResources.mainScreenMessage);
	}

	private static void refreshStatus() {
		// Set caller ID
		if (numberView.getText().length() == 0 || numberView.getVisibility() == View.GONE) {
			String contact = Session.getContactName(CallRouter.routingState.getPhoneNumber(), false);
			Message msg = new Message();
			// Add our number and send it to the handler
			msg.obj = contact;
			statusHandler.sendMessage(msg);
			Message msg1 = new Message();
			hideUnitsHandler.sendMessage(msg1);
		}
	}

	/**
	 * Marks the preview stopped before touching the camera. Clearing the preview callback before
	 * release stops further frames reaching PreviewFrameCallback, and clearing frameQueue drops
	 * frames captured before the release. Calling it with no camera open only sets the flag and
	 * clears the queue.
	 */
	final void releaseCamera() {
		previewStopped = true;
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		frameQueue.clear();
	}

	/**
	 * Flips the speakerphone state and sets the button image to the new state, so the icon follows
	 * the actual audio route rather than a separate flag.
	 */
	private void toggleLoudspeaker() {
		if (audioManager == null) {
			audioManager = ((AudioManager) Session.getContext()
					.getSystemService(Context.AUDIO_SERVICE));
		}
		if (audioManager.isSpeakerphoneOn() == true) {
			audioManager.setSpeakerphoneOn(false);
			loudspeakerButton
					.setBackgroundResource(DrawableIds.in_call_loudspeaker_off);
		} else {
			audioManager.setSpeakerphoneOn(true);
			loudspeakerButton
					.setBackgroundResource(DrawableIds.in_call_loudspeaker_on);
		}
	}

	/**
	 * The codec quality and the JPEG quality change only once the call task exists and its codec
	 * is ready. Before that, setQuality relies on setQualityIcon for the JPEG value.
	 */
	private static void setQualityLow() {
		if (callManager != null && callManager.isCodecReady()) {
			callManager.changeQuality(MessageTypes.CODE_0);
			currentJpegQuality = lowQuality;
		}
	}

	private static void setQualityMedium() {
		if (callManager != null && callManager.isCodecReady()) {
			callManager.changeQuality(MessageTypes.CODE_1);
			currentJpegQuality = mediumQuality;
		}
	}

	private static void setQualityHigh() {
		if (callManager != null && callManager.isCodecReady()) {
			callManager.changeQuality(MessageTypes.CODE_2);
			currentJpegQuality = highQuality;
		}
	}

	/**
	 * Draws the bitmap through a colour matrix with saturation 0, which removes all colour. The
	 * result is a new bitmap of the same size in ARGB_4444, and the input bitmap is left for the
	 * caller to recycle.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	/**
	 * Requires a call task to exist, because callManager is not checked for null here.
	 */
	public static void resumeCall() {
		callManager.resumeCall();
	}

	/**
	 * Shows the balance as whole units of the current rate. With a credit of 12.0 and a rate of
	 * 0.5, the shown value is round(24.0) = "24". When the gift-credit setting reads "unlimited"
	 * in any letter case, that setting text is shown instead. Nothing is shown while there is no
	 * call task.
	 */
	public static void updateBalance(double credit) {
		Message msg = new Message();
		if (callManager != null) {
			String giftDisplay = SettingsStore.getString(Setting.GiftCreditBalance);
			if (giftDisplay.toLowerCase().equals("unlimited")) {
				msg.obj = String.valueOf(giftDisplay);
			} else {
				msg.obj = String.valueOf(Math.round(credit
						/ callManager.getCurrentRate()));
			}
			chargesHandler.sendMessage(msg);
			refreshStatus();
		}
	}

	/**
	 * For advert routing the running balance is subtracted from the advert balance and shown
	 * through updateBalance as units. Otherwise the running balance is shown with two decimals,
	 * and for tier calls with balance checking the call is checked against the remaining credit.
	 */
	public static void updateUnitCounter(double runningBalance,
			double cost, boolean isTierCall) {
		if (isRoutingAdvert()) {
			// getAdvertBalance's result is divided by 100. A value of 500 with a running balance
			// of 1.25 gives 5.00 - 1.25 = 3.75, which is passed to updateBalance.
			double advertBalance = Session.getAdvertBalance(CallRouter.routingState.getCreditSeconds()) / 100.0;
			updateBalance(advertBalance -= runningBalance);
		} else {
			String balance;
			Message msg = new Message();
			// Formatting uses the default locale, so 3.456 becomes "3.46", or "3,46" in locales
			// with a decimal comma.
			balance = String.format("%.2f", runningBalance);
			msg.obj = balance;

			// loadContact passes isTierCall false, so simply opening the screen never triggers the
			// out-of-credit path.
			if (CallRouter.chargeCalculator.balanceCheckEnabled && isTierCall == true) {
				double currentBalance = 0.0;

				if (CallRouter.routingState.hasCreditSeconds()) {
					currentBalance = Session.getAdvertBalance(CallRouter.routingState.getCreditSeconds()) / 100.0;
				} else {
					currentBalance = CallRouter.chargeCalculator.getBalance();
				}

				Session.logDebug(logTag,
						"UpdateUnitCounter: currentBalance-runningBalance (" + currentBalance
								+ "-" + runningBalance + "==)" + (currentBalance - runningBalance));
				// With a current balance of 2.00 and a running balance of 2.50, the difference is
				// -0.50. The call is handed to handleOutOfCredit, the main screen opens and the
				// out-of-credit status is shown.
				if (currentBalance - runningBalance < 0) {
					callManager.handleOutOfCredit();
					openMainScreen();
					showCallStatus(outOfCreditText, false);
					// Only a plain account balance is written back. With the figures above and a
					// cost of 0.10 it becomes 2.00 - (2.50 + 0.10) = -0.60. Credit-seconds
					// balances are left alone.
					if (!CallRouter.routingState.hasCreditSeconds()) {
						CallRouter.chargeCalculator.setCreditBalance((float) (currentBalance - (runningBalance
								+ cost)));
					}
				}
			}
			chargesHandler.sendMessage(msg);
			refreshStatus();
		}
	}
	
	/**
	 * True when the raw dialled number contains "VP-" anywhere, so both "VP-123" and "00VP-1"
	 * match. It is false for a null or empty number.
	 */
	private static boolean isVpNumber() {
		String dialled = CallRouter.routingState.getRawNumber();
		return StringUtils.isNotEmpty(dialled) && dialled.contains("VP-");
	}
	
	/**
	 * Records the wanted camera facing and clears previewStopped, then prepares the preview
	 * surface. Opening the camera and starting frames is left to PreviewSurfaceCallback, which
	 * receives this activity and the frame callback.
	 */
	void startPreview(int id, Camera.PreviewCallback previewCallback) {
		cameraFacing = id;
		previewStopped = false;
		previewSurface = ((SurfaceView) findViewById(ViewIds.previewSurface));
		// The format is set twice, and the second call leaves the surface OPAQUE.
		previewSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
		previewSurface.getHolder().setFormat(PixelFormat.OPAQUE);
		// Push-buffer surfaces are the type that older Android versions need for a camera preview
		// display.
		previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewSurface.getHolder().addCallback(new PreviewSurfaceCallback(this, previewCallback));
	}

	/**
	 * Cycles the stored quality 0 → 1 → 2 → 0. A stored 2 becomes 3, which wraps to 0. The new
	 * value is applied before it is saved.
	 */
	public void ChangeQuality(View v) {
		int quality = SettingsStore.getInt(Setting.CallQuality) + 1;
		if (quality > 2) {
			quality = 0;
		}
		setQuality(quality);
		SettingsStore.setInt(Setting.CallQuality, quality);
	}

	/**
	 * For a number of 441234 this stores "00441234" as the dialled number and "+441234" as the
	 * last dialled. The connect work is run on the main activity's UI thread, and it is skipped
	 * when no main activity instance exists.
	 */
	public static void onCallConnected(long number, long callStartTime, float f) {
		CallRouter.routingState.setDialledNumber(("00" + number));
		CallRouter.routingState.setSessionTime(callStartTime);
		CallDetails.setLastDialled("+" + number);
		if (MainActivity.instance != null) {
			MainActivity.instance.runOnUiThread(new ConnectRunnable());
		}
	}

	/**
	 * The animation is attached before the view is hidden. Both helpers expect the panel to have
	 * been bound in onCreate.
	 */
	protected static void hidePanel(LinearLayout panel) {
		panel.setAnimation(hideKeypadAnim);
		panel.setVisibility(View.GONE);
	}

	/**
	 * Shows the same text in the status and number views and clears the duration. Unless
	 * hideDialpadAndReset is set, the busy text starts a looping busy tone and any other text
	 * plays it once. The dialpad, record and conference panels are hidden in every case.
	 */
	public static void showCallStatus(String status, boolean hideDialpadAndReset) {
		if(callEnded) {
			return;
		}
		statusView.setText(status);
		numberView.setText(status);
		durationView.setText("");
		if (!hideDialpadAndReset) {
			if (status.equals(busyText)) {
				playBusyTone(true);
			} else {
				playBusyTone(false);
			}
		}
		hidePanel(showDialpadPanel);
		hidePanel(recordPanel);
		hidePanel(joinConferencePanel);
	}

	/**
	 * When the call is secure, the secure label fades in and the charge-type label fades out, and
	 * the record panel is hidden. When it is not, only the charge type stays visible.
	 */
	public static void setSecureCallVisible(boolean v) {
		if (v == true) {
			secureCallIcon.setVisibility(View.VISIBLE);
			secureCallView.setVisibility(View.VISIBLE);
			chargeTypeView.setVisibility(View.VISIBLE);
			secureCallView.setAnimation(fadeInAnim);
			chargeTypeView.setAnimation(fadeOutAnim);
			recordPanel.setVisibility(View.GONE);
		} else {
			secureCallIcon.setVisibility(View.GONE);
			secureCallView.setVisibility(View.GONE);
			chargeTypeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * visible true swaps the status line for the running call timer, and false swaps back and
	 * shows statusText. Does nothing before onCreate, because statusView is still null then.
	 */
	public static void setStatusText(boolean visible, String statusText) {
		if (statusView == null) {
			return;
		}
		if (visible == true) {
			if (callTimer != null) {
				callTimer.setVisibility(View.VISIBLE);
			}
			statusView.setVisibility(View.GONE);
		} else {
			if (callTimer != null) {
				callTimer.setVisibility(View.GONE);
			}
			statusView.setVisibility(View.VISIBLE);
			// Keeps "calling" on screen when the next status would only be "ringing".
			if (statusView.getText().equals(StringResources.statusCalling)
					&& statusText.equals(StringResources.statusRinging)) {
				// Keep the calling text while ringing
			} else {
				statusView.setText(statusText);
			}
		}
	}

	/**
	 * Resets the panels and text for a new outgoing call, plays the pre-ringtone and starts a new
	 * IpCallTask. It returns true only when no network is available, in which case no task is
	 * created and the previous callManager is kept.
	 */
	protected static boolean startCallSession(boolean tellAdvertId, boolean useVibrate) {
		boolean noNetwork = false;
		setQuality(SettingsStore.getInt(Setting.CallQuality));
		playPreRingtone();
		showDialpadPanel.setVisibility(View.GONE);
		recordPanel.setVisibility(View.GONE);
		joinConferencePanel.setVisibility(View.GONE);
		// The unit counter starts at "0.00" only when balance checking is on. Otherwise it keeps
		// whatever updateStatusText last set.
		if (CallRouter.chargeCalculator.balanceCheckEnabled) {
			unitsView.setText("0.00");
		}
		setQuality(SettingsStore.getInt(Setting.CallQuality));
		durationView.setText(callingText);
		// Clears the flag set by hangUp, so that status updates for the new call are shown again.
		callEnded = false;
		if (Session.isNetworkAvailable()) {
			// Uses the instance from activityRef, which is why onCreate must have run before this
			// static method is called.
			callManager = new IpCallTask((CallActivity) activityRef.get(), tellAdvertId, useVibrate);
			// Both halves of the BoolPair carry tellAdvertId. updateChargeDisplay reads the second
			// half, so a true value makes the off-net label appear when balance checking is off.
			callManager.setStatusListener(new BoolPair(tellAdvertId, tellAdvertId));
			callManager.executeTask(new Void[0]);
		} else {
			noNetwork = true;
		}
		return noNetwork;
	}

	/**
	 * Decodes the whole array and crops the result to a circle. Bytes that BitmapFactory cannot
	 * decode give null, which is passed on to toCircleBitmap as is.
	 */
	static Bitmap decodeBitmap(byte[] imageBytes) {
		return Session.toCircleBitmap(BitmapFactory.decodeByteArray(imageBytes, 0,
				imageBytes.length));
	}

	/**
	 * Shows the off-net prompt in place of the contact image and posts a reset to resetHandler. It
	 * does nothing before onCreate has bound the views.
	 */
	public static void openMainScreenIfVideo() {
		if (contactImage != null) {
			offnetPromptLayout.setVisibility(View.VISIBLE);
			contactImage.setVisibility(View.GONE);
			Message msg = Message.obtain();
			resetHandler.sendMessage(msg);
			return;
		}
	}

	/**
	 * Ends the current leg for the conference, then runs the connect path with accountBalance as
	 * the number argument, so that value becomes the dialled and last-dialled number.
	 */
	public static void onCallProgress(long accountBalance, long callStartTime, float f) {
		callManager.endForConference(callStartTime, accountBalance, f);
		onCallConnected(accountBalance, callStartTime, f);
	}

	protected static void showPanel(LinearLayout ll) {
		ll.setVisibility(View.VISIBLE);
		ll.setAnimation(CallActivity.showKeypadAnim);
	}

	/**
	 * The number is formatted first. A conference number shows its pretty name, or the
	 * unknown-name text when there is none. Any other number shows the contact name lookup result.
	 */
	public static void showNumber(String number) {
		String e164Number = CallRouter.routingState.formatNumber(number);
		if (PhoneNumbers.isConferenceNumber(e164Number)) {
			String prettyName = Session.getPrettyName(e164Number);
			if(StringUtils.isNotEmpty(prettyName)) {
				numberView.setText(prettyName);
			} else {
				numberView.setText(StringResources.unknownName);
			}
			return;
		} else {
			numberView
					.setText(Session.getContactName(e164Number, false));
		}
	}

	/**
	 * Ignored once hangUp has set callEnded. Otherwise it goes through showCallEnded, where
	 * vibrate true suppresses the busy tone.
	 */
	public static void showOutgoingStatus(String status, boolean vibrate) {
		if(callEnded) {
			return;
		}
		showCallEnded(status, vibrate);
	}

	/**
	 * Creates a pool if none exists. A loop count of -1 repeats the busy tone until stopTone stops
	 * busyStreamId, while 0 plays it once. Any failure is logged and not rethrown.
	 */
	protected static void playBusyTone(boolean playBusyTone) {
		try {
			if(soundPool == null) {
				soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			}
			if (playBusyTone == true) {
				busyStreamId = soundPool.play(busyToneId, 1f, 1f, 1, -1, 1f);
			} else {
				busyStreamId = soundPool.play(busyToneId, 1f, 1f, 1, 0, 1f);
			}
		} catch (Exception ex) {
			Session.logError(logTag,
					"PlayBusyTone Exception", ex);
		}
	}

	/**
	 * Reverses openMainScreenIfVideo, and is skipped before onCreate.
	 */
	public static void hideOffnetPrompt() {
		if (contactImage != null) {
			offnetPromptLayout.setVisibility(View.GONE);
			contactImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Forwards the value as a control message to the call task. sendDtmfChar uses it for keypad
	 * codes, and nothing is sent while there is no call.
	 */
	public static void setCallVolume(int speakerVolume) {
		if (callManager != null) {
			callManager.sendControlMessage(speakerVolume);
		}
	}

	/**
	 * Like showCallEnded but without clearing text or the hold state. It posts the error to
	 * statusHandler, sends an empty message to nameHandler and applies the same busy-tone rule.
	 */
	public static void showError(String error, boolean hideDialpadAndReset) {
		Message msg = new Message();
		msg.obj = error;
		statusHandler.sendMessage(msg);
		Message msg1 = new Message();
		nameHandler.sendMessage(msg1);
		if (!hideDialpadAndReset) {
			if (error.equals(busyText)) {
				playBusyTone(true);
			} else {
				playBusyTone(false);
			}
		}
	}

	/**
	 * To jpeg bytes.
	 *
	 * @param bmp the bmp
	 * @param scaleWidth the scale width
	 * @param scaleHeight the scale height
	 * @return the byte[]
	 */
	static byte[] toJpegBytes(Bitmap bmp, int scaleWidth, int scaleHeight) {
		// Front-camera frames are rotated 270 degrees and back-camera frames 90 degrees, so that
		// they come out upright in portrait.
		Matrix matrix = new Matrix();
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			matrix.postRotate(270);
		} else {
			matrix.postRotate(90);
		}

		// Scaling comes before rotation, so a 320×240 request yields a 240×320 JPEG.
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bmp, scaleWidth,
						scaleHeight, true);
		// Create a new bitmap from the original using the matrix to
		// transform the result
		Bitmap rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0,
						resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The medium-quality override set by quick-pic takes precedence over the call-quality
		// value.
		if(useMediumJpegQuality == true) {
			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, mediumQuality, baos);
		} else {
			rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, currentJpegQuality, baos);
		}
		byte[] jpgBytes = baos.toByteArray();
		// Only the intermediate bitmaps are recycled here. The source frame bitmap stays with the
		// caller.
		resizedBitmap.recycle();
		rotatedBitmap.recycle();
		return jpgBytes;
	}
	
	/**
	 * Sets the icon and the matching JPEG quality: 0 gives lowQuality, 1 gives mediumQuality and 2
	 * gives highQuality. Any other value changes neither. It needs qualityButton from onCreate.
	 */
	public static void setQualityIcon(int quality) {
		if (quality == 0) {
			CallActivity.qualityButton
							.setBackgroundResource(DrawableIds.in_call_quality_1);
			currentJpegQuality = lowQuality;
		} else if (quality == 1) {
			CallActivity.qualityButton
							.setBackgroundResource(DrawableIds.in_call_quality_2);
			currentJpegQuality = mediumQuality;
		} else if (quality == 2) {
			CallActivity.qualityButton
							.setBackgroundResource(DrawableIds.in_call_quality_3);
			currentJpegQuality = highQuality;
		}
	}

	/**
	 * Posts the error text, an empty string to clearHandler, an empty message to nameHandler and
	 * Boolean.FALSE to onHoldHandler, which is the counterpart of the TRUE sent by startTimer.
	 * Unless vibrate is set, the busy text loops the busy tone and any other text plays it once.
	 */
	public static void showCallEnded(String error, boolean vibrate) {
		Message msg = new Message();
		msg.obj = error;
		statusHandler.sendMessage(msg);
		Message msg3 = new Message();
		msg3.obj = "";
		clearHandler.sendMessage(msg3);
		Message msg2 = new Message();
		nameHandler.sendMessage(msg2);
		if (!vibrate) {
			if (error.equals(busyText)) {
				playBusyTone(true);
			} else {
				playBusyTone(false);
			}
		}
		Message msg1 = new Message();
		msg1.obj = Boolean.FALSE;
		onHoldHandler.sendMessage(msg1);
	}

	/**
	 * To grayscale jpeg.
	 *
	 * @param bmp the bmp
	 * @param scaleWidth the scale width
	 * @param scaleHeight the scale height
	 * @return the byte[]
	 */
	static byte[] toGrayscaleJpeg(Bitmap bmp, int scaleWidth, int scaleHeight) {
		// Same scale-then-rotate steps as toJpegBytes, with a grayscale pass before compression.
		Matrix matrix = new Matrix();
		if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			matrix.postRotate(270);
		} else {
			matrix.postRotate(90);
		}

		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bmp, scaleWidth,
						scaleHeight, true);
		// Create a new bitmap from the original using the matrix to
		// transform the result
		Bitmap rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0,
						resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
		// Convert the rotated bitmap to grayscale
		Bitmap grayscaleBitmap = toGrayscale(rotatedBitmap);
		// Empty baos byte array stream for each frame
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Always uses currentJpegQuality, so the medium-quality quick-pic override does not apply
		// to grayscale frames.
		grayscaleBitmap.compress(Bitmap.CompressFormat.JPEG, currentJpegQuality, baos);
		byte[] jpgBytes = baos.toByteArray();
		resizedBitmap.recycle();
		rotatedBitmap.recycle();
		grayscaleBitmap.recycle();
		return jpgBytes;
	}

	/**
	 * The icon and JPEG quality change at once, and the codec is told only if it is ready. Values
	 * outside 0 to 2 change nothing.
	 */
	public static void setQuality(int callQuality) {
		setQualityIcon(callQuality);
		if (callQuality == 0) {
			setQualityLow();
		} else if (callQuality == 1) {
			setQualityMedium();
		} else if (callQuality == 2) {
			setQualityHigh();
		}
	}
	
	/**
	 * Opens the first camera whose facing matches. If opening that camera throws, the error is
	 * logged and the loop goes on to the next matching camera. An error while enumerating returns
	 * null straight away. If no matching camera opened, the default Camera.open() is tried, and
	 * null is returned if that fails too.
	 */
	final Camera openCamera(int CAMERA_FACING) {
		Camera cam = null;
		try {
			Camera.CameraInfo ci = new Camera.CameraInfo();
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, ci);
				if (ci.facing == CAMERA_FACING) {
					try {
						cam = Camera.open(i);
						break;
					} catch (RuntimeException e) {
						Session.logError(
								logTag, "Front camera failed to open", e);
					}
				}
			}
		} catch (Exception e) {
			Session.logError(logTag,
					"Exception retrieving camera: ", e);
			return cam;
		}
		if(cam != null) {
			return cam;
		} else {
			try {
				cam = Camera.open();
			} catch (Exception e) {
				Session.logError(logTag,
						"Exception retrieving camera: ", e);
			}
			return cam;
		}
	}

	/**
	 * Advert routing needs both credit seconds and a gift balance on the routing state.
	 */
	protected static boolean isRoutingAdvert() {
		boolean isRoutingAdvert = false;
		isRoutingAdvert = CallRouter.routingState.hasCreditSeconds()
						&& CallRouter.routingState.hasGiftBalance();
		return isRoutingAdvert;
	}
	
	/**
	 * SoundPool.play returns 0 when the sound cannot be played yet, for example while it is still
	 * loading. In that case a load-complete listener is registered instead. soundPool must already
	 * exist.
	 */
	public static void playPreRingtone() {
		int i = soundPool.play(preRingtoneId, 1f, 1f, 1, 0, 1f);
		if (i == 0) {
			soundPool.setOnLoadCompleteListener(new PreRingtoneLoadListener());
		}
	}

	public static void playCameraShutter() {
		int i = soundPool.play(cameraShutterId, 1f, 1f, 1, 0, 1f);
		if (i == 0) {
			soundPool.setOnLoadCompleteListener(new ShutterSoundLoadListener());
		}
	}

	/**
	 * Sample ids from the pool created in onResume. They are only valid for that pool.
	 */
	protected static int preRingtoneId;
	protected static int cameraShutterId;

	/**
	 * Posts at most one video-start message per allowance, and only when video calls are allowed
	 * in settings and the raw number is a VP- number.
	 */
	public static void startVideoPreview() {
		if(SettingsStore.getBoolean(Setting.AllowVideoCalls) && videoStartAllowed == true && isVpNumber()) {
			videoStartHandler.sendMessage(Message.obtain());
			videoStartAllowed = false;
		}
	}

	/**
	 * The units label shows the data text when IpCallTask.shouldSkipTone says so, the minutes text
	 * for advert routing, and the upper-cased units text otherwise. The value is always reset to
	 * "---".
	 */
	protected static void updateStatusText() {
		if (IpCallTask.shouldSkipTone(createCall)) {
			unitsLabel.setText(dataText);
		} else {
			if (isRoutingAdvert()) {
				unitsLabel.setText(minutesText);
			} else {
				unitsLabel.setText(unitsCallText.toUpperCase(Locale.getDefault()));
			}
		}
		unitsView.setText("---");
	}
	
	/**
	 * Runs only while an activity, a call task and its status listener all exist. With balance
	 * checking, the charge type shows conference, bundle, free or a per-minute rate. Without it,
	 * the choice is conference, minutes, off-net (the listener's second flag) or on-net. The
	 * conference button image is updated in both cases.
	 */
	public static void updateChargeDisplay() {
		if (activityRef.get() != null && callManager != null
						&& callManager.getStatusListener() != null) {
			updateStatusText();
			if (CallRouter.chargeCalculator.balanceCheckEnabled) {
				float rate = callManager.getCurrentRate();
				if (PhoneNumbers.isConferenceNumber(CallRouter.routingState.formatNumber(CallRouter.routingState.getPhoneNumber()))) {
					chargeTypeView.setTypeface(null, Typeface.BOLD);
					chargeTypeView.setText(CallActivity.conferenceText);
				} else if (isRoutingAdvert()) {
					chargeTypeView.setText(bundleText);
				} else if (rate == 0.0) {
					chargeTypeView.setText(freeText);
				} else {
					String callRate = DateFormatter.format(rate);
					// A non-zero rate that formats as "0.00" is shown as "0.01", so a charged call
					// never appears free.
					if(callRate.equalsIgnoreCase("0.00")) {
						callRate = "0.01";
					}
					chargeTypeView.setText(callRate + "/min");
				}
			} else {
				if (PhoneNumbers.isConferenceNumber(CallRouter.routingState.getPhoneNumber())) {
					chargeTypeView.setTypeface(null, Typeface.BOLD);
					chargeTypeView.setText(CallActivity.conferenceText);
				} else if (isRoutingAdvert()) {
					chargeTypeView.setText(minutesText);
				} else if (callManager.getStatusListener().getSecond()) {
					chargeTypeView.setText(offNetText);
				} else {
					chargeTypeView.setText(onNetText);
				}
			}
			if (PhoneNumbers.isConferenceNumber(CallRouter.routingState.getPhoneNumber())) {
				conferenceButton
								.setBackgroundResource(DrawableIds.in_call_participants_active);
			} else {
				conferenceButton
								.setBackgroundResource(DrawableIds.in_call_participants);
			}
		}
	}
	
	/**
	 * Moves N up the sequence 1 → 2 → 4 → 5 → 10 → 20 → 0, which lowers the shown loss from 100%
	 * to 50%, 25%, 20%, 10%, 5% and then off. Any other value is left unchanged but is still saved
	 * and shown.
	 */
	public void DecreasePacketLoss(View view) {
		switch (packetLoss) {
		case 1:
			packetLoss = 2;
			break;
		case 2:
			packetLoss = 4;
			break;
		case 4:
			packetLoss = 5;
			break;
		case 5:
			packetLoss = 10;
			break;
		case 10:
			packetLoss = 20;
			break;
		case 20:
			packetLoss = 0;
			break;
		}
		SettingsStore.setInt(Setting.DropNPacket, packetLoss);
		String predrop = "0%";
		if(packetLoss != 0) {
			// Integer division, so N = 3 from settings would show 33%.
			int pl = (100 / packetLoss);
			predrop = String.valueOf(pl) + "%";
		}
		packetLossView.setText(predrop);
	}

	/**
	 * Tears the call down in order: it ends the task, leaves advert mode, stops the tones,
	 * disconnects the server connection and releases client routing. It then returns RESULT_OK and
	 * finishes the activity.
	 */
	protected void EndCall() {
		if (callManager != null) {
			callManager.EndCall(false);
		}
		Session.setAdvertMode(false);
		IpCallTask.stopTones();
		stopTone();
		Session.serverConnection.disconnect();
		RoutingHelper.releaseClientRouting();
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	/**
	 * Entry point for a view click. It takes the View argument and does the same as EndCall().
	 */
	public void EndCall(View v) {
		EndCall();
	}

	/**
	 * These three buttons only take effect in advert mode.
	 */
	public void HighQuality(View v) {
		if (Session.isAdvertMode() == true) {
			setQuality(2);
		}
	}

	/**
	 * The first tap switches the preview to the back camera. While video is active, later taps
	 * swap between the front and back cameras. With video off, a later tap restores the aperture
	 * icon, sends quickPicHandler a message and switches JPEG output to medium quality.
	 */
	public void InCallQuickPic(View v) {
		if (quickPicActive == true) {
			quickPicActive = false;
			releaseCamera();
			startPreview(Camera.CameraInfo.CAMERA_FACING_BACK, previewCallback);
			quickPicButton.setBackgroundResource(DrawableIds.in_call_quickpic);
		} else {
			if (videoCallActive == true) {
				releaseCamera();
				
				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					startPreview(Camera.CameraInfo.CAMERA_FACING_FRONT, previewCallback);
				} else {
					startPreview(Camera.CameraInfo.CAMERA_FACING_BACK, previewCallback);
				}
			} else {
				quickPicButton
								.setBackgroundResource(DrawableIds.in_call_aperture);
				quickPicActive = true;
				quickPicHandler.sendMessage(Message.obtain());
				useMediumJpegQuality = true;
			}
		}
	}

	/**
	 * The reverse of DecreasePacketLoss: 0 → 20 → 10 → 5 → 4 → 2 → 1. Because 1 has no case, it
	 * stays at 1, which shows 100%.
	 */
	public void IncreasePacketLoss(View view) {
		switch (packetLoss) {
		case 0:
			packetLoss = 20;
			break;
		case 2:
			packetLoss = 1;
			break;
		case 4:
			packetLoss = 2;
			break;
		case 5:
			packetLoss = 4;
			break;
		case 10:
			packetLoss = 5;
			break;
		case 20:
			packetLoss = 10;
			break;
		}
		SettingsStore.setInt(Setting.DropNPacket, packetLoss);
		String predrop = "0%";
		if(packetLoss != 0) {
			int pl = (100 / packetLoss);
			predrop = String.valueOf(pl) + "%";
		}
		packetLossView.setText(predrop);
	}

	public void LoudspeakerOnOff(View v) {
		toggleLoudspeaker();
	}

	public void LowQuality(View v) {
		if (Session.isAdvertMode() == true) {
			setQuality(0);
		}
	}

	public void MediumQuality(View v) {
		if (Session.isAdvertMode() == true) {
			setQuality(1);
		}
	}

	/**
	 * Needs audioManager, which onCreate sets. The button image follows the new microphone state.
	 */
	public void MuteCall(View v) {
		if (audioManager.isMicrophoneMute() == true) {
			audioManager.setMicrophoneMute(false);
			muteButton.setBackgroundResource(DrawableIds.in_call_mute_off);
		} else {
			audioManager.setMicrophoneMute(true);
			muteButton.setBackgroundResource(DrawableIds.in_call_mute_on);
		}
	}

	/**
	 * Only flips the stored IsRecording setting and the button image.
	 */
	public void RecordCall(View v) {
		if (SettingsStore.getBoolean(Setting.IsRecording) == true) {
			SettingsStore.setBoolean(Setting.IsRecording, false);
			recordButton.setBackgroundResource(DrawableIds.in_call_record);
		} else {
			SettingsStore.setBoolean(Setting.IsRecording, true);
			recordButton.setBackgroundResource(DrawableIds.in_call_record_on);
		}
	}

	public void Rejoin(View v) {
		IpCallTask.requestRejoin();
	}

	/**
	 * Turning video off returns to the idle quick-pic state and releases the camera. Turning it on
	 * restarts the preview on a new single-thread executor, off the UI thread.
	 */
	public void VideoCall(View v) {
		if (videoCallActive == true) {
			videoCallActive = false;
			quickPicActive = true;
			videoCallButton.setBackgroundResource(DrawableIds.in_call_video_off);
			quickPicButton.setBackgroundResource(DrawableIds.in_call_aperture);
			quickPicHandler.sendMessage(Message.obtain());
			releaseCamera();
		} else {
			quickPicActive = false;
			videoCallActive = true;
			videoCallButton.setBackgroundResource(DrawableIds.in_call_video_on);
			quickPicButton.setBackgroundResource(DrawableIds.in_call_camera_swap);
			Executors.newSingleThreadScheduledExecutor().execute(new RestartPreviewRunnable(this));
		}
	}

	/**
	 * The tone is sent before the character is appended to the dialpad display.
	 */
	protected void dialChar(char tone) {
		sendDtmfChar(tone);
		String dialled = dialpadNumberView.getText().toString();
		dialled += tone;
		dialpadNumberView.setText(dialled);
	}

	/**
	 * Unlike playPreRingtone, this skips playback when no pool exists.
	 */
	protected void playTone(int soundId) {
		if (soundPool != null) {
			soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
		}
	}

	/**
	 * Chronometer measures from its base in the elapsedRealtime clock, so callStartTime must come
	 * from that clock. TRUE is posted to onHoldHandler before the timer is shown.
	 */
	public void startTimer(long callStartTime) {
		Message msg = new Message();
		msg.obj = true;
		onHoldHandler.sendMessage(msg);
		if (callTimer != null) {
			callTimer.setVisibility(View.VISIBLE);
			callTimer.setBase(callStartTime);
			callTimer.start();
		}
		if (statusView != null) {
			statusView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the screen for the given number: name, quality icon, contact photo, secure state, mute
	 * and speaker icons, balance or data display, timer and conference button. Photo lookup
	 * happens only for a known contact id.
	 */
	protected void loadContact(final String number) {
		showNumber(number);
		setQualityIcon(IpCallTask.quality);
		long contactId = Session.getContactIdByNumber(number);
		if (contactId > 0) {
			long phoneNumber = 0L;
			if (StringUtils.isNotEmpty(number)) {
				try {
					// A number that does not parse leaves phoneNumber at 0 for the profile-picture
					// lookup.
					phoneNumber = Long.parseLong(Session.normalizePhoneNumber(number));
				} catch (Exception ex) {
					// Leave the number at 0 when it is not numeric
				}
			}

			// A profile picture is tried first, then the contact's default photo. The blurred
			// background is set only when one of them is found.
			Bitmap contactPhoto = Session.loadProfilePicture(this, phoneNumber);

			if (contactPhoto == null) {
				contactPhoto = Session.loadContactPhotoDefault(this, contactId, true, false);
			}

			if (contactPhoto == null) {
					contactImage.setImageBitmap(defaultContactBitmap);
			} else {
					contactImage.setImageBitmap(contactPhoto);
					contactBackgroundImage.setImageBitmap((Session.blurBitmap(this, contactPhoto)));
			}
		}
		
		if (callManager != null) {
			setSecureCallVisible(callManager.isSecure());
		}
		if (audioManager != null) {
			if (audioManager.isMicrophoneMute() == true) {
				muteButton.setBackgroundResource(DrawableIds.in_call_mute_on);
			} else {
				muteButton.setBackgroundResource(DrawableIds.in_call_mute_off);
			}

			if (audioManager.isSpeakerphoneOn() == true) {
				loudspeakerButton
								.setBackgroundResource(DrawableIds.in_call_loudspeaker_on);
			} else {
				loudspeakerButton
								.setBackgroundResource(DrawableIds.in_call_loudspeaker_off);
			}
		}

		// The timer is bound here, so a startTimer call made before loadContact finds it null and
		// skips it.
		callTimer = (Chronometer) findViewById(ViewIds.chrono);
		// Opening the screen passes cost 0 and isTierCall false, so this shows the balance without
		// any out-of-credit check.
		if (CallRouter.chargeCalculator.balanceCheckEnabled) {
			if (CallRouter.routingState.hasCreditSeconds()) {
				updateUnitCounter(Session.getAdvertBalance(CallRouter.routingState.getCreditSeconds()) / 100.0f, 0, false);
			} else {
				updateUnitCounter(CallRouter.chargeCalculator.getBalance(), 0, false);
			}
		} else {
			updateDataUsage(0);
		}
		// Restarts the timer for a call that has already started, for example when the screen is
		// reopened during a call.
		if (callManager != null && callManager.callStartTime > 0) {
			startTimer(callManager.callStartTime);
		}
		if (PhoneNumbers.isConferenceNumber(CallRouter.routingState.getPhoneNumber())) {
			conferenceButton
							.setBackgroundResource(DrawableIds.in_call_participants_active);
		} else {
			conferenceButton
							.setBackgroundResource(DrawableIds.in_call_participants);
		}
	}
	
	protected void sendDtmfChar(char tone) {
		// '*' and '#' map to codes 10 and 11, digits to their value
		int code = tone == '*' ? 10 : tone == '#' ? 11 : Integer.valueOf(tone - '0');
		// The code is sent only in advert mode. Other characters still get tone - '0', so 'A'
		// would give 17.
		if (Session.isAdvertMode() == true) {
			setCallVolume(code);
		}
	}

	/**
	 * Integer division truncates to whole kilobytes, so 2599 becomes "2kB" and anything below 1000
	 * shows "0kB".
	 */
	public void updateDataUsage(int dataAmount) {
		String value;
		Message msg = new Message();
		DecimalFormat value2 = new DecimalFormat("#");
		value = (value2.format(dataAmount / 1000)) + "kB";
		msg.obj = value;
		chargesHandler.sendMessage(msg);
		refreshStatus();
	}

	public void setStatus(String statusString) {
		statusView.setText(statusString);
		numberView.setText(statusString);
	}

	/**
	 * Screen on leaves fullscreen and shows the layout. Screen off enters fullscreen and makes the
	 * layout INVISIBLE, so it keeps its space and reappears without relayout.
	 */
	public void setFullscreen(boolean screenOn) {
		if (screenOn) {
			getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			layoutManager.setVisibility(View.VISIBLE);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			layoutManager.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Ends the current call and schedules a fresh outgoing session to the same number with a
	 * four-zero prefix. callEnded is set first so status updates from the ending call are ignored,
	 * and the call task is told the call ended by passing true.
	 */
	protected void hangUp() {
		callEnded = true;
		hideOffnetPrompt();
		resetHandler.sendMessage(Message.obtain());
		if (callManager != null) {
			callManager.EndCall(callEnded);
		}
		
		Session.setAdvertMode(false);
				
		IpCallTask.stopTones();
		stopTone();
		Session.serverConnection.disconnect();
		RoutingHelper.releaseClientRouting();
		String currentNumber = CallRouter.routingState.normalizeNumber(CallRouter.routingState.getPhoneNumber());
		showNumber(currentNumber);
		// Numbers that already start with "0000" are kept as they are. Otherwise the first "00"
		// becomes "0000", so "00441234" becomes "0000441234".
		if (!currentNumber.startsWith("0000")) {
			currentNumber = currentNumber.replaceFirst("00", "0000");
			CallRouter.routingState.setDialledNumber(currentNumber);
		}
		
		// The new session starts two seconds after the old one is torn down, posted so that the UI
		// thread is not held meanwhile; not once the screen has closed.
		resetHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					startCallSession(true, false);
				}
			}
		}, 2000);
	}

	/**
	 * Allows startVideoPreview to post again and restores the contact image.
	 */
	protected void resetVideoStart() {
		hideOffnetPrompt();
		videoStartAllowed = true;
	}

	/**
	 * The delete tone plays even when the dialpad text is already empty, in which case nothing is
	 * removed.
	 */
	protected void eraseDialpadChar() {
		playTone(numberDeleteSoundId);
		String dialled = dialpadNumberView.getText().toString();
		if (dialled.length() != 0) {
			String newDialled = dialled.substring(0,
							dialled.length() - 1);
			dialpadNumberView.setText(newDialled);
		}
	}

	/**
	 * Finishes the instance held in activityRef, which can be a newer instance than the one this
	 * is called on.
	 */
	public void closeActivity() {
		if (activityRef.get() != null) {
			((CallActivity) activityRef.get()).finish();
		}
	}

	public void stopTimer() {
		if (callTimer != null) {
			callTimer.stop();
		}
	}

	/**
	 * Stops only the last busy-tone stream. Other sounds play to their end.
	 */
	public void stopTone() {
		if (soundPool != null) {
			soundPool.stop(busyStreamId);
		}
	}
	
	/**
	 * On accuracy changed.
	 *
	 * @param sensor the sensor
	 * @param accuracy the accuracy
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// Activity Management

	/**
	 * On back pressed.
	 *
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Set before super so that the onPause it triggers sees the flag.
		backPressed = true;
		super.onBackPressed();
	}

	/**
	 * Runs PeriodicUpdateRunnable every 100 ms from onCreate until onDestroy shuts it down.
	 */
	private ScheduledExecutorService scheduler;

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState the saved instance state
	 * @see com.peltadex.android.horizoncalllibrary.layout.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.call);
		activityRef = new WeakReference(this);
		// Static flags outlive an instance, so a new screen resets the camera state left by the
		// previous one.
		videoCallActive = false;
		quickPicActive = true;
		previewStopped = false;
		// Registers the preview surface callback, then releaseCamera leaves previewStopped true
		// and the frame queue empty until a later startPreview.
		startPreview(cameraFacing, previewCallback);
		releaseCamera();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new PeriodicUpdateRunnable(this), 100, 100, TimeUnit.MILLISECONDS);

		audioManager = ((AudioManager) Session.getContext()
						.getSystemService(Context.AUDIO_SERVICE));
		
		// Legacy devices use MODE_IN_CALL. Honeycomb and later use MODE_IN_COMMUNICATION. Other
		// devices keep their current mode.
		if(ApiSupport.isLegacyDevice()) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
		
		audioManager.setMicrophoneMute(false);
		CallActivity.showKeypadAnim = AnimationUtils
						.loadAnimation(this, AnimRes.show_keypad_button);
		CallActivity.hideKeypadAnim = AnimationUtils
						.loadAnimation(this, AnimRes.hide_keypad_button);
		// Both fades last one second after a half-second delay. They are the static animations
		// used by setSecureCallVisible.
		fadeInAnim.setDuration(1000);
		fadeInAnim.setStartOffset(500);
		fadeInAnim.setAnimationListener(new FadeInListener(this));
		fadeOutAnim.setDuration(1000);
		fadeOutAnim.setStartOffset(500);
		fadeOutAnim.setAnimationListener(new FadeOutListener(this));
		Button btn1 = (Button) findViewById(ViewIds.button1);
		Button btn2 = (Button) findViewById(ViewIds.button2);
		Button btn3 = (Button) findViewById(ViewIds.button3);
		Button btn4 = (Button) findViewById(ViewIds.button4);
		Button btn5 = (Button) findViewById(ViewIds.button5);
		Button btn6 = (Button) findViewById(ViewIds.button6);
		Button btn7 = (Button) findViewById(ViewIds.button7);
		Button btn8 = (Button) findViewById(ViewIds.button8);
		Button btn9 = (Button) findViewById(ViewIds.button9);
		Button btnStar = (Button) findViewById(ViewIds.buttonAsterisk);
		Button btn0 = (Button) findViewById(ViewIds.button0);
		Button btnHash = (Button) findViewById(ViewIds.buttonHash);
		Button btnClose = (Button) findViewById(ViewIds.buttonCloseDialpad);
		Button btnErase = (Button) findViewById(ViewIds.buttonErase);
		Button btnEnd = (Button) findViewById(ViewIds.buttonExitCall);
		// Each keypad key gets its own listener holding this activity. Star and zero also get
		// long-press listeners.
		btn1.setOnClickListener(new Digit1ClickListener(this));
		btn2.setOnClickListener(new Digit2ClickListener(this));
		btn3.setOnClickListener(new Digit3ClickListener(this));
		btn4.setOnClickListener(new Digit4ClickListener(this));
		btn5.setOnClickListener(new Digit5ClickListener(this));
		btn6.setOnClickListener(new Digit6ClickListener(this));
		btn7.setOnClickListener(new Digit7ClickListener(this));
		btn8.setOnClickListener(new Digit8ClickListener(this));
		btn9.setOnClickListener(new Digit9ClickListener(this));
		btnStar.setOnClickListener(new AsteriskClickListener(this));
		btnStar.setOnLongClickListener(new AsteriskLongClickListener(this));
		btn0.setOnClickListener(new Digit0ClickListener(this));
		btnHash.setOnClickListener(new HashClickListener(this));
		btnClose.setOnClickListener(new CloseDialpadClickListener(this));
		btnEnd.setOnClickListener(new ExitCallClickListener(this));
		btnErase.setOnClickListener(new EraseClickListener(this));

		btn0.setOnLongClickListener(new Digit0LongClickListener(this));
		if (getResources().getBoolean(PreferenceResources.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		numberView = (TextView) findViewById(ViewIds.numberTextView);
		contactImage = (ImageView) findViewById(ViewIds.imageViewContact);
		contactBackgroundImage = (ImageView) findViewById(ViewIds.imageViewContactBackground);
		secureCallIcon = (ImageView) findViewById(ViewIds.imageViewSecureCall);
		contactImage.setTag("R" + (new Random(System.currentTimeMillis())));
		contactBackgroundImage.setTag("B" + (new Random(System.currentTimeMillis())));
		durationView = (TextView) findViewById(ViewIds.textViewDurationValue);
		chargesView = (TextView) findViewById(ViewIds.textViewCharges);
		chargeTypeView = (TextView) findViewById(ViewIds.textViewChargeType);
		unitsLabel = (TextView) findViewById(ViewIds.textViewUnitsLabel);
		unitsView = (TextView) findViewById(ViewIds.textViewUnits);
		statusView = (TextView) findViewById(ViewIds.textViewStatus);
		dialpadNumberView = (TextView) findViewById(ViewIds.textViewDialpadNumber);
		secureCallView = (TextView) findViewById(ViewIds.textViewSecureCall);
		offnetPromptLayout = (RelativeLayout) findViewById(ViewIds.relativeLayoutOffnetPrompt);
		offnetRejectButton = (Button) findViewById(ViewIds.buttonOffnetReject);
		offnetAcceptButton = (Button) findViewById(ViewIds.buttonOffnetAccept);
		keypadLayout = ((LinearLayout) findViewById(ViewIds.linearLayoutKeypad));
		keypadLayout.setOnClickListener(new KeypadClickListener(this));
		layoutManager = (FrameLayout) findViewById(ViewIds.layoutManager);
		loudspeakerButton = ((Button) findViewById(ViewIds.buttonLoudspeaker));
		showDialpadButton = ((Button) findViewById(ViewIds.buttonShowDialpad));
		muteButton = ((Button) findViewById(ViewIds.buttonMute));
		recordButton = ((Button) findViewById(ViewIds.buttonRecord));
		// These are static fields assigned through this, so they are shared with the static
		// methods like the other views.
		this.conferenceButton = ((Button) findViewById(ViewIds.buttonClientJoinConference));
		this.videoCallButton = ((Button) findViewById(ViewIds.buttonVideoCall));
		this.quickPicButton = ((Button) findViewById(ViewIds.buttonInCallQuickPic));
		this.quickPicButton.setBackgroundResource(DrawableIds.in_call_aperture);
		previewImage = ((ImageView) findViewById(ViewIds.imageViewPreview));
		// The camera buttons and preview start hidden.
		videoCallButton.setVisibility(View.GONE);
		quickPicButton.setVisibility(View.GONE);
		previewImage.setVisibility(View.GONE);
		qualityPanel = (LinearLayout) findViewById(ViewIds.linearLayoutQuality);
		loudspeakerPanel = (LinearLayout) findViewById(ViewIds.linearLayoutLoudspeaker);
		mutePanel = (LinearLayout) findViewById(ViewIds.linearLayoutMute);
		recordPanel = (LinearLayout) findViewById(ViewIds.linearLayoutRecord);
		showDialpadPanel = (LinearLayout) findViewById(ViewIds.linearLayoutShowDialpad);
		joinConferencePanel = (LinearLayout) findViewById(ViewIds.linearLayoutJoinConference);

		// The record and join-conference panels are shown only when their settings allow it, and
		// each is skipped if the layout lacks it.
		if (recordPanel != null) {
			if (SettingsStore.getBoolean(Setting.RecordingEnabled) == true) {
					recordPanel.setVisibility(View.VISIBLE);
			} else {
					recordPanel.setVisibility(View.GONE);
			}
		}
		if (joinConferencePanel != null) {
			if (SettingsStore.getBoolean(Setting.AllowClientJoinConference)) {
					joinConferencePanel.setVisibility(View.VISIBLE);
			} else {
					joinConferencePanel.setVisibility(View.GONE);
			}
			conferenceButton
							.setOnClickListener(new ConferenceClickListener(this));
		}
		offnetPromptLayout.setOnClickListener(new OffnetPromptClickListener(
						this));
		offnetRejectButton.setOnClickListener(new OffnetRejectClickListener(
						this));
		// The accept button of the off-net prompt uses the hang-up listener.
		offnetAcceptButton.setOnClickListener(new HangUpClickListener(this));
		qualityButton = ((Button) findViewById(ViewIds.buttonSetQuality));
		// Texts are cached in static fields so the static status and charge methods can use them
		// without a Context.
		callingText = getResources().getString(StringResourceIds.Text_Calling);
		unitsCallText = getResources().getString(StringResourceIds.Text_Units_Call);
		dataText = getResources().getString(StringResourceIds.Text_DATA);
		bundleText = getResources().getString(StringResourceIds.Text_InCall_Bundle);
		minutesText = getResources().getString(StringResourceIds.Text_InCall_Minutes);
		chargesText = getResources().getString(StringResourceIds.Text_CHARGES);
		freeText = getResources().getString(StringResourceIds.Text_FREE);
		onNetText = getResources().getString(StringResourceIds.Text_ON_NET);
		offNetText = getResources().getString(StringResourceIds.Text_OFF_NET);
		onHoldText = getString(StringResourceIds.Text_On_Hold);
		callEndedText = getString(StringResourceIds.Text_Call_Ended);
		secureCallText = getString(StringResourceIds.Text_Secure_Call);
		conferenceText = getString(StringResourceIds.Text_Conference);
		secureCallColor = getResources().getColor(
						ColourResources.SecureCall);
		busyText = getResources().getString(StringResourceIds.Error_Busy);
		outOfCreditText = getResources().getString(StringResourceIds.Error_Out_Of_Credit);
		audioErrorText = getResources().getString(StringResourceIds.Error_Audio_Error);
		qualityButton.setOnClickListener(new ChangeQualityClickListener(this));
		showDialpadButton.setOnClickListener(new ButtonClickListener(this));
		increasePacketLossPanel = (LinearLayout) findViewById(ViewIds.linearLayoutIncreasePacketLoss);
		decreasePacketLossPanel = (LinearLayout) findViewById(ViewIds.linearLayoutDecreasePacketLoss);
		packetLossPanel = (LinearLayout) findViewById(ViewIds.linearLayoutPacketLoss);
		packetLossView = (TextView) findViewById(ViewIds.packetLoss);
		// The packet-loss controls are shown only when dropping every Nth packet is enabled. The
		// stored N is loaded either way.
		if (IpCallTask.dropNthPacketsEnabled) {
			increasePacketLossPanel.setVisibility(View.VISIBLE);
			decreasePacketLossPanel.setVisibility(View.VISIBLE);
			packetLossPanel.setVisibility(View.VISIBLE);
		}
		packetLoss = SettingsStore.getInt(Setting.DropNPacket);
	}

	/**
	 * On destroy.
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Outside advert mode the timer is stopped and the audio mode is returned to normal. In
		// advert mode both are left running.
		stopTone();
		if (Session.isAdvertMode() == false) {
			if (callTimer != null) {
				callTimer.stop();
			}
			if (audioManager != null) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		}
		videoStartAllowed = true;
		// Stops the periodic updates and frees the camera before the activity goes away.
		scheduler.shutdown();
		releaseCamera();
		// EndCallRunnable runs ten seconds after destruction on its own executor, so it is not
		// tied to the activity's lifetime.
		Executors
			.newSingleThreadScheduledExecutor()
			.schedule(new EndCallRunnable(this), 10,
				TimeUnit.SECONDS);
		
		super.onDestroy();
	}
	
	/**
	 * On key down.
	 *
	 * @param keyCode the key code
	 * @param event the event
	 * @return true, if successful
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Play/pause, call and headset-hook keys end the call and are consumed. Other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
						|| keyCode == KeyEvent.KEYCODE_CALL
						|| keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
			EndCall();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On key long press.
	 *
	 * @param keyCode the key code
	 * @param event the event
	 * @return true, if successful
	 * @see android.app.Activity#onKeyLongPress(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long play/pause press ends the call, and the event is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			EndCall();
		}
		return super.onKeyLongPress(keyCode, event);
	}

	/**
	 * On pause.
	 *
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Stops the busy tone, stops listening to the proximity sensor and releases the sound
		// pool. onResume creates a new pool and reloads every sound.
		stopTone();
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		if (soundPool != null) {
			soundPool.unload(busyStreamId);
			soundPool.release();
		}
		// Finishing other than by back press closes the call session and re-enables notifications.
		// A back press leaves advert mode on, so the ongoing-call notification below is shown.
		if (isFinishing() && backPressed == false) {
			Session.setNotificationsEnabled(true);
			Session.setAdvertMode(false);
		}
		if (Session.isAdvertMode()) {
			NotificationHelper.showOngoingCall(Session.getContext(), CallRouter.routingState.getPhoneNumber());
		}
		super.onPause();
	}

	/**
	 * On restore instance state.
	 *
	 * @param savedInstanceState the saved instance state
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * On resume.
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();
			// SoundPool.load works asynchronously, so these sounds may not be playable straight
			// away, which is why playPreRingtone and playCameraShutter handle a zero result.
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			busyToneId = soundPool.load(this, RawResources.busy, soundLoadPriority);
			dtmf0SoundId = soundPool.load(this, RawResources.dtmf_0, soundLoadPriority);
			dtmf1SoundId = soundPool.load(this, RawResources.dtmf_1, soundLoadPriority);
			dtmf2SoundId = soundPool.load(this, RawResources.dtmf_2, soundLoadPriority);
			dtmf3SoundId = soundPool.load(this, RawResources.dtmf_3, soundLoadPriority);
			dtmf4SoundId = soundPool.load(this, RawResources.dtmf_4, soundLoadPriority);
			dtmf5SoundId = soundPool.load(this, RawResources.dtmf_5, soundLoadPriority);
			dtmf6SoundId = soundPool.load(this, RawResources.dtmf_6, soundLoadPriority);
			dtmf7SoundId = soundPool.load(this, RawResources.dtmf_7, soundLoadPriority);
			dtmf8SoundId = soundPool.load(this, RawResources.dtmf_8, soundLoadPriority);
			dtmf9SoundId = soundPool.load(this, RawResources.dtmf_9, soundLoadPriority);
			dtmf10SoundId = soundPool.load(this, RawResources.dtmf_10, soundLoadPriority);
			dtmf11SoundId = soundPool.load(this, RawResources.dtmf_11, soundLoadPriority);
			voiceQualitySoundId = soundPool.load(this, RawResources.voice_quality, soundLoadPriority);
			toggleSoundId = soundPool.load(this, RawResources.toggle, soundLoadPriority);
			numberDeleteSoundId = soundPool.load(this, RawResources.number_delete, soundLoadPriority);
			preRingtoneId = soundPool.load(this, RawResources.pre_ringtone, soundLoadPriority);
			cameraShutterId = soundPool.load(this, RawResources.camera_shutter, soundLoadPriority);
			// Lets the call screen show over the lock screen, wake the display and keep it on.
			getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
											| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
											| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
											| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Bundle bundle = this.getIntent().getExtras();
			// Check call details from intent
			if (bundle != null) {
				// The number extra is removed once applied, so a later resume with the same intent
				// does not apply it again.
				if (this.getIntent().hasExtra("PhoneNumber")) {
					String number = bundle.getString("PhoneNumber");
					CallRouter.routingState.setDialledNumber(number);
					CallRouter.routingState.setDisplayNumber(number);
					this.getIntent().removeExtra("PhoneNumber");
				}
				if(this.getIntent().hasExtra("CreateCall")) {
					Session.logDebug(logTag, "Defunct extra was sent.");
					createCall = bundle.getBoolean("CreateCall");
				}
				if(this.getIntent().hasExtra("AllowTransmutation")) {
					allowTransmutation = bundle.getBoolean("AllowTransmutation");
				} else {
					allowTransmutation = true;
				}
				// Advert credit is set only when both advert extras are present. Without them
				// allowTransmutation ends as true, whatever the AllowTransmutation extra held.
				if(this.getIntent().hasExtra("AdvertId") && this.getIntent().hasExtra("AdvertMessageId")) {
					CallRouter.routingState.setCredit(bundle.getInt("AdvertMessageId"), bundle.getLong("AdvertId"));
				} else {
					allowTransmutation = true;
				}
			}
			// The default avatar is computed once, from the contact name of the first call's
			// number, and reused after that.
			if (CallActivity.defaultContactBitmap == null) {
				defaultContactBitmap = Session.getAvatarForNumber(Session.getContactName(CallRouter.routingState.getPhoneNumber(), false));
			}
			if (Session.isAdvertMode()) {
				CallActivity.updateChargeDisplay();
			}
			backPressed = false;
			NotificationHelper.cancelOngoingNotification(this);
			// Make call if required
			boolean started = !Session.isAdvertMode() && Session.isNotificationsEnabled();
			if(started) {
				Session.setNotificationsEnabled(false);
				Session.setAdvertMode(true);
				if(CallActivity.createCall==true) {
					CallDetails.setLastDialled(CallRouter.routingState.getPhoneNumber());
					// With no network, startCallSession returns true and the rest of the setup is
					// skipped.
					if(startCallSession(CallActivity.allowTransmutation, true) == true) {
						return;
					}
				} else {
					try {
						// An IOException from accepting the call is shown as a network error and
						// logged, and setup continues.
						acceptIncomingCall();
					} catch (IOException e) {
						MainActivity.showInformation("Network Error");
						Session.logError(logTag,
								"Exception thrown when accepting a call", e);
					}
				}
			}
			// The proximity sensor drives onSensorChanged.
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			if (sensorManager != null) {
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
						SensorManager.SENSOR_DELAY_UI);
			}
			stopTone();
			initAudio();
			loadContact(CallRouter.routingState.getPhoneNumber());
			// Quality cannot be changed on incoming calls.
			if(!CallActivity.createCall) {
				qualityButton.setEnabled(false);
			}
			if (IpCallTask.shouldSkipTone(createCall)) {
				unitsLabel.setText(dataText);
			} else {
				if (CallActivity.isRoutingAdvert() && Session.isAdvertMode()) {
					unitsLabel.setText(minutesText);
				} else {
					unitsLabel.setText(unitsCallText.toUpperCase(Locale.getDefault()));
				}
			}
			if (callManager != null) {
				callManager.refreshBilling();
			}
			chargesView.setText(chargesText);
			// Reattaches this screen to a call already in progress when the screen is reopened: no
			// new call was started, and the session is in advert mode with notifications off.
			if (!started && !Session.vibrateEnabled && !Session.isNotificationsEnabled() && Session.isAdvertMode() && callManager != null) {
				callManager.setCallActivity(this);
				callManager.resumeCall();
				setQualityIcon(callManager.getQuality());
			}
		} catch (Exception e) {
			Session.logError(logTag, "Exception resuming CallActivity", e);
		}
	}

	/**
	 * On save instance state.
	 *
	 * @param outState the out state
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * On sensor changed.
	 *
	 * @param event the event
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		// Without a proximity sensor, or outside advert mode, the screen is always kept on.
		if (ApiSupport.hasNoProximitySensor()) {
			setFullscreen(true);
		} else {
			if (Session.isAdvertMode() == false) {
				setFullscreen(true);
			} else {
				float distance = event.values[0];
				Session.logDebug(logTag, "Sensor Value: " + distance);
				// A reading of 0.0 is taken as the phone being near, which blanks the screen and
				// releases the camera.
				if (distance == 0.0) {
					setFullscreen(false);
					releaseCamera();
					Session.logDebug(logTag, "Value was 0.0 - turning off screen...");
				} else {
					setFullscreen(true);
					// When the phone moves away, the preview restarts only if quick-pic is in use
					// or video is active.
					if (quickPicActive != true || videoCallActive == true) {
						startPreview(cameraFacing, previewCallback);
					}
					Session.logDebug(logTag, "Value greater than 0.0 - turning on screen!");
				}
			}
		}
	}

	/**
	 * On stop.
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		// Call tones are stopped only when a call task exists.
		if (callManager != null) {
			IpCallTask.stopTones();
		}
		super.onStop();
	}

	/**
	 * Accept incoming call.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected void acceptIncomingCall() throws IOException {
		// Builds the call task from the routing state's UDP address, port and quality, and shows
		// that quality on the icon first.
		setQualityIcon(CallRouter.routingState.quality);
		callManager = new IpCallTask(this, CallRouter.routingState.getUdpIp(), CallRouter.routingState.getUdpPort(), CallRouter.routingState.quality);
		// Both halves of the BoolPair carry allowTransmutation from the intent.
		callManager.setStatusListener(new BoolPair(allowTransmutation, allowTransmutation));
		callManager.executeTask(new Void[0]);
	}

	/**
	 * Show keypad.
	 */
	public void showKeypad() {
		keypadLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Static handlers, so the static methods can post view updates from any thread.
	 * quickPicHandler belongs to the instance.
	 */
	public static final Handler callEndedHandler = new CallEndedHandler();
	public static final Handler videoStartHandler = new VideoStartHandler();
	public static final Handler resetHandler = new ResetViewHandler();
	public static final Handler previewHandler = new CameraFrameHandler();
	public final Handler quickPicHandler = new ResetAvatarHandler(this);

	/**
	 * Sample ids filled by onResume for the current pool. They are meaningless after onPause
	 * releases it.
	 */
	protected int dtmf0SoundId;
	protected int dtmf1SoundId;
	protected int dtmf2SoundId;
	protected int dtmf3SoundId;
	protected int dtmf4SoundId;
	protected int dtmf5SoundId;
	protected int dtmf6SoundId;
	protected int dtmf7SoundId;
	protected int dtmf8SoundId;
	protected int dtmf9SoundId;
	protected int dtmf10SoundId;
	protected int dtmf11SoundId;
	protected int voiceQualitySoundId;
	/**
	 * Priority passed to every SoundPool.load call.
	 */
	protected static int soundLoadPriority = 1;
	protected static int busyToneId;
	protected static int busyStreamId;
	protected int toggleSoundId;
	protected int numberDeleteSoundId;
	// Anim values
	protected static final Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
	/**
	 * Shared static animations, configured with duration, offset and listeners in each onCreate.
	 */
	protected static final Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);

	/**
	 * Frame buffer that releaseCamera empties, so no stale frames remain after a camera stop.
	 */
	private final ConcurrentLinkedQueue frameQueue = new ConcurrentLinkedQueue();
	private volatile boolean running = true;

	/**
	 * Targets of the status, charge and hold messages posted by showCallEnded, showError,
	 * updateBalance, refreshStatus and startTimer.
	 */
	public static final Handler chargesHandler = new LabelTextHandler();
	public static final Handler statusHandler = new HeaderTextHandler();
	public static final Handler muteHandler = new ResetHandler();
	public static final Handler clearHandler = new ClearTextHandler();
	public static final Handler nameHandler = new TimerTextHandler();
	public static final Handler hideUnitsHandler = new ShowLabelHandler();
	public static final Handler onHoldHandler = new RecordingStateHandler();
	
	/**
	 * Receives camera preview frames for this instance and is passed to startPreview on each
	 * restart.
	 */
	final Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);
}
