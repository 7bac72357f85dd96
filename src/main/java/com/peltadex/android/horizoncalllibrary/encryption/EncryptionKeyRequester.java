package com.peltadex.android.horizoncalllibrary.encryption;

import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Send the request for the encryption key to the encryption node server.
 */
public class EncryptionKeyRequester  {

	private String charset = "utf-8";
	private String clientNumber;
	private String userNumber;
	private String keyId;
	private String sessionUrl;
	private HttpPostClient client = null;

	/**
     * Create requester.
     * @param clientNumber Local client number.
     * @param userNumber Remote dialled party.
     * @param keyId Id of the key used for the conversation.
     */
	public EncryptionKeyRequester(final String clientNumber, final String userNumber, final String keyId) {

		client = new HttpPostClient();
		sessionUrl = "https://" + Session.encryptionHost + "/";

		this.clientNumber = clientNumber;
		this.userNumber = userNumber;
		this.keyId = keyId;

	}

	/**
     * Generate a hash above the given value.
     * @param input String to run digest algorithm on.
     * @param hashType - for example, "MD5" or "SHA-256" or "SHA-512".  If null or "", will be SHA-256.
     * @return A Base64 encoded hash of the given input, or null if the algorithm is not available.
     */
	public static String digest(final String input, final String hashType) {
        final byte[] inputInital = input.getBytes();
        MessageDigest md;
        String digest = null;
        byte[] result = null;
        try {
            md = MessageDigest.getInstance((hashType == null || hashType.equals("")) ? "SHA-256" : hashType);
            md.update(inputInital);
            result = md.digest();
            digest = Base64.encodeToString(result, 0);
        } catch (NoSuchAlgorithmException e) {
            // Unknown algorithm: null is returned.
        }
        return digest;
    }

	 /**
     * Encrypt values using the AES algorithm.
     * @param value Byte array to be encrypted.
     * @param encKey Key to be used.
     * @return Encrypted byte array.
     */
    public static byte[] encryptAes(final byte[] value, final byte[] encKey)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec key = new SecretKeySpec(encKey, 0, 16, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] sub = Arrays.copyOfRange(encKey, encKey.length - 16, encKey.length);
        IvParameterSpec ivSpec;
        ivSpec = new IvParameterSpec(sub);
        cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        return cipher.doFinal(value);
    }

    /**
     * Decrypt values using the AES algorithm.
     * @param value Byte array to be decrypted.
     * @param encKey Key to be used.
     * @return Decrypted byte array.
     */
    public static byte[] decryptAes(final byte[] value, final byte[] encKey)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec key = new SecretKeySpec(encKey, 0, 16, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] sub = Arrays.copyOfRange(encKey, encKey.length - 16, encKey.length);
        IvParameterSpec ivSpec;
        ivSpec = new IvParameterSpec(sub);
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        return cipher.doFinal(value);
    }
    /**
	 * Make request for the encryption key.
	 * @param resend Whether the UI thread task also calls sendTypingStatusOnce.
	 */
	public void requestKey(final boolean resend) {

		String action = "mvc/requestEncryptionKey/keyId/" + keyId + "/cli/" + clientNumber + "/lang/"
				+ Locale.getDefault().toString() + "/pin/" + SettingsStore.getLong(Setting.UserPIN) + "/brand/"
				+ Session.brandName;
		String signature = digest(("/" + action).toUpperCase(), "").trim();
        String signatureJson = "{\"signature\": \"" + signature + "\"}";
        String encryptionUrl = sessionUrl + action;
        String response = client.post(encryptionUrl, signatureJson, charset);

        try {
			JSONObject obj = new JSONObject(response);
			if (obj.optInt("StatusCode") == 200) {
				String key = obj.optString("key");
				int expiry = obj.optInt("expiryTime");
				Date date = new Date((long)expiry * 1000);
				Session.logDebug("EncryptionKey: " + clientNumber, "Received Key using ID: " + keyId);
				Session.addCallLog("00" + userNumber, key, date);

				Session.setConversationPrivate("00" + userNumber, true);

				// The key is stored; update the conversations screen.
				if (MainActivity.getInstance() != null)
					MainActivity.getInstance().runOnUiThread(new KeyRequestSuccessTask(this, resend));

			} else {
				Session.logDebug("Secure-Chat", obj.optString("Message"));
				Session.addGroupDetails(userNumber, StringResources.errorPrefix + " - Node Error");
				if (MainActivity.instance != null)
					MainActivity.instance.runOnUiThread(new KeyRequestNodeErrorTask(this));

			}

			// Keep the key out of the log.
			obj.remove("key");
			Session.logDebug("Secure-Chat", obj.toString());
			
		} catch (JSONException e) {
			Session.logDebug("Secure-Chat", "Could not parse malformed JSON: \"" + response + "\"");
			Session.addGroupDetails(userNumber, StringResources.errorPrefix + " - Error 2");
		} catch (Exception e) {
			Session.addGroupDetails(userNumber, StringResources.errorPrefix + " - Check Internet");
			if (MainActivity.instance != null)
				MainActivity.instance.runOnUiThread(new KeyRequestFailureTask(this));
				
		}
		

	}
}
