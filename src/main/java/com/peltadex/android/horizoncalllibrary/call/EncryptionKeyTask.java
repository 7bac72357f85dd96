/*
 * Fetches the encryption key for one caller line, skipping the fetch when a display name for that
 * line is already cached, unless the fetch is forced. When the key request fails, it writes a
 * failure note into the group details and refreshes the conversation on the UI thread. A
 * class-wide set, guarded by a lock, stops two tasks from fetching the same line at the same time.
 * The URL methods build a signed path of key id, user extension, locale, PIN and brand, sent to
 * the key server host.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.node.KeyRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncryptionKeyTask extends AbstractSignedTask
{
    private static final String logTag = EncryptionKeyTask.class.getName();
    protected static String serverHost;
    protected static String pinPath;
    /** The key server's path names: its own, so the media requests keep theirs. */
    protected static String cliSegment, langSegment, protocolVersionSegment, appVersionSegment, brandSegment,
            terminalIdSegment, sigSegment;

    /**
     * Lines whose key fetch is running in some task; shared by every instance and read or changed
     * only while holding lock; the raw set holds the autoboxed long values.
     */
    protected static HashSet inProgressClis = new HashSet();
    protected long cli;
    protected String keyId;
    protected boolean forceRequest;

    protected static String keyPath = "/requestEncryptionKey";

    private static final Object lock = new Object();

    /**
     * Each construction rewrites the shared static host and path segments, so all instances see
     * the values set by the latest constructor.
     */
    public EncryptionKeyTask(final Activity activity, long cli, boolean forceRequest, boolean sslRequired)
    {
        super(activity, sslRequired);
        this.cli = cli;
        this.forceRequest = forceRequest;

        /*
         *  Set common class members
         */
        serverHost = Session.encryptionHost;
        port = 4443;
        cliSegment = "/cli/";
        langSegment = "/lang/";
        protocolVersionSegment = "/protocolversion/";
        pinPath = "/pin/";
        appVersionSegment = "/appversion/";
        brandSegment = "/brand/";
        terminalIdSegment = "/terminalid/";
        sigSegment = "/sig/";
    }

    @Override
    protected int doRequest()
    {
        boolean needToFetchKey = forceRequest;

        // The cache key is the line with "00" in front, e.g. cli 441234 is looked up as
        // "00441234"; no cached name is taken to mean the key is missing.
        if (!needToFetchKey && Session.getCachedDisplayName("00" + String.valueOf(cli)) == null)
        {
            needToFetchKey = true;
        }

        boolean added;
        synchronized (lock)
        {
            // The && short-circuits, so the set is touched only when a fetch is needed; add
            // returns false when another task already holds this cli, and this task then does
            // nothing.
            added = needToFetchKey && inProgressClis.add(cli);
        }

        if (added)
        {
            Session.logDebug(logTag, "Getting Key for " + cli);
            KeyRequest keyRequest = new KeyRequest((Activity) activityRef.get(), cli);
            ResponseStatus status = keyRequest.execute();

            // Any status other than OK is recorded against the same "00"-prefixed line, with the
            // status name appended to the failure text.
            if (status.getCode() != ResponseStatus.OK.getCode())
            {
                Session.addGroupDetails("00" + cli, StringResources.keyRequestFailed + " - "
                        + status.name());
                // The refresh is posted only when a main activity exists, since runOnUiThread
                // needs an activity to run on.
                if (MainActivity.instance != null)
                {
                    MainActivity.instance.runOnUiThread(new KeyFailureNotifier(this));
                }
            }
            synchronized (lock)
            {
                // Removing the cli lets a later task fetch this line's key again.
                inProgressClis.remove(cli);
            }
        }

        // Returns 0 whether the key was fetched, skipped or failed; a failure is reported only
        // through the group details and the refresh.
        return 0;
    }

    @Override
    protected int parseArray(JSONArray jsonResponse)
    {
        return -1;
    }

    @Override
    protected int parseObject(JSONObject jsonResponse)
    {
        return 0;
    }

    @Override
    protected String buildUrlPath()
    {
        final long userExt = SettingsStore.getLong(Setting.UserExt);
        final long userPin = SettingsStore.getLong(Setting.UserPIN);
        final String lang = Locale.getDefault().toString();
        final String appVer = Session.appVersion;
        final String brandName = Session.brandName;
        final String tid = SettingsStore.getString(Setting.TerminalID);

        String keyIdPath = "/keyid/" + keyId;
        String cliPath = cliSegment + userExt;
        String langPath = langSegment + lang;
        String pinPathActual = pinPath + userPin;
        String brandPath = brandSegment + brandName;

        // The signature covers exactly this string, so the segment order here is part of what the
        // server checks.
        String path = keyIdPath + cliPath + langPath + pinPathActual + brandPath;
        return path;
    }

    @Override
    protected String buildPath()
    {
        final StringBuilder path = new StringBuilder(buildUrlPath());

        // The hmac is taken over the path plus a trailing slash, e.g.
        // "/keyid/k/cli/7/lang/en_GB/pin/1234/brand/B/", while "/sig/" and the hmac are appended
        // to the path without that slash.
        final String hmac = signRequest(path.toString() + "/");
        path.append(sigSegment + hmac);

        return path.toString();
    }

    @Override
    protected int executeRequest() throws IOException, URISyntaxException, JSONException
    {
        // The URL is https, the host, "/requestEncryptionKey", then the signed path; toASCIIString
        // escapes any non-ASCII characters, such as those in the locale or brand.
        final String path = buildPath();

        /*
         *  Send the request to the server
         */
        return parseResponse(fetchUrl(new URI("https://" + serverHost + keyPath + path).toASCIIString()));
    }

}
