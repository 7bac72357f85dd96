/*
 * Builds a map of group ids to names, either from a server request run through GetGroupsCallable
 * or from the task's own id and name. It then saves a group-details message for each entry through
 * Session.saveMessageWithPermissions and publishes progress for each message. onPostExecute passes
 * the resulting count to handleResult, which may show it in an alert.
 */
package com.peltadex.android.horizoncalllibrary.call;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.dialog.AlertDialogOK;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.messages.GroupOperation;
import com.peltadex.android.horizoncalllibrary.messages.ChatThread;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.support.DateFormatter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GroupMembershipTask extends ActivityAsyncTask
{

	private final String logTag = GroupMembershipTask.class.getName();

	/**
	 * These texts are static and reloaded by each constructor, so all instances share the strings
	 * loaded by the most recent one.
	 */
	public static String serverErrorText;
	public static String networkErrorText;
	public static String unknownErrorText;
	public static String groupInfoRefreshedText;
	public static String existingGroupFoundText;
	public static String membershipsFoundText;
	private final long groupId;
	private final String groupName;
	private final boolean showResult;

	public GroupMembershipTask(Activity activity, long groupId, String groupName)
	{
		super(activity, false);
		serverErrorText = activity.getString(StringResourceIds.Error_Server_Error);
		networkErrorText = activity.getString(StringResourceIds.Error_Network_Error);
		unknownErrorText = activity.getString(StringResourceIds.Error_Unknown_Error);
		groupInfoRefreshedText = activity.getString(StringResourceIds.Text_Group_Info_Refreshed);
		existingGroupFoundText = activity.getString(StringResourceIds.Text_Existing_Group_Found);
		membershipsFoundText = activity.getString(StringResourceIds.Text_Group_Memberships_Found);
		this.groupId = groupId;
		this.groupName = groupName;
		this.showResult = true;
	}

	public GroupMembershipTask(Activity activity, boolean showResult)
	{
		super(activity, false);
		serverErrorText = activity.getString(StringResourceIds.Error_Server_Error);
		networkErrorText = activity.getString(StringResourceIds.Error_Network_Error);
		unknownErrorText = activity.getString(StringResourceIds.Error_Unknown_Error);
		groupInfoRefreshedText = activity.getString(StringResourceIds.Text_Group_Info_Refreshed);
		existingGroupFoundText = activity.getString(StringResourceIds.Text_Existing_Group_Found);
		membershipsFoundText = activity.getString(StringResourceIds.Text_Group_Memberships_Found);
		this.groupId = 0;
		this.groupName = "";
		this.showResult = showResult;
	}

	private ChatThread createGroupInfo(String remoteNumber, String dateSent, long timeReceived, String text)
	{
		// Both date arguments receive the same formatted send time.
		ChatThread msg = new PhoneNumbers(remoteNumber, 1, text, MessageType.GroupDetails.getCode(), dateSent, dateSent, 0xFF, false, "", "", timeReceived, 0, false, null, 0);
		return msg;
	}

	// Without a group id all memberships are fetched; with one, only that group's details are refreshed.
	@SuppressLint("UseSparseArrays")
	protected Integer checkGroupMemberships(String... params)
	{
		Integer groupMemberships = 0;
		try
		{
			Map<Long, String> groups;

			if (groupId <= 0)
			{
				GroupAdminRequest req = new GroupAdminRequest(GroupOperation.GetGroups);
				// The request runs on its own single-thread executor, but future.get() blocks this
				// background thread until it finishes; shutdown() after submit still lets the
				// queued task run and then frees the thread.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				Future<GroupAdminRequest> future = executor.submit(new GetGroupsCallable(this, req));
				executor.shutdown();
				req = future.get();
				groups = req.getGroupMemberships();

			}
			else
			{
				groups = new HashMap<Long, String>();
				groups.put(groupId, groupName);
			}

			Map<Long, Integer> permissions;
			ChatThread groupInfo;
			String date;
			long rcv;
			for (Long key : groups.keySet())
			{
				groupInfo = null;
				permissions = null;
				String groupPort = "";
				// With a positive group id the map holds just that id, so this branch fetches
				// fresh details; with group id 0 every entry takes the else branch.
				if (groups.keySet().size() == 1 && groupId != 0)
				{
					GroupAdminRequest resp = new GroupAdminRequest(GroupOperation.GetGroupDetails, String.valueOf(key));
					ExecutorService executor = Executors.newSingleThreadExecutor();
					Future<GroupAdminRequest> future = executor.submit(new GetGroupDetailsCallable(this, resp));
					executor.shutdown();
					resp = future.get();

					// A details response counts only if it is not Error and has a non-empty pretty
					// name; otherwise groupInfo stays null and nothing is saved or published for
					// that key.
					if (resp.getStatus() != ResponseStatus.Error && !StringUtils.isEmpty(resp.getPrettyName()))
					{
						date = DateFormatter.format(Calendar.getInstance());
						rcv = TimeProvider.now();
						groupInfo = createGroupInfo(resp.getGroupNumber(), date, rcv, groupInfoRefreshedText);
						permissions = resp.getUserPermissions();
						groupPort = resp.getPrettyName();
					}
				}
				else
				{
					groupPort = groups.get(key);
					date = DateFormatter.format(Calendar.getInstance());
					rcv = TimeProvider.now();
					// The remote number is the key with "00" in front; for example, key 42 gives
					// "0042".
					groupInfo = createGroupInfo("00" + String.valueOf(key), date, rcv, existingGroupFoundText);
				}
				if (groupInfo != null)
				{
					String perms = "";
					// Permissions are formatted only for a details response that returned a
					// non-empty map, so list entries are saved without permissions.
					if (permissions != null && permissions.size() != 0)
					{
						perms = GroupOperation.formatPermissions(permissions);
					}
					Session.saveMessageWithPermissions(groupInfo, groupPort, perms, false);
					// Each save is followed by two progress updates: a one-element array with code
					// 1002, then code 1008 with the group key, the message's number and its body.
					publishProgress(new String[] { "1002" });
					publishProgress(new String[] { "1008", String.valueOf(key), groupInfo.getNumber(), groupInfo.getBody() });
				}
			}
			// The count is the map size, so it includes groups whose details request produced no
			// message.
			groupMemberships = groups.size();
		}
		catch (Exception ex)
		{
			// Any exception, including ExecutionException or InterruptedException from
			// future.get(), makes the result -99.
			groupMemberships = -99;
			Session.logError(logTag, "GroupMembershipsCheckerTask", ex);
		}
		return groupMemberships;
	}

	protected void handleResult(Integer result)
	{
		// The base class's post-execute handling runs before any message is shown.
		super.onPostExecute(result);
		// Only the membership-list run reports a count; a single-group refresh shows nothing here.
		if (groupId <= 0)
		{
			if (showResult)
			{
				{
					showMessage(result + " " + membershipsFoundText);
				}
			}
		}
	}

	protected void showMessage(String text)
	{
		// The alert is skipped when the activity is gone or finishing, so no dialog is attached to
		// a closing window.
		if (!isActivityGone())
		{
			if (!getActivity().isFinishing())
			{
				new AlertDialogOK(getActivity(), "", text).show();
			}
		}
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected Object doInBackground(Object[] params)
	{
		return checkGroupMemberships((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		handleResult((Integer) result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
