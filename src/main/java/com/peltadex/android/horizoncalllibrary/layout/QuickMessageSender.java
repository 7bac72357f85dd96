/*
 * Sends one quick outgoing message to a single contact, built from the extras of a Bundle. The
 * constructor normalizes the number, reads the contact's chat flags and encryption setting, and
 * copies the text, image, video and voicemail extras into final fields. send() then picks one of
 * them by priority. Each send method builds a DirectMessage, stores it through
 * Session.saveOutgoingMessage to get a row id, and hands that id to a send task that delivers it.
 * The voicemail path first moves or copies the recording into the media directory under a new
 * name.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.DirectMessage;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;
import com.peltadex.android.horizoncalllibrary.support.Constants;
import com.peltadex.android.horizoncalllibrary.sending.AttachmentSendTask;
import com.peltadex.android.horizoncalllibrary.sending.EmailSendTask;
import com.peltadex.android.horizoncalllibrary.sending.SmsSendTask;
import com.peltadex.android.horizoncalllibrary.messaging.DataUploadTask;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailAction;
import com.peltadex.android.horizoncalllibrary.voicemail.VoicemailEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class QuickMessageSender
{
    /**
     * Flags are looked up by the normalized number, while the encryption setting is looked up by
     * the number as passed in.
     */
    public QuickMessageSender(Bundle extras, String contactNumber, Activity activity) {
    	encrypted = false;
    	this.activity = activity;
    	
        this.contactNumber = PhoneNumbers.normalize(contactNumber);
        flags = Session.getChatFlags(this.contactNumber);
        encrypted = Session.isEncryptionEnabled(contactNumber);

        // Each missing or empty extra becomes "" so the send methods can test with isNotEmpty and
        // need no null checks.
        if (StringUtils.isEmpty(extras.getString("messageText"))) {
            messageText = "";
        } else {
            messageText = extras.getString("messageText");
        } 

        if (StringUtils.isEmpty(extras.getString("newImageSaveFileName"))) {
            imageFileName = "";
        } else {
            imageFileName = extras.getString("newImageSaveFileName");
        } 

        if (StringUtils.isEmpty(extras.getString("newVideoSaveFileName"))) {
            videoFileName = "";
        } else {
            videoFileName = extras.getString("newVideoSaveFileName");
        } 
        
        if (StringUtils.isEmpty(extras.getString("voicemailFile"))) {
            voicemailFile = "";
        } else {
            voicemailFile = extras.getString("voicemailFile");
        }
        
        if (StringUtils.isEmpty(extras.getString("ForwardMessage"))) {
        	forwardMessage = false;
        } else {
        	forwardMessage = extras.getBoolean("ForwardMessage");
        }
    }
    
    /**
     * Returns how many parts SmsManager.divideMessage splits the text into, which is the SMS count
     * that sendSms passes to its task.
     */
    protected static int countSmsSegments(String smsMessage) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(smsMessage);
        return ((ArrayList) parts).size();
    }
    
    /**
     * Copies the whole source into destFile, which FileOutputStream creates or truncates. Both
     * channels are closed in finally even if the transfer throws, and any IOException reaches the
     * caller.
     */
    protected static void copyFile(File sourceFile, File destFile) throws IOException {
	    FileChannel srcChannel = null, destChannel = null;
	    try {
		    srcChannel = new FileInputStream(sourceFile).getChannel();
		    destChannel = (new FileOutputStream(destFile)).getChannel();
		    destChannel.transferFrom(srcChannel, 0L, srcChannel.size());
	    } finally {
	    	if (srcChannel != null) {
	    		srcChannel.close();
	    	}
	    	if (destChannel != null) {
	    		destChannel.close();
	    	}
	    } 
	}
    
    /**
     * Places the recording in the media directory, saves an outgoing VoiceMail message naming it
     * and starts an AttachmentSendTask to upload it. If the file cannot be placed, the method
     * returns before anything is saved or sent.
     */
    private void sendVoicemail() {
        String timestamp = DateFormatter.format(GregorianCalendar.getInstance());
        // The recorder added the seconds to the recording's name (QUICK_TEMP_<time>_<seconds>.spx):
        // the new name carries them as it does, before the extension.
        int seconds = new VoicemailEntry(new File(voicemailFile).getName(), VoicemailAction.OUTBOUND).getDurationSeconds();
        // Example: a generated name "name.spx" with 12 seconds becomes "name_12.spx", and with 0
        // seconds it stays "name.spx". replace changes every ".spx" in the name, not only the
        // last.
        String time = Constants.newVoicemailFileName(PhoneNumbers.normalize(contactNumber)).replace(".spx", seconds > 0 ? "_" + seconds + ".spx" : ".spx");
        File destFile = new File(Constants.getMediaDirectory(true) + time);
        File sourceFile = new File(voicemailFile);
        
        //Temporary quick recordings are moved, other files are copied
        if (voicemailFile.contains("QUICK_TEMP_")) {
        	// renameTo can fail, for example across file systems. The fallback copies the file and
        	// then deletes the temporary one, and a failed copy leaves the source in place and
        	// ends the send.
        	if (!sourceFile.renameTo(destFile)) {
        		try {
        			copyFile(sourceFile, destFile);
        			sourceFile.delete();
        		} catch (IOException ex) {
        			return;
        		}
        	}
        } else {
	        try {
	        	copyFile(sourceFile, destFile);
	        } catch (IOException ex) {
	        	return;
	        } 
        }
        
        // The text is empty and the eighth argument holds only the new file name; the upload task
        // below gets the full path.
        ChatThread message = new DirectMessage(
        		PhoneNumbers.normalize(contactNumber), 
        		1, 
        		"",
        		MessageType.VoiceMail.getCode(), 
        		timestamp, 
        		5, 
        		false, 
        		time,
        		"", 
        		TimeProvider.now(),
        		0L, 
        		false, 
        		null, 
        		flags);
        long rowID = Session.saveOutgoingMessage(message, encrypted);
        DataUploadTask uploader = null;        

        //Create and start the upload task.
        if(MessagesActivity.isMessagingActive()) {
        	uploader = new AttachmentSendTask(
                MessagesActivity.instance, 
                null, 
                rowID, 
                message.getNumber(), 
                StringResources.VOICEMAIL_STRING, 
                MessageType.VoiceMail.getCode(), 
                Constants.getMediaDirectory(true) + time, 
                "", 
                message.getMessageId(), 
                encrypted, 
                flags);
        	uploader.setGroupId(Long.valueOf(MessagesActivity.groupNumber));
        	uploader.setGroupName(MessagesActivity.groupName);
        	uploader.send();
        } else {
            new AttachmentSendTask(
                activity, 
                null, 
                rowID, 
                message.getNumber(), 
                StringResources.VOICEMAIL_STRING, 
                MessageType.VoiceMail.getCode(), 
                Constants.getMediaDirectory(true) + time, 
                "", message.getMessageId(), 
                encrypted, 
                flags).send();        	
        }
        	
    }
    
    /**
     * Path taken when Session.sendAsSms is off: it saves a Text message with a UTC timestamp and
     * sends it through EmailSendTask. Empty text does nothing.
     */
    private void sendText() {
        if(StringUtils.isNotEmpty(messageText)) {
            String timestamp = DateFormatter.format(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            ChatThread message = new DirectMessage(
            		contactNumber, 
            		1, 
            		messageText, 
            		MessageType.Text.getCode(), 
            		timestamp, 
            		5, 
            		true, 
            		"", 
            		"",
            		TimeProvider.now(), 
            		0L, 
            		false, 
            		null, 
            		flags);
            long rowID = Session.saveOutgoingMessage(message, encrypted);         
            
            //Create and start the send task.
            new EmailSendTask(
            		activity, 
            		null, 
            		rowID, 
            		message.getNumber(), 
            		messageText, 
            		MessageType.Text.getCode(), 
            		"", 
            		message.getMessageId(), 
            		encrypted, 
            		flags)
            	.send();
        }
    }
    
    /**
     * Path taken when Session.sendAsSms is on: it saves an Sms message and starts an SmsSendTask
     * with the number of SMS parts the text needs.
     */
    private void sendSms() {
        if(StringUtils.isNotEmpty(messageText)) {
            String timestamp = DateFormatter.format(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
            ChatThread message = new DirectMessage(
            		contactNumber, 
            		1, 
            		messageText, 
            		MessageType.Sms.getCode(), 
            		timestamp, 
            		5, 
            		true, 
            		"", 
            		"",
            		TimeProvider.now(), 
            		0L, 
            		false, 
            		null, 
            		flags);
            long rowID = Session.saveOutgoingMessage(message, encrypted);         
            int smsCount = countSmsSegments(messageText);
            
            //Create and start the send task.
            new SmsSendTask(
            	activity, 
            	null, 
            	rowID, 
            	message.getNumber(), 
            	messageText, 
            	"", 
                smsCount)
            	.send();
        }
    }

   private void sendImage() {
	    String imagePath = imageFileName;

        // The extension runs from the last '.', so "photo.v2.JPG" gives ".JPG". A name without '.'
        // makes lastIndexOf return -1, and substring then throws.
        String ext = imagePath.substring(imagePath.lastIndexOf('.'));
        byte type = MessageType.Unknown.getCode();
        String mediaTitle = "";

        // Matching ignores case: .jpg and .jpeg give Jpeg, .png gives Png, and both get the
        // localized image title. Any other extension keeps type Unknown and an empty title.
        if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg")) {
            type = MessageType.Jpeg.getCode();
            mediaTitle = DateFormatter.localize(StringResources.IMAGE_STRING);
        } else if (ext.equalsIgnoreCase(".png")) {
            type = MessageType.Png.getCode();
            mediaTitle = DateFormatter.localize(StringResources.IMAGE_STRING);
        } 

        String timestamp = DateFormatter.format(GregorianCalendar.getInstance());        
        ChatThread message = new DirectMessage(
        		PhoneNumbers.normalize(contactNumber), 
        		1, 
        		mediaTitle, 
        		type, 
        		timestamp, 
        		5, 
        		true, 
        		imagePath, 
        		"", 
        		TimeProvider.now(), 
        		0L, 
        		false, 
        		null, 
        		flags);
        long rowID = Session.saveOutgoingMessage(message, encrypted);
        
        //Create and start the upload task.
        new AttachmentSendTask(
        	activity, 
        	rowID, 
        	message, 
        	message.getMessageId(), 
        	encrypted, 
        	flags)
        	.send();
    }

    /**
     * Sends the video as an Mp4 message titled with the localized video string; the file's
     * extension is not checked.
     */
    private void sendVideo() {
        String timestamp = DateFormatter.format(GregorianCalendar.getInstance());
        ChatThread message = new DirectMessage(
        	PhoneNumbers.normalize(contactNumber), 
        	1, 
        	DateFormatter.localize(StringResources.VIDEO_STRING), 
        	MessageType.Mp4.getCode(), 
        	timestamp, 
        	5, 
        	true, 
        	videoFileName, 
        	"", 
        	TimeProvider.now(), 
        	0L, 
        	false, 
        	null, 
        	flags);
        long rowID = Session.saveOutgoingMessage(message, encrypted);
        
        //Create and start the upload task.
        new AttachmentSendTask(activity, rowID, message, message.getMessageId(), encrypted, flags).send();
    }
    
    /**
     * Sends at most one message, the first non-empty one among image, video, voicemail and text,
     * so text given with an attachment is not sent. If all are empty, nothing happens.
     */
    public void send() {
        if (StringUtils.isNotEmpty(imageFileName)) {
            sendImage(); 
        } else if (StringUtils.isNotEmpty(videoFileName)) {
        	sendVideo(); 
    	} else if (StringUtils.isNotEmpty(voicemailFile)) {
	    	sendVoicemail(); 
	    } else if (StringUtils.isNotEmpty(messageText)) {
	        if(Session.sendAsSms) {
	            sendSms(); 
	        } else  {
	            sendText(); 
	        }
	    }
    }

	
	public static final String TAG = QuickMessageSender.class.getName();
	
	private final String contactNumber;
	/**
	 * Chat flags of the normalized number, stored with each message and passed to every send task
	 * except the SMS one.
	 */
	private final int flags;
	private final Activity activity;
	private final String messageText;
	private final String imageFileName;
	private final String videoFileName;
	private final String voicemailFile;
	private final boolean forwardMessage;
	
	/**
	 * Passed to saveOutgoingMessage for every message and to the email and attachment tasks.
	 */
	private boolean encrypted = false;
}
