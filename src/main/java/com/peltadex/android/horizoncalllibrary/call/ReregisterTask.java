/*
 * Re-registers an existing account by sending the client id and PIN to the reregister page. When
 * the PIN text is 20 or more characters, it is parsed as a ready server reply and no request is
 * sent. A Success reply is stored by autoProvision, which resolves the node hosts, writes identity
 * and default settings, marks the app configured and schedules a redirect one second later.
 * onResult then finishes the calling activity and starts contact and group sync, or shows an error
 * dialog. The last server message is kept in a static field shared by every instance.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.app.Activity;
import android.content.Intent;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.NewRegisterActivity;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;
import com.peltadex.android.horizoncalllibrary.socket.CallRouter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReregisterTask extends AbstractRestTask
{
    /**
     * Shared by every instance. Each reply with a string "Message" overwrites it, and a reply
     * without one keeps the previous text, which the error dialog in onResult shows.
     */
    protected static String lastMessage = StringResources.defaultResultMessage;
    protected String clientId;
    protected String pin;
    private final String logTag = ReregisterTask.class.getName();
    /**
     * Read once, when the class loads, so Session's context must already exist before this class
     * is first touched. It is passed to the base class as the page to call.
     */
    protected static final String pageTitle = Session.getContext().getResources().getString(
            StringResourceIds.reregister_page);

    /**
     * The PIN also selects the mode in performInBackground: 20 or more characters means it holds a
     * whole JSON reply rather than a PIN.
     */
    public ReregisterTask(final Activity activity, final String clientId, final String pin)
    {
        super(activity, pageTitle, "", true);
        this.clientId = clientId;
        this.pin = pin;
    }

    /**
     * Needs MainActivity.instance to be set, because the intent is built and started from it.
     */
    protected static void openRegisterActivity()
    {
        final Intent intent = new Intent(MainActivity.instance,
                NewRegisterActivity.class);

        MainActivity.instance.startActivity(intent);
    }

    /**
     * Returns 200 once every setting is written, and -2 when a NumberFormatException or another
     * IllegalArgumentException escapes. The more specific catch has to come first or the code will
     * not compile.
     */
    protected int autoProvision(long nodeId, long userExt, long userPin, String terminalIdStr, long billingId,
            long pin1, long pin2, long pin3, int basePort, String latitudeStr, String longitudeStr, boolean isGlobalPhoneCreditEnabled)
    {
        int success = -2;
        try
        {
            // The hosts are resolved before anything is stored, so if a lookup throws, nothing has
            // been written yet. The same values are persisted as ServerIP and ServerIPFailover
            // below.
            CallRouter.primaryHost = HostResolver.nodeAddress(nodeId);
            CallRouter.failoverHost = HostResolver.failoverAddress(nodeId);

            SettingsStore.setLong(Setting.NodeID, nodeId);

            SettingsStore.setLong(Setting.UserExt, userExt);
            SettingsStore.setLong(Setting.UserPIN, userPin);
            SettingsStore.setString(Setting.TerminalID, terminalIdStr);

            SettingsStore.setLong(Setting.BillingID, billingId);

            SettingsStore.setLong(Setting.TerminalPin1, pin1);
            SettingsStore.setLong(Setting.TerminalPin2, pin2);
            SettingsStore.setLong(Setting.TerminalPin3, pin3);

            SettingsStore.getBoolean(Setting.IsV2);
            SettingsStore.setBoolean(Setting.IsV2, true);

            SettingsStore.setLong(Setting.UserCID, 0L);
            SettingsStore.setString(Setting.UserDIDList, "");

            SettingsStore.setBoolean(Setting.CaptureSMS, true);

            SettingsStore.setBoolean(Setting.SendTypingAndSeen, true);
            SettingsStore.setBoolean(Setting.SendTypingAndSeenSet, true);
            SettingsStore.setInt(Setting.RejoinPause, 2);
            SettingsStore.setInt(Setting.SendReceivedDelta, 60 * 1000);
            
            SettingsStore.setBoolean(Setting.UsesGlobalPhoneCredit, isGlobalPhoneCreditEnabled);

            SettingsStore.setString(Setting.ServerIP, CallRouter.primaryHost);
            SettingsStore.setString(Setting.ServerIPFailover, CallRouter.failoverHost);
            
            // A port of 0 or less, including the 0 that parseObject passes when NodeBasePort is
            // absent, is stored as 3010.
            if (basePort > 0)
            {
                try
                {
                    SettingsStore.setInt(Setting.BasePort, basePort);
                }
                catch (NumberFormatException e)
                {
                    Session.logError(logTag, "Base Port was not an integer", e);
                    SettingsStore.setInt(Setting.BasePort, 3000);
                }
            }
            else
            {
                SettingsStore.setInt(Setting.BasePort, 3010);
            }
            
            // A null coordinate leaves the stored value as it was, while unparseable text such as
            // "abc" stores 0.0.
            if (null != latitudeStr)
            {
                try
                {
                    float latitude = Float.parseFloat(latitudeStr);
                    SettingsStore.setFloat(Setting.GPSLatitude, latitude);
                }
                catch (NumberFormatException e)
                {
                    SettingsStore.setFloat(Setting.GPSLatitude, (float)0.0);
                }
            }            
            
            if (null != longitudeStr)
            {
                try
                {
                    float longitude = Float.parseFloat(longitudeStr);
                    SettingsStore.setFloat(Setting.GPSLongitude, longitude);
                }
                catch (NumberFormatException e)
                {
                    SettingsStore.setFloat(Setting.GPSLongitude, (float)0.0);
                }
            }
            
            MainActivity.refresh();
            
            // The configured flags are set inside scheduleRegisterRedirect, so 200 is reached only
            // after that call returns.
            scheduleRegisterRedirect();
            success = 200;
        }
        catch (NumberFormatException e)
        {
            Session.logDebug(logTag, "Invalid parameter format. Auto-provision failed.");
            success = (-2);
        }
        catch (IllegalArgumentException e)
        {
            success = (-2);
        }
        
        return success;
    }

    @Override
    protected int parseArray(JSONArray jsonResponse) throws JSONException
    {
        int result = 0;

        for (int i = 0; i < jsonResponse.length(); i++)
        {
            final JSONObject rec = jsonResponse.getJSONObject(i);

            result = parseObject(rec);
        }

        // Each entry is parsed for its side effects, including any dialog. The array result is 200
        // whatever the entries return, so a failure reply inside an array does not change the
        // outcome here.
        return 200;
    }

    @Override
    protected int parseObject(JSONObject jsonResponse) throws JSONException
    {
        // "Result" must be present. If it is missing, get throws a JSONException before
        // lastMessage is touched.
        final String result = (String) jsonResponse.get("Result");

        try
        {
            lastMessage = (String) jsonResponse.get("Message");
        }
        catch (Exception e)
        {
            Session.logError(logTag, "Null message", e);
        }

        // The comparison ignores case, so "SUCCESS" also provisions. Every field read below except
        // NodeBasePort must be present, or a JSONException ends parsing before anything is stored.
        // CreditBalance is required even though it is not passed on.
        if (result.equalsIgnoreCase("Success"))
        {
            int balance = jsonResponse.getInt("CreditBalance");
            
            int nodeId = jsonResponse.getInt("NodeId");
            long userExt = jsonResponse.getLong("Cli");
            long userPin = jsonResponse.getLong("Pin");
            long billingId = jsonResponse.getLong("BillingId");
            String terminalIdStr = jsonResponse.getString("TerminalId");
            long pin1 = jsonResponse.getLong("SecKey1");
            long pin2 = jsonResponse.getLong("SecKey2");
            long pin3 = jsonResponse.getLong("SecKey3");
            String gpsLatStr = jsonResponse.getString("CordX");
            String gpsLonStr = jsonResponse.getString("CordY");
            boolean isGlobalPhoneCreditEnabled = jsonResponse.getBoolean("GPC");
            
            int basePort = 0;
            if (jsonResponse.has("NodeBasePort"))
            {
                basePort = jsonResponse.getInt("NodeBasePort");
            }
            
            autoProvision(nodeId, userExt, userPin, terminalIdStr, billingId, pin1, pin2, pin3, basePort, gpsLatStr, gpsLonStr, isGlobalPhoneCreditEnabled);
        }
        else
        {

            // A server message is shown and gives -1. A null message gives -2, so onResult shows
            // the generic text instead.
            if (lastMessage != null)
            {
                showMessage(lastMessage);
                return -1;
            }

            else
            {
                return -2;
            }
        }

        // The status from autoProvision is not checked, so any Success reply returns 200.
        return 200;

    }

    @Override
    protected Integer performInBackground(String... uri)
    {

        Integer result;
        try
        {
            // A PIN under 20 characters, such as a four-digit one, goes to the server through
            // doRequest. A longer one is parsed as the reply object itself, with no request sent.
            if (pin.length() < 20)
            {
                final int status = doRequest();
                result = Integer.valueOf(status);
            }
            else
            {
                result = Integer.valueOf(parseObject(new JSONObject(pin)));
            }

        }
        catch (final Exception e)
        {
            Session.logError(logTag, "AbstractRESTfulTask", e);
            // Any failure, including a null PIN or malformed JSON, becomes -99, which onResult
            // handles in its last branch by showing lastMessage.
            result = Integer.valueOf(-99);
        }

        return result;

    }

    @Override
    protected void onResult(Integer result)
    {
        super.onResult(result);
        if (result.intValue() == 200)
        { // Post successful
            
            // The tutorial flag is set even when the activity is gone. Contact and group sync
            // start only if the activity was alive and not finishing, right after it is told to
            // finish.
            SettingsStore.setBoolean(Setting.HasSeenMainTutorial, true);
            
            // close the activity
            if (isActivityAlive() && !getActivity().isFinishing())
            {
                getActivity().finish();
                
                final ContactChecker rewardTask = new ContactChecker(MainActivity.instance, false, false);
                rewardTask.executeTask((Object[]) new String[0]);
                
                final GroupMembershipTask groupMembership = new GroupMembershipTask(MainActivity.instance, false);
                groupMembership.executeTask((Object[]) new String[0]);
            }
        }
        else if (result.intValue() == -2)
        { // Post failed - unknown error

            // A dialog on a finishing activity would fail to attach its window, so it is skipped.
            if (activity != null && !activity.isFinishing())
            {
                final AlertDialogOK alert = new AlertDialogOK(activity, "", unknownErrorText);
                alert.show();
            }
        }
        else
        { // Post failed - specific errors

            // Covers -1, -99 and every other code apart from 200 and -2, and shows the last server
            // message.
            if (activity != null && !activity.isFinishing())
            {
                final AlertDialogOK alert = new AlertDialogOK(activity, "", lastMessage);
                alert.show();
            }
        }
    }

    @Override
    protected JSONArray buildRequestBody() throws JSONException
    {
        final JSONObject object = new JSONObject();

        final String deviceInfo = NodeMessage.getDeviceInfo();

        // String.valueOf sends a null id or PIN as the text "null". The remaining fields are fixed
        // placeholders.
        object.put("Cli", String.valueOf(clientId));
        object.put("Pin", String.valueOf(pin));
        object.put("DownloadToken", 0);
        object.put("SecurityToken", "");
        object.put("TerminalType", 0);
        object.put("DeviceId", 0);
        object.put("TerminalId", "");
        object.put("DeviceInfo", deviceInfo);
        object.put("BrandName", Session.brandName);
        
        // The request body is a single-element array.
        final JSONArray list = new JSONArray();
        list.put(object);

        return list;
    }   
    
    /**
     * The flags are written and the register screen is finished before the delay, so the app
     * counts as configured even if the redirect never runs.
     */
    protected void scheduleRegisterRedirect()
    {
        SettingsStore.setBoolean(Setting.AlreadyConfigured, true);
        SettingsStore.setBoolean(Setting.HasEnteredDetails, true);
        
        NewRegisterActivity.finishActivity();
        ScheduledExecutorService schedExecutor;
        schedExecutor = Executors.newSingleThreadScheduledExecutor();
        // A one-shot executor runs the redirect after one second. Calling shutdown does not cancel
        // it, because a ScheduledThreadPoolExecutor by default still runs delayed tasks queued
        // before shutdown, and its thread then ends.
        schedExecutor.schedule( new RegisterRedirectRunnable(this), 1, TimeUnit.SECONDS);
        schedExecutor.shutdown();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The cast needs the params array to be a String[] at runtime. A plain Object[] would
        // throw a ClassCastException.
        return performInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Runs on the UI thread, where onResult can show dialogs and finish the activity.
        onResult((Integer)result);
    }
}
