/*
 * Wraps one received text message. Construction normalizes the sender through
 * Session.normalizeNumber, stores the body, and then runs processBody straight away. processBody
 * reads the AlreadyConfigured setting, and only while it is false does it search the body with the
 * SMSReceiver provision pattern and start provisioning with the match.
 */
package com.peltadex.android.horizoncalllibrary;

import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsCodeExtractor {

    protected String normalizedSender;
    protected String messageBody;
    final SMSReceiver smsReceiver;

    public SmsCodeExtractor(SMSReceiver smsReceiver, String sender, String body) {
        this.smsReceiver = smsReceiver;
        this.normalizedSender = Session.normalizeNumber(sender);
        this.messageBody=body;
        processBody();
    }

    // Until the app is configured, passes the provisioning code found in the message body on
    protected void processBody() {
        boolean alreadyConfigured = SettingsStore
                .getBoolean(Setting.AlreadyConfigured);
        if (!alreadyConfigured) {
            // The pattern is compiled again for each message that reaches this branch.
            Matcher m = Pattern
                    .compile(SMSReceiver.provisionUrlPattern())
                    .matcher(messageBody);
            if (m.find()) {
                // find() takes only the first match. String.replace then removes every occurrence
                // of the prefix inside that match, not only a leading one.
                MainActivity.startProvisioning(m.group(0).replace(SMSReceiver.provisionUrlPrefix(), ""));
            }
        }
    }

    public String getSender() {
        return normalizedSender;
    }

    public String getBody() {
        return messageBody;
    }

}
