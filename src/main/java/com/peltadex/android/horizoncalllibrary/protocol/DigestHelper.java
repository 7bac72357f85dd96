package com.peltadex.android.horizoncalllibrary.protocol;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class DigestHelper
 * Helper class for computing common digests
 */
public class DigestHelper {
	
    protected static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private static final byte[] BYTE_TABLE = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70 };
    private static final byte[] DIGEST_ALGORITHM = { 83, 72, 65, 45, 49 };
    
    /**
     * Digest header.
     *
     * @param deviceId the device id
     * @param instanceId the instance id
     * @param regUserId the reg user id
     * @param messageCode the message code
     * @param commandStamp the command stamp
     * @return the byte[]
     * @throws NoSuchAlgorithmException the no such algorithm exception
     */
    public static byte[] digestHeader(long deviceId,long instanceId,long regUserId,
		 int messageCode,long commandStamp) throws NoSuchAlgorithmException
    {
    	byte digest1[] = new byte[36];
	    ByteBuffer digestBuffer1 = ByteBuffer.wrap(digest1);
	    digestBuffer1.order(ByteOrder.BIG_ENDIAN);
	    digestBuffer1.putLong(deviceId);
	    digestBuffer1.putLong(instanceId);
	    digestBuffer1.putLong(regUserId);   
	    digestBuffer1.order(ByteOrder.LITTLE_ENDIAN);
	    digestBuffer1.putInt(messageCode);  
	    digestBuffer1.putLong(commandStamp);
	    
	    return digest(digest1);	
    }
    
    /**
     * Digest extended header.
     *
     * @param deviceId the device id
     * @param instanceId the instance id
     * @param regUserId the reg user id
     * @param messageCode the message code
     * @param commandStamp the command stamp
     * @param expiration the expiration
     * @param duration the duration
     * @return the byte[]
     * @throws NoSuchAlgorithmException the no such algorithm exception
     */
    public static byte[] digestExtendedHeader(long deviceId,long instanceId,long regUserId,
		 int messageCode,long commandStamp,long expiration,long duration) throws NoSuchAlgorithmException
    {
    	byte digest1[] = new byte[52];
	    ByteBuffer digestBuffer1 = ByteBuffer.wrap(digest1);
	    digestBuffer1.order(ByteOrder.BIG_ENDIAN);
	    digestBuffer1.putLong(deviceId);
	    digestBuffer1.putLong(instanceId);
	    digestBuffer1.putLong(regUserId);   
 	    digestBuffer1.putInt(messageCode);  
 	    digestBuffer1.putLong(commandStamp);
 	    digestBuffer1.putLong(expiration);
 	    digestBuffer1.putLong(duration);
 	    
	    return digest(digest1);	
    }
    
    /**
     * Digest string with ids.
     *
     * @param pin the pin
     * @param deviceId the device id
     * @param instanceId the instance id
     * @param timeStamp the time stamp
     * @return the byte[]
     * @throws NoSuchAlgorithmException the no such algorithm exception
     */
    @SuppressLint("NewApi")
    public static byte[] digestStringWithIds(String pin,long deviceId,long instanceId,long timeStamp) throws NoSuchAlgorithmException
    {
    	byte[] pinBytes = pin.getBytes(UTF8_CHARSET);
    	byte digest1[] = new byte[pinBytes.length + 8 + 8 + 8];
	    ByteBuffer digestBuffer1 = ByteBuffer.wrap(digest1);
	    digestBuffer1.order(ByteOrder.BIG_ENDIAN);
	    digestBuffer1.put(pinBytes);
	    digestBuffer1.putLong(deviceId);
	    digestBuffer1.putLong(instanceId);
	    digestBuffer1.putLong(timeStamp);   
 	    DateFormatter.processBytes(digestBuffer1.array());
 	    
	    return digest(digest1);	
    }
    
    /**
     * Digest string with ids and time.
     *
     * @param pin the pin
     * @param deviceId the device id
     * @param instanceId the instance id
     * @param timeStamp the time stamp
     * @param commandStamp the command stamp
     * @return the byte[]
     * @throws NoSuchAlgorithmException the no such algorithm exception
     */
    @SuppressLint("NewApi")
    public static byte[] digestStringWithIdsAndTime(String pin,long deviceId,long instanceId,long timeStamp,long commandStamp) throws NoSuchAlgorithmException
    {
    	byte[] pinBytes = pin.getBytes(UTF8_CHARSET);
    	byte digest1[] = new byte[pinBytes.length + 8 + 8 + 8 + 8];
	    ByteBuffer digestBuffer1 = ByteBuffer.wrap(digest1);
	    digestBuffer1.order(ByteOrder.BIG_ENDIAN);
	    digestBuffer1.put(pinBytes);
	    digestBuffer1.putLong(deviceId);
	    digestBuffer1.putLong(instanceId);
	    digestBuffer1.putLong(timeStamp);   
	    digestBuffer1.order(ByteOrder.LITTLE_ENDIAN);
	    digestBuffer1.putLong(commandStamp);
 	    DateFormatter.processBytes(digestBuffer1.array());
 	    
	    return digest(digest1);	
    }
    /**
     * Digest bytes.
     *
     * @param digestBytes the digest bytes
     * @return the byte[]
     * @throws NoSuchAlgorithmException the no such algorithm exception
     */
    public static byte[] digest(byte[] digestBytes) throws NoSuchAlgorithmException
    {
    	MessageDigest messageDigest = MessageDigest.getInstance(new String(DIGEST_ALGORITHM));
    	messageDigest.update(digestBytes);
    	return messageDigest.digest();	
    }
    
    /**
     * Digest combined.
     *
     * @param digest0 the digest0
     * @param digest1 the digest1
     * @param deviceId1 the device id1
     * @param instanceId1 the instance id1
     * @param deviceId2 the device id2
     * @param messageCode the message code
     * @return the byte[]
     * @throws NoSuchAlgorithmException the no such algorithm exception
     */
    public static byte[] digestCombined(byte[] digest0, byte[] digest1, long deviceId1,long instanceId1,
    		long deviceId2,long messageCode)throws NoSuchAlgorithmException
    {
    	byte digest2[] = new byte[digest0.length + 4 + 8 + 8 + 8 + 8];
    	
    	ByteBuffer digestBuffer2 = ByteBuffer.wrap(digest2);
    	digestBuffer2.order(ByteOrder.LITTLE_ENDIAN);
    	digestBuffer2.put(digest0);
    	digestBuffer2.put(digest1);
    	digestBuffer2.order(ByteOrder.BIG_ENDIAN);
    	digestBuffer2.putLong(deviceId1);
    	digestBuffer2.putLong(instanceId1);
    	digestBuffer2.putLong(deviceId2);   
	    digestBuffer2.order(ByteOrder.LITTLE_ENDIAN);
	    digestBuffer2.putLong(messageCode);
	    byte [] outDigest = digest(digest2);
	    DateFormatter.processBytes(digest2);
	    return outDigest;
    }
}
