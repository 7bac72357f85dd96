/*
 * Dispatches incoming push broadcasts by their body_loc_key: NPC starts ringing on a separate
 * thread, NPM shows a message notification and refreshes the main screen, and NPCC opens the
 * conference ringing screen. For ringing, handleRingingRequest refuses the call as busy when a
 * session is connected, advert mode is on or the phone is not idle, and otherwise copies the
 * routing data into CallRouter.routingState. Only after that does handleRingingPush start ringing
 * and show the ringing screen. Payload fields are read from the bundle under the numeric keys in
 * PushField. The shared CallRouter.routingState and Session statics carry the call setup into the
 * activities started here.
 */
package com.peltadex.android.horizoncalllibrary.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.android.gms.gcm.GcmReceiver;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.sending.AttachmentSendTask;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.DirectMessage;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceRingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.RingingActivity;
import com.peltadex.android.horizoncalllibrary.notification.NotificationHelper;
import com.peltadex.android.horizoncalllibrary.protocol.ServerRouting;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.DeviceInfo;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.GregorianCalendar;

/*
 * This contains methods to handle the different GCM messages that come in.  It parses the payload members, generates a new thread if needed, and then passes the data to that handler to do the actual logic.
 * The most important method is the OnReceive method, which is the entry point.
 */
public class MyGCMReceiver extends GcmReceiver {

    /**
     * Built from the superclass, so log lines are tagged with GcmReceiver's name rather than this
     * class's.
     */
    private static final String TAG = GcmReceiver.class.getName();


    /**
     * Sends the user's chosen progress media file to the caller as a ProgressMedia message, only
     * when a file is chosen and it ends in .mp3 or .spx; otherwise nothing is sent.
     */
    private void notifyProgressMedia(ServerRouting serverRouting) {
        String selectedFile = SettingsStore.getString(Setting.ChosenCustomProgressMedia);

        if (StringUtils.isNotEmpty(selectedFile) && (selectedFile.endsWith(".mp3") || selectedFile.endsWith(".spx"))) {
            Calendar submissionDate = GregorianCalendar.getInstance();
            String  messageDateString = DateFormatter.format(submissionDate);

            // The recipient is the routing user id with a + prefix, e.g. user id 4412 becomes
            // "+4412", the same key used for the private-conversation lookup below.
            ChatThread progressMessage = new DirectMessage("+" + String.valueOf(serverRouting.getUserId()), 1, "", MessageType.ProgressMedia.getCode(), messageDateString, 5, true, selectedFile, "", TimeProvider.now(), 0L, false, null, 0);
            boolean secure = Session.isConversationPrivate("+" + String.valueOf(serverRouting.getUserId()));
            // Whether the conversation with the caller is marked private is passed on as the
            // secure flag.
            new AttachmentSendTask(MainActivity.getInstance(), 0L, progressMessage, progressMessage.getMessageId(), secure, 0).execute();
        }
    }

