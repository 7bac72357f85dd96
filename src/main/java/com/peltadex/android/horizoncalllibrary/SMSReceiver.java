/*
 * Receives incoming SMS broadcasts, joins the body parts of a multi-part message from its PDUs and
 * validates the sender taken from the last part. When the stored country code is 1, short sender
 * numbers get a leading 1. If SMS is allowed by the charge calculator and capture is switched on,
 * the message is saved as a direct message, its chat's latest date is updated and the conversation
 * views are refreshed. Any exception is logged and the broadcast is otherwise ignored.
 */
package com.peltadex.android.horizoncalllibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.layout.MessageConversationsFragment;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.messages.DirectMessage;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SMSReceiver extends BroadcastReceiver 
{

	protected static final String TAG = SMSReceiver.class.getName();
	/**
	 * The pattern matches the same URL: the '?' is escaped and the token must be 6 to 16 digits.
	 * Built when used: the receiver can be loaded before Session has loaded StringResources.
	 */
	protected static String provisionUrlPrefix() { return StringResources.baseUrl + "provision?webtoken="; }
	protected static String provisionUrlPattern() { return StringResources.baseUrl + "provision\\?webtoken=\\d{6,16}"; }

	protected String normalizeNumber(String number)
	{
		
		// Only the length is checked: "5551234567" (10 characters) becomes "15551234567", while an
		// 11-character "15551234567" stays as it is.
		String normalized = number;
	
		// numbers of up to 10 digits get the country code 1 prefixed
		if (number.length() <= 10)
			normalized = "1" + number;
		
		return normalized;
	}
	protected boolean isValidNumber(String number)
	{
		boolean valid = false;
		
		// The whole string must be 1 to 15 characters of digits, '-' or '+'; an alphanumeric
		// sender fails and the message is dropped, and a null number throws into onReceive's
		// catch.
		valid = number.matches("^[0-9\\-\\+]{1,15}$");
		return valid;
	}
	
	@Override
   	public void onReceive(Context context, Intent intent) 
    {
    	try
		{
			// A process started for this SMS has no session context yet.
			Session.setContext(context);
            //---get the SMS message passed in---
            Bundle bundle = intent.getExtras();        
            SmsMessage[] msgs = null;
            
            String msg_from;
            if (bundle != null)
            {
                //---retrieve the SMS message received---
            	String msg_body = "";
                // The pdus extra holds one raw PDU per part; bodies are concatenated in order and
                // the sender is handled only on the last index, once the body is complete. A
                // missing pdus extra throws and is logged.
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];            
                for (int i=0; i<pdus.length; i++)
                {                
                    msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);   
                    msg_body += msgs[i].getMessageBody();
                    if (i == (pdus.length -1))
                    {
                    	msg_from = msgs[i].getOriginatingAddress();
                    	
                    	if (!isValidNumber(msg_from))
                    	{
                    		return;
                    	}

                    	// Normalisation applies only when the stored country code is 1; other
                    	// codes keep the sender as received.
                    	int coutryCode = SettingsStore.getInt(Setting.CountryCode);
                    	
                    	if (coutryCode == 1)
                    		msg_from = normalizeNumber(msg_from);
                    	
                    	// The extractor gets the possibly normalised sender and the full body; its
                    	// getSender and getBody results are what gets saved.
                    	SmsCodeExtractor codeExtractor = new SmsCodeExtractor(this, msg_from, msg_body);
                    	boolean isCaptureOn = SettingsStore.getBoolean(Setting.CaptureSMS);
                    	
                        //if it's not enabled, do not capture the incoming SMS                        
                        if (CallRouter.chargeCalculator.isAllowed(MessageType.Sms.getCode()) && isCaptureOn)
                        {
	                    	// The receive time is taken now, not from the PDU; the same formatted
	                    	// string goes into the message and the chat's latest date.
	                    	Calendar sentMessageCalendar = GregorianCalendar.getInstance();
	                    	String dateReceived = DateFormatter.format(sentMessageCalendar);
							DirectMessage message = new DirectMessage(codeExtractor.getSender(), 2, codeExtractor.getBody(), MessageType.Sms.getCode(), dateReceived, 255, true, "", "", TimeProvider.now(), 0L, false, null,  0 );
							Session.saveMessageWithFlag(message, false);
							
			                long chatId = Session.getChatIdByNumber(codeExtractor.getSender());
			                
							Session.updateChatLatestDate(chatId, dateReceived);
        
		                    MessagesActivity.refreshConversation();
		                    MessageConversationsFragment.refreshConversations();
                        }
                    }
                }    

            }               
    	} 
		catch (Exception ex)
		{
			Session.logError("SMSReceiver", "Invalid SMS", ex);
		}
    }
}
