/*
 * Requests an encryption key for an account key and builds a signed request path for the key
 * server. doRequest holds one lock shared by every instance and uses a static set of pending
 * account keys, so only one task requests a given key at a time. It requests only when a refresh
 * is forced or Session has no call log entry for that account. Each constructor resets the static
 * path names and the inherited port.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.encryption.EncryptionKeyRequester;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateKeyTask extends AbstractSignedTask
{
	private static final String logTag = CreateKeyTask.class.getName();

	protected static String pinPath;
	/** The key server's path names: its own, so the media requests keep theirs. */
	protected static String cliPath, langPath, brandPath;
	/**
	 * Holds the account keys whose request is in flight. add returns false when a key is already
	 * present, which skips a duplicate request.
	 */
	protected static HashSet pendingKeys = new HashSet();
	private static final Object lock = new Object();
    protected String keyId;
    protected String accountKey;
    protected boolean forceRefresh;
 	protected static String encryptionServer;
 	protected static String createKeyPath = "/createKey";
	
	public CreateKeyTask(Activity activity, String accountKey, String keyId, boolean forceRefresh, boolean cache)
	{
		super(activity, cache);
		this.accountKey = accountKey;
		this.keyId = keyId;
		this.forceRefresh = forceRefresh;
		encryptionServer = this.getActivity().getResources().getString(
				StringResourceIds.encryption_server);
		port = 4443;
		cliPath = "/cli/";
		langPath = "/lang/";
        protocolVersionPath = "/protocolversion/";
        pinPath = "/pin/";
		appVersionPath = "/appversion/";
        brandPath = "/brand/";
        terminalIdPath = "/terminalid/";

        signaturePath = "/sig/";
	}

	@Override
	protected int doRequest() {
		// The requester runs while the lock is held, so other tasks wait for it to finish instead
		// of checking at the same time.
		synchronized (lock) { 
			// Check if we already have a key.
			if (forceRefresh || Session.getCallLog(this.accountKey) == null) {

				// Mark the key as pending so that it is only requested once at a time.
				if (pendingKeys.add(this.accountKey)) {

					String userExt = String.valueOf(SettingsStore.getLong(Setting.UserExt));

					EncryptionKeyRequester requester = new EncryptionKeyRequester(userExt, this.accountKey, this.keyId);
					requester.requestKey(false);
					// Clear the pending flag once the request has finished
					pendingKeys.remove(this.accountKey);
				}
			}
		}
		// Returns 0 whether or not a key was requested.
		return 0;
		
	}

	@Override
	protected int parseArray(JSONArray result) {
		return -1;
	}

	@Override
	protected int parseObject(JSONObject response) {
		return 0;
	}

	@Override
	protected String buildUrlPath() {
		long userExt = SettingsStore.getLong(Setting.UserExt);
		long userPin = SettingsStore.getLong(Setting.UserPIN);
		String lang = Locale.getDefault().toString();
		String version = Session.appVersion;
		String brandName = Session.brandName;
		String terminalId = SettingsStore.getString(Setting.TerminalID);
		// With key id "k1", extension 100, language en_US and brand B, this gives
		// "/keyid/k1/cli/100/lang/en_US/pin/<pin>/brand/B".
		String path = "/keyid/" + keyId + cliPath + userExt + langPath + lang + pinPath + userPin + brandPath + brandName;
		return path;
	}

	@Override
	protected String buildPath() {
		StringBuilder path = new StringBuilder(this.buildUrlPath());
		// The signature covers the path with a trailing slash and is then appended as
		// "/sig/<signature>".
		String signature = this.signRequest(path.toString() + "/");
		path.append(signaturePath + signature);
		return path.toString();
	}

	@Override
	protected int executeRequest() throws IOException, URISyntaxException, JSONException {
		String path = this.buildPath();
		URI uri = new URI("https://" + encryptionServer + createKeyPath + path);
		String message = this.fetchUrl(uri.toASCIIString());
		int response = this.parseResponse(message);
		return response;
	}
}