    /**
     * Shows a notification unless notifications are off for the sender or the messages screen is
     * visible and already showing that sender's conversation.
     */
    private void showMessageNotification(final String notification_title, final String notification_body, String senderUserExt, final String msg_id) {
        long msgId;
        try {
            // A missing or non-numeric id falls back to 0 instead of stopping the notification.
            msgId = Long.parseLong(msg_id);
        } catch (NumberFormatException e) {
            msgId = 0;
        }
        final String number = String.valueOf((Session.getNumberFromMessageId(msgId)));

        // The number stored for the message id replaces the pushed sender when it is a valid
        // number.
        senderUserExt = PhoneNumbers.isValidNumber(number) ? number : senderUserExt;
        String prefixedUserExt = "00" + senderUserExt;

        // Numbers starting with 999 keep their own form for the settings key and comparison; e.g.
        // "999123" gives "00999123" and the key NotificationsEnabled00999123, while "4412" gives
        // the key NotificationsEnabled004412 and is compared after normalizing.
        String temUserext = prefixedUserExt.startsWith("00999") || prefixedUserExt.startsWith("999") ? prefixedUserExt : "";
        boolean notificationsEnabled = SettingsStore.getBooleanByKey("NotificationsEnabled" + (StringUtils.isEmpty(temUserext) ? prefixedUserExt : temUserext));

        boolean appVisible = !MessagesActivity.paused;
        boolean userExtChanged;
        // A blank open conversation becomes "0" so the parse below has a number for the
        // no-conversation case.
        String mUserext = StringUtils.isBlank(MessagesActivity.getUserext()) ? "0" : MessagesActivity.getUserext();
        long mPendingUserext = Long.parseLong(mUserext);

        if (StringUtils.isNotEmpty(temUserext)) {
            // Leading zeros vanish when parsed, so "00999123" equals an open conversation "999123"
            // and counts as unchanged.
            long someLong = Long.parseLong(temUserext);
            userExtChanged = someLong != mPendingUserext;
        } else
            userExtChanged = !Session.normalizePhoneNumber(prefixedUserExt).equals(mUserext);

        // Notify only when enabled and either the messages screen is paused or it shows a
        // different conversation.
        if (notificationsEnabled && (!appVisible || userExtChanged))
            NotificationHelper.showMessageNotification(Session.getContext(), senderUserExt, notification_body, msg_id);

    }

    /**
     * Returns a ResponseStatus code: Busy when connected, in advert mode or the phone is not idle;
     * OK after copying the routing data into CallRouter.routingState; Error when any step throws.
     */
    protected int handleRingingRequest(byte instruction, String fqdn, long conversationId, long dnis, short tcpPort) {
        try {
            int status = ResponseStatus.OK.getCode();
            ServerRouting serverRouting = new ServerRouting(instruction, fqdn, conversationId, dnis, tcpPort);
            serverRouting.getGenericDataSize();
            serverRouting.getRoutingType();
            // Set from the routing user id even when the call is refused; on success
            // handleRingingPush replaces it with the caller's ext.
            CallRouter.routingState.setDisplayNumber(String.valueOf(serverRouting.getUserId()));
            TelephonyManager tm = (TelephonyManager) Session.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (Session.isConnected() || Session.isAdvertMode() || tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                status = ResponseStatus.Busy.getCode();
            } else {
                Session.ratioX = 0.0f;
                Session.ratioY = 0.0f;
                Session.fadeAlpha = 0.0f;

                // getHostAddress gives the textual address stored as the UDP address.
                InetAddress ip = serverRouting.getIpAddress();
                CallRouter.routingState.setUdpIp(ip.getHostAddress());
                CallRouter.routingState.setTcpPort(serverRouting.getTcpPort());
                CallRouter.routingState.sessionId = serverRouting.getConversationId();
                CallRouter.routingState.setHost(serverRouting.getTerminalId());
                CallRouter.routingState.numberDialled = serverRouting.getNumberDialled();
                CallRouter.routingState.extraInfo = serverRouting.getTerminalId();
                // Progress media is sent only when Session.invalidRowId is not -1.
                if (Session.invalidRowId == -1) {
                    Session.logDebug(TAG, "(5) DONT SEND PROGRESS");

                } else {
                    Session.logDebug(TAG, "(5) SEND PROGRESS");
                    notifyProgressMedia(serverRouting);
                }

            }
            return status;
        } catch (Exception ex) {
            // The exception is logged, not rethrown, so the caller receives Error.
            Session.logError(TAG, "ServerRouting", ex);
            return ResponseStatus.Error.getCode();
        }
    }

    protected void refreshMainActivity() {
        MainActivity.refresh();
    }

