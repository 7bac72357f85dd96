/*
 * Static helpers that build node requests, run execute, and turn the replies into ResponseStatus
 * values or data. reserveCall keeps the current RouteRequest and its last queued result in static
 * fields. getReserveResult and releaseClientRouting read those fields, so they only make sense
 * after reserveCall. Phone numbers are parsed with CallRouter.parsePhoneNumber, and credit changes
 * go to CallRouter.chargeCalculator.
 */
package com.peltadex.android.horizoncalllibrary.socket;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SessionType;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.encryption.EncryptionKeyRequester;
import com.peltadex.android.horizoncalllibrary.messages.ByteSegment;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.node.CheckRegisteredRequest;
import com.peltadex.android.horizoncalllibrary.node.NodeResponse;
import com.peltadex.android.horizoncalllibrary.node.PutDataRequest;
import com.peltadex.android.horizoncalllibrary.node.RegisterRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.RouteRequest;
import com.peltadex.android.horizoncalllibrary.node.SmsRequest;
import com.peltadex.android.horizoncalllibrary.node.UdpDetails;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RoutingHelper
{
	private final static String logTag = RoutingHelper.class.getName();
	/**
	 * Reset to false at the start of each reserveCall.
	 */
	protected static boolean reserveCancelled;
	/**
	 * Written only when the reserve queue yields something other than a ResponseStatus, a null
	 * from a timeout included. An early ResponseStatus return leaves the previous value in place.
	 */
	private static UdpDetails reserveResult;
	/**
	 * Replaced by each reserveCall and cleared by releaseClientRouting.
	 */
	public static RouteRequest reserveRequest;
		
	public static NodeResponse sendMessageRequest(long fromPhoneNumber, MessageEnvelope envelope, int transportType, long transactionId)
	{
        // The status returned by execute is not kept; callers read the outcome from the
        // NodeResponse.
        PutDataRequest dataRequest = new PutDataRequest(fromPhoneNumber, envelope, transportType, transactionId);			
		dataRequest.execute();
		return dataRequest.getResponse();	
	}
	
	public static NodeResponse sendEncryptedMessage(long fromPhoneNumber, MessageEnvelope envelope, long transactionId, String key)
	{
		// A null envelope, null data or null key throws IllegalArgumentException. Since
		// String.getBytes never returns null, only a null key is rejected here.
		List<ByteSegment> segments = new ArrayList<ByteSegment>(1);
		byte[] encryptedBytes = null;
		if ((envelope == null)||(envelope.getData() == null))
		{
			throw new IllegalArgumentException("Message cannot be null or empty");
		}
		if ((key == null)||(key.getBytes() == null))
		{
			throw new IllegalArgumentException("Key cannot be null or empty");
		}

		try
		{
			// The key's UTF-8 bytes are the AES key. Checked crypto exceptions are printed and
			// swallowed, which leaves encryptedBytes null and leads to the IllegalStateException
			// below.
			encryptedBytes = EncryptionKeyRequester.encryptAes(envelope.getData(),
					key.getBytes("UTF-8"));
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		}
		catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (InvalidAlgorithmParameterException e)
		{
			e.printStackTrace();
		}
		
		if (encryptedBytes == null)
		{
			throw new IllegalStateException("Message could not be encrypted");
		}
		
		// The ciphertext travels as one Encrypted segment in a new envelope from fromPhoneNumber,
		// sent with the Encrypted transport code.
		ByteSegment sb = new ByteSegment(MessageType.Encrypted.getCode(),
				encryptedBytes);
		segments.add(sb);
		
		MessageEnvelope messageEnvelope;
		messageEnvelope = new MessageEnvelope(String.valueOf(fromPhoneNumber), segments,
				true);
        PutDataRequest dataRequest = new PutDataRequest(fromPhoneNumber, messageEnvelope, MessageType.Encrypted.getCode(), transactionId);			
		dataRequest.execute();
		return dataRequest.getResponse();	
	}
	public static ResponseStatus queryCredit(long fromPhoneNumber, String query)		
	{
        // The status from execute is returned unless the first reply value changes it.
        SmsRequest smsRequest = new SmsRequest(fromPhoneNumber, query);			
		ResponseStatus status = smsRequest.execute();
		NodeResponse reply = smsRequest.getResponse();
		
		List<String> values = reply.getValues();
		if (values != null && (values.size() > 0))
		{
			String creditText = values.get(0);
			// Only the first ';'-separated field is used. Example: "250;x" parses as 250 pence and
			// lowers the credit by 2.5.
			String amounts[] = creditText.split(";");
			if (amounts.length > 0)
			{
				long creitInPence = 0;
				try	{
					// A field that will not parse leaves 0, so only the prefix checks below can
					// still apply.
					creitInPence = Long.valueOf(amounts[0]);
				} catch (Exception e) {}
				if (creitInPence > 0)
				{
					CallRouter.chargeCalculator.decreaseCreditByNet((float)creitInPence/(float)100.0);				
				}
				else if (amounts[0].startsWith("-11"))	{
					status = ResponseStatus.fromCode(ResponseStatus.NoCredit.getCode());
				}
				else if (amounts[0].startsWith("-24"))	{
					status = ResponseStatus.fromCode(ResponseStatus.InsufficientCreditExpired.getCode());
				}
			}
		}
		return status;
	}

	public static ResponseStatus sendStatusUpdate(long fromPhoneNumber, boolean register, boolean deRegister, ClientEvent clientEvent)
	{
		// Returns the status of execute unchanged.
		RegisterRequest registerRequest = new RegisterRequest(fromPhoneNumber, register, deRegister, clientEvent);
		return registerRequest.execute();
	}
	
	public static ResponseStatus reserveCall(String toPhoneNumber, boolean getEncryptionKey, BlockingQueue queue, boolean ewictUnit, String addressDisplay, boolean pingOne)
	{
		ResponseStatus status = ResponseStatus.Error;
		reserveCancelled = false;
		
		try
		{
			// A number that will not parse throws and is reported as Error by the catch.
			long dialledNumber = CallRouter.parsePhoneNumber(toPhoneNumber);
			reserveRequest = new RouteRequest(dialledNumber, getEncryptionKey, queue, ewictUnit, addressDisplay, SessionType.Call, pingOne);
			status = reserveRequest.execute();
			Session.logDebug(logTag, "Send Reserve Request");
			if (status == ResponseStatus.OK)
			{
				Session.logDebug(logTag, "Node OK received.");
				// Blocks for up to RingingTimeout seconds. A null from a timeout is stored and
				// treated like NORMAL; a refusal of the node comes as its status.
				Object answer = reserveRequest.getRequestQueue().poll(SettingsStore.getInt(Setting.RingingTimeout), TimeUnit.SECONDS);
				if (answer instanceof ResponseStatus)
				{
					return (ResponseStatus) answer;
				}
				// Any answer that is neither a ResponseStatus nor a UdpDetails throws
				// ClassCastException here and becomes Error.
				UdpDetails result = (UdpDetails) answer;
				reserveResult = result;
				
				if ((result == null)||(result == UdpDetails.NORMAL))
				{
					status = ResponseStatus.Cancel;
				}
				else if (result == UdpDetails.ABORT)
				{
					status = ResponseStatus.NoAnswer;					
				}
				else if (result == UdpDetails.TIMEOUT)
				{
					status = ResponseStatus.NotAvailable;					
				}
				else if (result == UdpDetails.SENTINEL)
				{
					status = ResponseStatus.ReserveBusy;					
				}
				else
				{
					// Any other UdpDetails counts as a reservation; it stays in reserveResult for
					// getReserveResult.
					reserveRequest.finishNotifyActive();									
					status = ResponseStatus.Reserved;
				}
				Session.logDebug(logTag, "Status="+status);
			}
		}
		catch (Exception e)
		{
			Session.logError(logTag, "ClientRouting", e);
			status = ResponseStatus.Error;
		}

		return status;
	}	
	
	public static UdpDetails getReserveResult()
	{
		return reserveResult;
	}
	
	public static long[] fetchTransactionIds(Long[] adaptors)	{
		long [] result = null;
		// The result is null unless the request returns OK; the ids come from getHost.
		CheckRegisteredRequest resPushAdaptorsRequest = new CheckRegisteredRequest(0, adaptors);
		ResponseStatus status = resPushAdaptorsRequest.execute();
		if (status == ResponseStatus.OK)
		{
			result = resPushAdaptorsRequest.getHost();
		}
		return result;
	}
	
	public static void releaseClientRouting()
	{	
		// Does nothing when no reservation is held, so a second call has no effect. The request is
		// shut down only when its port is 0, and the reference is always dropped.
		if (reserveRequest != null)
		{
			reserveRequest.finishNotifyActive();
			
			if (reserveRequest.getPort() == 0)
			{
				reserveRequest.shutdown();
			}

			reserveRequest = null;
		}
	}
}
