/*
 * Entry dialog where the user types a decimal credit amount to send to a number. Its cancelDialog
 * parses the text and rejects empty, unparsable or zero input by returning false, which leaves the
 * dialog open. Otherwise it builds a text message describing the transfer, uploads it as a
 * credit-transfer message with the amount in hundredths, and then closes through the parent.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.DirectMessage;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;

import java.text.DecimalFormat;

public class CreditTransferDialog extends EntryDialog {
    protected String number;

    public CreditTransferDialog(Activity activity, String title, String message, String number) {
        super(activity, title, message);
        this.number = number;
    }

    @Override
    protected View createView() {
        View view = super.createView();
        // The field is looked up again after EntryDialog set it, then gets the transfer watcher, a
        // hint and a decimal-number input type.
        valueField = (EditText) view.findViewById(ViewIds.editTextValue);
        valueField.addTextChangedListener(new CreditTransferWatcher(this));
        valueField.setHint(StringResources.creditTransferHint);
        // Both calls allow digits and a decimal point. setRawInputType sets the type without
        // replacing the key listener that setInputType installed.
        valueField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        valueField.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        return view;
    }

    protected void transferCredit(float credit) {
        try {
            final NodeMessage nodeMessage = new NodeMessage();
            // The stored user extension is turned into a string and back into a Long before
            // pickCallerId picks the sender id.
            final String senderId = nodeMessage.pickCallerId(Long
                    .valueOf(String.valueOf(SettingsStore.getLong(Setting.UserExt))));
            // Keeps at most two decimals and drops trailing zeros. For example, 12.5f gives 12.5,
            // 3f gives 3 and 0.5f gives .5, because the integer part has no required digit.
            final DecimalFormat df = new DecimalFormat("##.##");
            final String msg = df.format(credit);
            final ChatThread thread = new DirectMessage(number, 1, String.format(
                    StringResources.creditTransferFormat, senderId, msg), MessageType.Text.getCode(), null, 255,
                    false, number, null, TimeProvider.now(), 0L, false, null, 0);
            final boolean securityEnabled = Session.isConversationPrivate(number);
            final DataUploadTask task = new DataUploadTask((Activity) activityRef.get(), 0L, thread,
                    thread.getMessageId(), securityEnabled, 0);
            // The amount travels in the duration field in hundredths: 12.34 becomes 1234. The int
            // cast truncates rather than rounds.
            task.setDuration((int) (credit * 100));
            task.setMessageType(MessageType.CreditTransfer.getCode());
            task.runUpload();
        } catch (final Exception e) {
            // Any failure while building or starting the upload is only logged. cancelDialog still
            // goes on to close the dialog afterwards.
            Session.logError("AlertDialogEntryCreditTransfer", "Error during credit transfer", e);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutResources.abbey_dialog_entry;
    }

    @Override
    public boolean cancelDialog() {
        float creditAmount;
        try {
            String userInput = valueField.getText().toString();

            // An empty field shows a toast but does not return here. Float.parseFloat("") then
            // throws, so the catch below returns false.
            if (StringUtils.isEmpty(userInput)) {
                Activity activity = (Activity) this.activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, StringResources.creditAmountEmpty, Toast.LENGTH_SHORT).show();
                }
            }

            creditAmount = Float.parseFloat(userInput);

            // Zero, including 0.0, returns false with no transfer, and the dialog stays open.
            if (creditAmount == 0) {
                return false;
            }
        } catch (final NumberFormatException nfe) {
            return false;
        }

        // The upload is started before the parent closes the dialog, and the parent's result is
        // returned.
        transferCredit(creditAmount);
        return super.cancelDialog();
    }
}