    /**
     * Marks device activity, shows the message notification if it applies, then refreshes the main
     * screen.
     */
    protected void handleMessagePush(Bundle b) {
        String notification_body = b.getString("gcm.notification.body");
        String notification_title = b.getString("gcm.notification.title");
        String notification_icon = b.getString("gcm.notification.icon");
        String notification_sound = b.getString("gcm.notification.sound");
        String notification_badge = b.getString("gcm.notification.badge");
        String notification_loc_key = b.getString("gcm.notification.body_loc_key");
        String notification_loc_args = b.getString("gcm.notification.body_loc_args");
        String notification_title_loc_key = b.getString("gcm.notification.title_loc_key");
        String notification_title_loc_args = b.getString("gcm.notification.title_loc_args");

        String senderUserExt = b.getString(PushField.senderUserExt.getValue());
        String msgIdStr = b.getString(PushField.messageId.getValue());
        long messageId = 0;
        // A present but non-numeric message id throws here, before any notification is shown.
        if (msgIdStr != null) {
            messageId = Long.valueOf(msgIdStr);
        }

        DeviceInfo.markActivity();

        // The raw id string is passed on; showMessageNotification parses it again with a 0
        // fallback.
        showMessageNotification(notification_title, notification_body, senderUserExt, msgIdStr);

        refreshMainActivity();
    }

