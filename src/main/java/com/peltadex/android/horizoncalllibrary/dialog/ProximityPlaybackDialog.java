/*
 * Shows an advert dialog while a voicemail or message plays back, and uses the proximity sensor to
 * switch the speakerphone and screen layout. The constructor builds the view through the base,
 * makes the dialog cancelable and registers for proximity events. It then binds the banner,
 * message, expiry and units text, and starts playback. The dialog, sensor manager, audio manager,
 * progress views, helper and player are all static, so static helpers such as startCall and
 * playVoicemail act on the most recently constructed instance.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.ApiSupport;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailPlayParams;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProximityPlaybackDialog extends AlertDialogOK implements SensorEventListener {

    final static String TAG = ProximityPlaybackDialog.class.getName();
    /**
     * Set in the constructor and read by CancelSensorListener to unregister on cancel.
     */
    static SensorManager sensorManager;
    protected static TextView playTimeView;
    protected static ProgressBar playbackProgress;
    protected static AudioManager audioManager;
    protected TextView sponsorView;
    protected TextView unitsView;
    protected TextView messageView2;
    protected TextView expirationView;
    protected ImageView bannerView;
    protected LinearLayout screenLayout;
    /**
     * Static copy of the latest instance's dialog, so the static startCall can cancel it.
     */
    protected static AlertDialog dialog2;
    protected static ProximityHelper proximityHelper;
    protected Button cancelButton;
    /**
     * Matches text that starts with +, a digit or #, continues with at least three digits, spaces,
     * parentheses, # or hyphens, and ends in a digit. In "Call +1 (555) 123-4567 now" it matches
     * "+1 (555) 123-4567".
     */
    protected static String phoneNumberPattern = "[\\+\\d#]+[\\d() #-]{3,}[\\d]+";
    /**
     * One player shared by all instances. playVoicemail creates a new one only when this is null
     * or not playing.
     */
    protected static VoicemailPlayer playback = null;
    private static Sensor proximitySensor;

    public ProximityPlaybackDialog(Activity activity, int uid, long cid, int type, boolean autoPlayback, int relayFormat, String title, String message, int duration,
                                   String targetNumber, int cost, int units, String bannerPath, String bannerUrl) {
        super(activity, title, message);
        // Captured after super returns, because createView builds the dialog inside the base
        // constructor.
        dialog2 = this.dialog;
        // Unlike the base, this dialog can be cancelled with back, and cancelling unregisters the
        // sensor listener.
        dialog2.setCancelable(true);
        dialog2.setOnCancelListener(new CancelSensorListener(this, this));

        // Must be set before bindContent, because playVoicemail reads the speakerphone state from
        // it.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Created before bindContent, which passes it to startPlayback.
        proximityHelper = new ProximityHelper(this, uid, cid, type, autoPlayback, relayFormat, targetNumber);

        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        if (sensorManager != null) {
            // Proximity changes arrive in onSensorChanged at UI rate until the cancel listener
            // unregisters this object.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);

        }

        // Runs last because it starts playback, which needs the audio manager and helper set
        // above.
        this.bindContent(uid, cid, type, autoPlayback, relayFormat, title, message, duration, targetNumber, cost, units, bannerPath, bannerUrl);
    }

    /**
     * Passes the ids to CallRouter and opens CallActivity with the number CallRouter then returns.
     * It then cancels the shared dialog if it is showing and finishes the calling activity.
     */
    public static void startCall(Activity activity, int uid, long cid) {
        CallRouter.PhoneNumberUtils.setCredit(uid, cid);

        Intent intent = new Intent(activity, CallActivity.class);
        intent.putExtra("PhoneNumber", CallRouter.PhoneNumberUtils.getPhoneNumber());
        intent.putExtra("AllowTransmutation", CallActivity.allowTransmutation);
        // The create-call request goes through CallActivity's static field, not through the
        // intent.
        CallActivity.createCall = true;
        activity.startActivity(intent);

        // Only the most recently constructed dialog is reachable here, through the static field.
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.cancel();
        }

        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void startPlayback(Activity activity, ProximityHelper proximityHelper) {
        playVoicemail(activity, proximityHelper);
    }

    /**
     * Starts a new VoicemailPlayer only when none is playing. Repeated calls, from bindContent and
     * from cancelDialog, therefore do not start overlapping playback.
     */
    public static void playVoicemail(Activity activity, ProximityHelper proximityHelper) {
        try {
            if (playback == null || !playback.isPlaying()) {
                if (activity != null) {


                    // The current speakerphone state is handed to the player at start; sensor
                    // events change it later through setScreenOn.
                    boolean speakerphoneOn = audioManager.isSpeakerphoneOn();
                    String connection = "";
                    // Playback type 0 uses the standard prefix and type 1 the alternate one. Any
                    // other type leaves the prefix empty, so the target number is passed as is.
                    if (proximityHelper.playbackType == 0)
                        connection = Constants.getPrefix(false);
                    else if (proximityHelper.playbackType == 1)
                        connection = Constants.getAlternatePrefix();

                    playback = new VoicemailPlayer(activity, proximityHelper.callId,
                            proximityHelper.targetId, proximityHelper.playbackType, proximityHelper.saveWhenDone, proximityHelper.maxDuration, connection + proximityHelper.targetNumber, speakerphoneOn);
                    // Starts the player's task with an empty parameter array.
                    playback.executeTask(new VoicemailPlayParams[0]);
                }
            }
        } catch (Exception e) {
            // Failures are logged and shown to the user as a toast instead of propagating to the
            // caller.
            Session.logError(TAG, "PlayVoicemail Exception", e);
            MainActivity.showToastError(activity, StringResources.voicemailPlaybackError);
        }

    }

    /**
     * Does nothing unless a player exists and is playing.
     */
    protected static void stopPlayback() {
        if (playback != null && playback.isPlaying())
            playback.stop();
    }

    @Override
    protected View createView() {
        View view = super.createView();
        if (view != null) {
            sponsorView = (TextView) view.findViewById(ViewIds.textViewSponsor);
            unitsView = (TextView) view.findViewById(ViewIds.textViewUnitsValue);
            // Uses the same view id as the base's message view, so this is the same TextView.
            messageView2 = (TextView) view.findViewById(ViewIds.textViewMessage);
            expirationView = (TextView) view.findViewById(ViewIds.textViewExpirationDate);
            playTimeView = (TextView) view.findViewById(ViewIds.textViewPlayTime);
            bannerView = (ImageView) view.findViewById(ViewIds.imageViewBanner);
            playbackProgress = (ProgressBar) view.findViewById(ViewIds.progressBarPlayback);
            screenLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutScreen);
            // Progress is expressed as a percentage from 0 to 100.
            playbackProgress.setMax(100);
            cancelButton = (Button) view.findViewById(ViewIds.buttonCancel);
            cancelButton.setOnClickListener(new PlaybackCancelListener(this));
            // Back presses stop playback before the dialog handles them.
            dialog.setOnKeyListener(new PlaybackKeyListener(this));
        }

        return view;
    }

    protected void bindContent(int uid, long cid, int type, boolean autoPlayback, int relayFormat, String title, String message, int duration, String targetNumber, int cost,
                               int units, String bannerPath, String bannerUrl) {
        // The title is hidden whatever title was passed.
        titleView.setVisibility(View.GONE);

        // bannerPath must be non-null. If the file does not exist, the banner keeps the layout's
        // image.
        File imgFile = new File(bannerPath);
        if (imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            bannerView.setImageBitmap(bitmap);
        }

        messageView2.setText(message);
        // Only the first space-separated token of bannerUrl is shown as the expiration date, so "x
        // y" shows "x" and an empty string shows nothing.
        String date = bannerUrl.split(" ")[0];
        expirationView.setText(date);
        // OK is hidden, so the dialog is closed through the cancel button, back or cancel.
        okButton.setVisibility(View.GONE);

        // Each match of phoneNumberPattern becomes a PhoneNumberSpan over the same character
        // range, so tapping it calls that number.
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        Pattern numberPattern = Pattern.compile(phoneNumberPattern);
        Matcher m = numberPattern.matcher(message);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            int flags = ssb.getSpanFlags(m);
            String number = message.substring(start, end);
            ssb.setSpan(new PhoneNumberSpan(this, number), start, end, flags);
        }
        // LinkMovementMethod lets the spans receive taps.
        messageView2.setMovementMethod(LinkMovementMethod.getInstance());
        messageView2.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);

        // Cost and units arrive in hundredths and are shown as floats. For example, units 250 and
        // cost 1999 give "2.5/19.99".
        float dCost = cost / 100.0f;
        float dUnits = units / 100.0f;
        String costUnitsString = dUnits + "/" + dCost;

        // Replaces the plain text set earlier with the spanned text.
        messageView2.setText(ssb);
        unitsView.setText(costUnitsString);

        bannerView.setOnClickListener(new AdvertClickListener(this));

        // Started last, once the views and helper are ready. If the weak reference has been
        // cleared, the activity is null and playVoicemail starts nothing.
        ProximityPlaybackDialog.startPlayback((Activity) activityRef.get(), proximityHelper);

    }

    /**
     * Stops the shared player, then cancels the dialog. Cancelling also unregisters the sensor
     * listener and, through dismissal, clears the shown flag.
     */
    public void cancelPlayback() {
        ProximityPlaybackDialog.stopPlayback();
        dialog.cancel();
    }

    /**
     * When on, leaves fullscreen, shows the screen layout and turns the speakerphone on. When off,
     * goes fullscreen, hides the layout and turns the speakerphone off.
     */
    public void setScreenOn(boolean on) {
        if (on) {
            ((Activity) activityRef.get()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ((Activity) activityRef.get()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            screenLayout.setVisibility(View.VISIBLE);
            audioManager.setSpeakerphoneOn(true);
            if (playback != null && playback.isPlaying()) {
            }
        } else {
            ((Activity) activityRef.get()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) activityRef.get()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            screenLayout.setVisibility(View.INVISIBLE);
            audioManager.setSpeakerphoneOn(false);
            if (playback != null && playback.isPlaying()) {
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutResources.abbey_dialog_play_advert;
    }

    @Override
    public boolean cancelDialog() {
        ProximityPlaybackDialog.playVoicemail((Activity) activityRef.get(), proximityHelper);
        return true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int acuraccy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            boolean isLollipop = false;
            if (ApiSupport.isLollipop())
                isLollipop = true;
            if (isLollipop) {
                setScreenOn(true);
            } else {
                boolean playingVoicemail = false;

                playingVoicemail = (playback != null && playback.isPlaying()) ? true : false;

                if (!playingVoicemail) {
                    setScreenOn(true);
                } else {
                    if (event.values[0] == 0) {
                        setScreenOn(false);
                    } else {
                        setScreenOn(true);
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions are logged so they do not escape the sensor callback.
            Session.logError(TAG, "Proximity Sensor Error.", e);
        }
    }
}