    /**
     * Drops the invite when a call is connected, advert mode is on or the phone is not idle;
     * otherwise opens the conference ringing screen with the normalized conference and inviter
     * numbers.
     */
    protected void handleConferencePush(Bundle b) {
        final TelephonyManager tm = (TelephonyManager) Session.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (Session.isConnected() || Session.isAdvertMode() || tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        String notification_body = b.getString("gcm.notification.body");
        String notification_title = b.getString("gcm.notification.title");
        String notification_icon = b.getString("gcm.notification.icon");
        String notification_sound = b.getString("gcm.notification.sound");
        String notification_badge = b.getString("gcm.notification.badge");
        String notification_loc_key = b.getString("gcm.notification.body_loc_key");
        String notification_loc_args = b.getString("gcm.notification.body_loc_args");
        String notification_title_loc_key = b.getString("gcm.notification.title_loc_key");
        String notification_title_loc_args = b.getString("gcm.notification.title_loc_args");
        // instruction, conversationId and numberDialled must be present numeric strings, or
        // valueOf throws out of onReceive, since nothing here catches it.
        Byte instruction = Byte.valueOf(b.getString(PushField.instruction.getValue()));
        long conversationId = Long.valueOf(b.getString(PushField.conversationId.getValue()));
        String dataCoefRealTimeStr = b.getString(PushField.dataCoefRealTime.getValue());

        long numberDialled = Long.valueOf(b.getString(PushField.numberDialled.getValue()));
        String callerUserExt = b.getString(PushField.callerUserExt.getValue());

        DeviceInfo.markActivity();

        String conferenceNumber = b.getString(PushField.conferenceNumber.getValue());

        Session.logDebug(TAG, "ClientJoinConference push notification received: instruction: "
                        + instruction + ", callerUserExt:" + callerUserExt
                        + ", conversationId:" + conversationId
                        + ", dataCoefRealTime:" + dataCoefRealTimeStr
                        + ", conferenceNumber:" + conferenceNumber
                        + ", numberDialled:" + numberDialled
        );

        Context context = Session.getContext();
        String destination = CallRouter.routingState.normalizeNumber(conferenceNumber);
        String inviterNumber = CallRouter.routingState.normalizeNumber(callerUserExt);

        // DeviceInfo keeps the raw conference number while the screen receives the normalized one.
        DeviceInfo.setConferenceNumber(conferenceNumber);

        Intent intent = new Intent(context, ConferenceRingingActivity.class);
        intent.putExtra("ExtraConferenceNumber", destination);
        intent.putExtra("ExtraInviterNumber", inviterNumber);
        // NEW_TASK is needed because the activity is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs on RingingPushThread. Maps handleRingingRequest's code back to Busy or Error, and on OK
     * asks the server connection to start ringing; only an OK ringing result opens
     * RingingActivity. The returned status is not used by the thread.
     */
    protected ResponseStatus handleRingingPush(Bundle b) {
        String notification_body = b.getString("gcm.notification.body");
        String notification_title = b.getString("gcm.notification.title");
        String notification_icon = b.getString("gcm.notification.icon");
        String notification_sound = b.getString("gcm.notification.sound");
        String notification_badge = b.getString("gcm.notification.badge");
        String notification_loc_key = b.getString("gcm.notification.body_loc_key");
        String notification_loc_args = b.getString("gcm.notification.body_loc_args");
        String notification_title_loc_key = b.getString("gcm.notification.title_loc_key");
        String notification_title_loc_args = b.getString("gcm.notification.title_loc_args");
        Byte instruction = Byte.valueOf(b.getString(PushField.instruction.getValue()));
        String ipAddress = b.getString(PushField.fqdn.getValue());
        long conversationId = Long.valueOf(b.getString(PushField.conversationId.getValue()));
        long numberDialled = Long.valueOf(b.getString(PushField.numberDialled.getValue()));
        // Parsed as a short, so a port above 32767 throws NumberFormatException.
        short tcpPort = Short.valueOf(b.getString(PushField.tcpPort.getValue()));

        String callerUserExt = b.getString(PushField.callerUserExt.getValue());

        int requestStatus = handleRingingRequest(instruction, ipAddress, conversationId, numberDialled, tcpPort);
        if (requestStatus == ResponseStatus.Busy.getCode()) {
            return ResponseStatus.Busy;
        }
        if (requestStatus != ResponseStatus.OK.getCode()) {
            return ResponseStatus.Error;
        }

        // Replaces the display number taken from the routing user id with the pushed caller ext
        // before ringing starts.
        CallRouter.routingState.setDisplayNumber(callerUserExt);

        ResponseStatus status = Session.serverConnection.startRinging();
        if (status != ResponseStatus.OK) {
            Session.logDebug(TAG, "(13) Ringing Failed - Error Code: " + status);
        } else {
            Session.logDebug(TAG, "(13) Ringing finished with " + status);

            // The normalized number goes both into the routing state and into the PhoneNumber
            // extra.
            String destination = CallRouter.routingState.normalizeNumber(CallRouter.routingState.getDisplayNumber());
            CallRouter.routingState.setDisplayNumber(destination);
            CallRouter.routingState.isLocalCall = (instruction == (byte) 11 || instruction == (byte) 12);

            Context context = Session.getContext();
            Session.logDebug(TAG, "(14) Showing ringing screen");

            Intent intent = new Intent(context, RingingActivity.class);
            intent.putExtra("PhoneNumber", destination);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return status;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        // The extras are read before the superclass handles the intent.
        super.onReceive(context, intent);

        String notification_body = b.getString("gcm.notification.body");
        String notification_title = b.getString("gcm.notification.title");
        String notification_icon = b.getString("gcm.notification.icon");
        String notification_sound = b.getString("gcm.notification.sound");
        String notification_badge = b.getString("gcm.notification.badge");
        String notification_loc_key = b.getString("gcm.notification.body_loc_key");
        String notification_loc_args = b.getString("gcm.notification.body_loc_args");
        String notification_title_loc_key = b.getString("gcm.notification.title_loc_key");
        String notification_title_loc_args = b.getString("gcm.notification.title_loc_args");

        // Only body_loc_key chooses a handler; a push without it, or with any other value, gets
        // nothing beyond the superclass's handling.
        if (notification_loc_key != null) {
            if (notification_loc_key.equalsIgnoreCase("NPC")) {
                // Ringing goes to its own thread; message and conference pushes run inline on the
                // broadcast thread.
                new RingingPushThread(this, b).start();
            } else if (notification_loc_key.equalsIgnoreCase("NPM")) {
                this.handleMessagePush(b);
            } else if (notification_loc_key.equalsIgnoreCase("NPCC")) {
                this.handleConferencePush(b);
            }
        }
    }
}
