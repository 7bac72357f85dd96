/*
 * Shows a group's members in an expandable list, with one group row per member and a single child
 * row of call, message, remove and admin-toggle buttons. It also runs the server-side membership
 * changes that those buttons start. The constructor works out which member is the current user,
 * and that member's type decides which buttons appear. Each change method builds a
 * GroupAdminRequest, runs it on a one-thread executor and blocks on the result. On an OK, KeepOpen
 * or CloseSocket status it stores a group-details message locally with the returned permissions
 * and sends a GroupCreationRecord for it.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.ColourResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.messages.FeatureFlags;
import com.peltadex.android.horizoncalllibrary.messages.GroupOperation;
import com.peltadex.android.horizoncalllibrary.call.ContactPhotoLoader;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.messages.PhoneNumbers;
import com.peltadex.android.horizoncalllibrary.protocol.UserAccount;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.sending.GroupCreationRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GroupMembersAdapter extends BaseExpandableListAdapter {
    private static final String TAG = GroupMembersAdapter.class.getName();
    /**
     * These colours are static, so each new adapter overwrites them for every instance. The
     * constructor reads them from resources.
     */
    protected static int blackColor;
    protected static int whiteColor;
    protected static int recentChildBackgroundColor;
    /**
     * Holds GroupMember objects indexed by group position, and its size is the group count.
     */
    protected List members;
    protected MessagesActivity activity;
    protected LayoutInflater inflater;
    /**
     * This is the member that matches one of the user's virtual SIM numbers, or null when none
     * matched. When it is null, admin controls stay hidden and remove clicks do nothing.
     */
    protected GroupMember currentMember;
    /**
     * Computed once from the user ext that MessagesActivity holds at construction. It is passed
     * unchanged into every stored message and GroupCreationRecord the change methods create.
     */
    private boolean canAdmin;

    public GroupMembersAdapter(MessagesActivity activity, List members) {
        this.members = members;
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The members list must be assigned before this call, because the search walks it.
        currentMember = findSelfMember();
        blackColor = activity.getResources().getColor(ColourResources.Black);
        whiteColor = activity.getResources().getColor(ColourResources.White);
        recentChildBackgroundColor = activity.getResources().getColor(ColourResources.RecentChildBackground);
        canAdmin = Session.isConversationPrivate(MessagesActivity.getUserext());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so listeners are bound
        // fresh to the member at groupPosition. childPosition is unused because each group has
        // exactly one child.
        View view = inflater.inflate(LayoutResources.group_member_options_listitem, parent, false);
        MemberViewHolder holder = new MemberViewHolder(this);
        holder.callButton = (Button) view.findViewById(ViewIds.buttonCall);
        holder.messageButton = (Button) view.findViewById(ViewIds.buttonMessage);
        holder.deleteButton = (Button) view.findViewById(ViewIds.buttonDelete);
        holder.toggleAdminButton = (Button) view.findViewById(ViewIds.buttonToggleAdmin);

        GroupMember member = (GroupMember) members.get(groupPosition);
        String number = member.getNumber();
        // An admin in a group of two or more members sees remove and admin-toggle on every row.
        // Anyone else sees remove only on their own row, matched by comparing the number with the
        // UserExt setting as text, and never sees the toggle.
        if (currentMember != null && currentMember.isAdmin() && members.size() > 1) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.toggleAdminButton.setVisibility(View.VISIBLE);
        } else {
            if (member.getNumber().equals(String.valueOf(SettingsStore.getLong(Setting.UserExt)))) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            holder.toggleAdminButton.setVisibility(View.GONE);
        }
        // Each button gets its own listener holding this row's view plus the member or its stored
        // number. That is the raw stored number, not the alias shown in the group row.
        holder.callButton.setOnClickListener(new MemberCallClickListener(this, view, number));
        holder.deleteButton.setOnClickListener(new RemoveClickListener(this, view, member));
        holder.messageButton.setOnClickListener(new MessageClickListener(this, view, number));
        holder.toggleAdminButton.setOnClickListener(new ToggleAdminClickListener(this, view, member));

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // There is always one child per group: the button row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return members.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Like the child row, this row is inflated anew each time and convertView is not reused.
        View view = inflater.inflate(LayoutResources.group_member_listitem, parent, false);
        MemberViewHolder holder = new MemberViewHolder(this);
        holder.rowLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutMemberRow);
        holder.idText = (TextView) view.findViewById(ViewIds.textViewId);
        holder.displayNameText = (TextView) view.findViewById(ViewIds.textViewDisplayName);
        holder.phoneNumberText = (TextView) view.findViewById(ViewIds.textViewPhoneNumber);
        holder.contactImage = (ImageView) view.findViewById(ViewIds.imageViewContact);
        holder.statusImage = (ImageView) view.findViewById(ViewIds.imageViewStatus);
        GroupMember member = (GroupMember) members.get(groupPosition);
        String number = member.getNumber();

        // A numeric member number is swapped for its alias from getAliasFromUserExt. A non-numeric
        // number fails to parse and is shown as stored.
        try {
            number = String.valueOf(Long.valueOf(Session.getAliasFromUserExt(Long.valueOf(Long.parseLong(number)))));
        } catch (NumberFormatException e) {
        }

        String displayName;
        String phoneNumber;
        Long id;

        // The shown number always gets a leading "+", and this string is the key for both Session
        // caches and every contact lookup below.
        phoneNumber = "+" + number;

        // The contact id and name are looked up once per number and then served from Session's
        // caches. Whatever the first lookup returned is what gets cached.
        id = Session.getCachedLong(phoneNumber);
        if (id == null) {
            id = Session.getContactIdByNumber(phoneNumber);
            Session.longCache.put(phoneNumber, id);

        }
        displayName = Session.getCachedString(phoneNumber);
        if (displayName == null) {
            displayName = Session.getContactName(phoneNumber, true);
            Session.stringCache.put(phoneNumber, displayName);

        }

        holder.phoneNumberText.setText(phoneNumber);
        holder.displayNameText.setText(displayName);
        // The avatar goes into MessagesActivity's static contactBitmap, which all rows share. It
        // is then either set directly or handed to ContactPhotoLoader below.
        MessagesActivity.contactBitmap = Session.getAvatarForNumber(displayName);
        // Admin and owner rows get a black background and a role label, and normal members get the
        // clock icon. Admin is tested first, so at most one of these branches runs.
        if (member.isAdmin()) {
            holder.rowLayout.setBackgroundColor(blackColor);
            holder.displayNameText.setText(displayName + " (" + StringResources.adminLabel + ")");
        } else if (member.isOwner()) {
            holder.rowLayout.setBackgroundColor(blackColor);
            holder.displayNameText.setText(displayName + " (" + StringResources.ownerLabel + ")");
        } else if (member.isNormal()) {
            holder.statusImage.setBackgroundResource(DrawableIds.time_white);
        }

        // Banned is checked on its own, so its dimmed text and ban icon apply on top of whatever
        // the role branch set. Every other row gets white text.
        if (member.isBanned()) {
            holder.phoneNumberText.setTextColor(recentChildBackgroundColor);
            holder.displayNameText.setTextColor(recentChildBackgroundColor);
            holder.statusImage.setBackgroundResource(DrawableIds.ban_white);
        } else {
            holder.phoneNumberText.setTextColor(whiteColor);
            holder.displayNameText.setTextColor(whiteColor);
        }

        // A photo load starts only when the cached contact id is -1 or higher or a friendly name
        // exists. Otherwise the avatar is set straight away.
        if (id > -1 || StringUtils.isNotEmpty(Session.getFriendlyName(phoneNumber))) {
            holder.contactImage.setTag("R" + new Random(System.currentTimeMillis()));
            long contactId = 0;
            // contactId is the normalised number parsed as a long. It stays 0 if normalising or
            // parsing throws.
            if (StringUtils.isNotEmpty(phoneNumber)) {
                try {
                    contactId = Long.parseLong(Session.normalizePhoneNumber(phoneNumber));
                } catch (Exception e) {
                }
            }
            // The loader receives the image view, the avatar and the parsed contactId, and runs
            // with the cached contact id as its argument.
            new ContactPhotoLoader(activity, holder.contactImage, MessagesActivity.contactBitmap, contactId).executeTask(new Long[] { id });
        } else {
            holder.contactImage.setImageBitmap(MessagesActivity.contactBitmap);

        }
        return view;
    }

    /**
     * getGroupId and getChildId both return 0 for every position, so ids cannot be stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; their buttons handle clicks themselves.
        return false;
    }

    /**
     * Maps each virtual SIM prefix through getAliasFromUserExt and compares it with every member's
     * number mapped the same way, returning the first member that matches. Any exception while
     * handling one prefix, including a member number that will not parse, ends the scan for that
     * prefix and moves on to the next. Returns null when nothing matches.
     */
    protected GroupMember findSelfMember() {
        try {
            List prefixes = UserAccount.getVirtualSimPrefixes();
            Iterator i = prefixes.iterator();

            while (i.hasNext()) {
                try {
                    String myNumber = String.valueOf(Long.valueOf(Session.getAliasFromUserExt(Long.valueOf(Long.parseLong((String) i.next())))));
                    Iterator j = members.iterator();
                    while (j.hasNext()) {
                        GroupMember m = (GroupMember) j.next();

                        if (myNumber.equalsIgnoreCase(String.valueOf(Long.valueOf(Session.getAliasFromUserExt(Long.valueOf(Long.parseLong(m.getNumber()))))))) {
                            return m;
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (NumberFormatException e) {

        }
        return null;
    }

    /**
     * Opens a conversation with the number and hides the group menu. MemberCallClickListener adds
     * any "+" prefix before calling this.
     */
    protected void callNumber(String number) {
        activity.openConversation(number);
        MessagesActivity.setGroupMenuVisible(false);
    }

    /**
     * Grants admin to the selected vsims. future.get() blocks the calling thread until the request
     * task finishes, so the whole change runs in step with the click. The notice names only the
     * first selected vsim.
     */
    protected void makeAdmin(List selectedVSims, String groupId) {
        try {
            // transferOwnership sends the same AddPermissions operation. What sets this request
            // apart is the flag value: this one sends GroupAdmin as text, and transferOwnership
            // sends GroupOwner.
            GroupAdminRequest groupAdminRequest = new GroupAdminRequest(GroupOperation.AddPermissions, groupId, selectedVSims, String.valueOf(FeatureFlags.GroupAdmin.getValue()));
            ExecutorService batchSend = Executors.newSingleThreadExecutor();
            Future future = batchSend.submit(new AddPermissionsTask(this, groupAdminRequest));
            // shutdown only refuses new tasks; the task already submitted still runs, and the
            // executor's thread ends after it.
            batchSend.shutdown();
            groupAdminRequest = (GroupAdminRequest) future.get();
            // These three statuses count as success. Any other status skips the local message and
            // the record but still shows the group menu again.
            if (groupAdminRequest.getStatus() == ResponseStatus.OK || groupAdminRequest.getStatus() == ResponseStatus.KeepOpen || groupAdminRequest.getStatus() == ResponseStatus.CloseSocket
                    ) {
                // subDate fills both date fields of the message, and subTime serves as the
                // timestamp for both the message and the record.
                String subDate = DateFormatter.format(Calendar.getInstance());
                long subTime = TimeProvider.now();
                String message = String.format(StringResources.adminAddedFormat, Session.getContactName(String.valueOf(selectedVSims.get(0)), true));

                // The message is addressed to the group number from the response.
                // saveMessageWithPermissions stores it with the response's updated permission map
                // and returns the id the record links to.
                PhoneNumbers phoneNumbers = new PhoneNumbers(groupAdminRequest.getGroupNumber(), 1, message, MessageType.GroupDetails.getCode(), subDate, subDate, 255, true, "", "", subTime, 0, false, null, 0);
                long id = Session.saveMessageWithPermissions(phoneNumbers, groupAdminRequest.getPrettyName(), GroupOperation.formatPermissions(groupAdminRequest.getUserPermissions()), canAdmin);

                Map permissions = groupAdminRequest.getUserPermissions();
                // The record carries the stored message id, the same permission map and the user's
                // UserExt as the acting member. send() then dispatches it.
                GroupCreationRecord rec = new GroupCreationRecord(MainActivity.getInstance(), id, phoneNumbers, subTime, SettingsStore.getLong(Setting.UserExt), GroupOperation.AddPermissions, permissions, canAdmin);

                rec.setGroupId(Long.valueOf(groupAdminRequest.getGroupNumber()));
                rec.setGroupName(MessagesActivity.groupName);
                rec.send();

                Session.logDebug(TAG, message);
            }
            // This line is reached after any status. An exception jumps to the catch instead and
            // leaves the menu as it was.
            MessagesActivity.setGroupMenuVisible(true);
        } catch (Exception e) {
            Session.logError(TAG, "Error Changing the Group Members Permissions to Admin.", e);
        }

    }

    /**
     * Removes the first selected vsim from the group. When that vsim is the current user, this is
     * a leave: an admin first passes ownership to vsim, then the leave notice is stored and sent,
     * and only after that is the LeaveGroup request sent. Otherwise a RemoveGroupMembers request
     * goes first, and the notice follows only on success. vsim is used only for an admin's leave.
     */
    public void removeGroupMember(List selectedVSims, String groupId, boolean selfIsAdmin, long vsim) {
        try {
            long vSimMe = SettingsStore.getLong(Setting.UserExt);
            // The Long from the list unboxes, so this compares numeric values. An empty list
            // throws here, and the catch below logs it.
            boolean isMe = vSimMe == ((Long) selectedVSims.get(0));
            if (isMe) {
                Map permissions;
                if (selfIsAdmin) {
                    // Hand ownership to another member before leaving
                    List l = new ArrayList();
                    l.add(Long.valueOf(vsim));
                    // transferOwnership returns null when its request fails or throws. In that
                    // case the remove on the next line throws, the catch logs it, and no leave is
                    // sent. On success, the user is dropped from the map the server returned.
                    permissions = this.transferOwnership(l, groupId);
                    permissions.remove(Long.valueOf(vSimMe));
                } else {
                    // A non-admin has no fresh map from the server. So the permissions stored for
                    // this group name are parsed, and the user is dropped from them.
                    permissions = GroupOperation.parsePermissions(Session.getPermissionsByPrettyName(MessagesActivity.groupName));
                    permissions.remove(vSimMe);
                }

                String subDate = DateFormatter.format(Calendar.getInstance());
                long subTime = TimeProvider.now();
                String message = String.format(StringResources.memberLeftFormat, Session.getContactName(String.valueOf(selectedVSims.get(0)), true));

                // The address is the group number with a "00" prefix.
                PhoneNumbers phoneNumbers = new PhoneNumbers("00" + MessagesActivity.groupNumber, 1, message, MessageType.GroupDetails.getCode(), subDate, subDate, 255, true, "", "", subTime, 0, false, null, 0);
                // The leave notice is stored under the local group name with the trimmed
                // permissions before any server request.
                long id = Session.saveMessageWithPermissions(phoneNumbers, MessagesActivity.groupName, GroupOperation.formatPermissions(permissions), canAdmin);
                GroupCreationRecord rec = new GroupCreationRecord(MainActivity.getInstance(), id, phoneNumbers, subTime, SettingsStore.getLong(Setting.UserExt), GroupOperation.LeaveGroup, permissions, canAdmin);

                rec.setGroupId(Long.valueOf(MessagesActivity.groupNumber));
                rec.setGroupName(MessagesActivity.groupName);
                rec.send();

                // Waits on the record, as transferOwnership does, so the notice has gone out
                // before the LeaveGroup request below removes the user.
                rec.get();

                GroupAdminRequest groupAdminRequest = new GroupAdminRequest(GroupOperation.LeaveGroup, groupId, selectedVSims, String.valueOf(FeatureFlags.GroupAdmin.getValue()));
                ExecutorService batchSend = Executors.newSingleThreadExecutor();
                Future future = batchSend.submit(new LeaveGroupTask(this, groupAdminRequest));
                batchSend.shutdown();
                // The leave response is not checked, and the group menu is shown again whatever it
                // returns.
                groupAdminRequest = (GroupAdminRequest) future.get();

            } else {
                // Removing someone else sends the request first and writes a notice only after a
                // success status.
                GroupAdminRequest groupAdminRequest = new GroupAdminRequest(GroupOperation.RemoveGroupMembers, groupId, selectedVSims, String.valueOf(FeatureFlags.GroupAdmin.getValue()));
                ExecutorService batchSend = Executors.newSingleThreadExecutor();
                Future future = batchSend.submit(new RemoveMembersTask(this, groupAdminRequest));
                batchSend.shutdown();
                groupAdminRequest = (GroupAdminRequest) future.get();
                if (groupAdminRequest.getStatus() == ResponseStatus.OK || groupAdminRequest.getStatus() == ResponseStatus.KeepOpen || groupAdminRequest.getStatus() == ResponseStatus.CloseSocket
                        ) {
                    String subDate = DateFormatter.format(Calendar.getInstance());
                    long subTime = TimeProvider.now();
                    // Unlike the other notices, this text is a fixed English phrase rather than a
                    // string resource.
                    String message = "You removed " + Session.getContactName(String.valueOf(selectedVSims.get(0)), true);

                    PhoneNumbers phoneNumbers = new PhoneNumbers(groupAdminRequest.getGroupNumber(), 1, message, MessageType.GroupDetails.getCode(), subDate, subDate, 255, true, "", "", subTime, 0, false, null, 0);
                    long id = Session.saveMessageWithPermissions(phoneNumbers, groupAdminRequest.getPrettyName(), GroupOperation.formatPermissions(groupAdminRequest.getUserPermissions()), canAdmin);

                    Map permissions = groupAdminRequest.getUserPermissions();
                    GroupCreationRecord rec = new GroupCreationRecord(MainActivity.getInstance(), id, phoneNumbers, subTime, SettingsStore.getLong(Setting.UserExt), GroupOperation.RemoveGroupMembers, permissions, canAdmin);

                    rec.setGroupId(Long.valueOf(groupAdminRequest.getGroupNumber()));
                    rec.setGroupName(MessagesActivity.groupName);
                    rec.send();

                    Session.logDebug(TAG, message);
                }
            }
            MessagesActivity.setGroupMenuVisible(true);
        } catch (Exception e) {
            Session.logError(TAG, "Error Changing the Group Members Permissions to Admin.", e);
        }

    }

    /**
     * Withdraws admin from the selected vsims with a RemovePermissions request. It follows the
     * same run, check, store and send steps as makeAdmin, with an admin-removed notice naming the
     * first vsim.
     */
    protected void demoteAdmin(List selectedVSims, String groupId) {
        try {
            GroupAdminRequest groupAdminRequest = new GroupAdminRequest(GroupOperation.RemovePermissions, groupId, selectedVSims, String.valueOf(FeatureFlags.GroupAdmin.getValue()));
            ExecutorService batchSend = Executors.newSingleThreadExecutor();
            Future future = batchSend.submit(new RemovePermissionsTask(this, groupAdminRequest));
            batchSend.shutdown();
            groupAdminRequest = (GroupAdminRequest) future.get();
            if (groupAdminRequest.getStatus() == ResponseStatus.OK || groupAdminRequest.getStatus() == ResponseStatus.KeepOpen || groupAdminRequest.getStatus() == ResponseStatus.CloseSocket
                    ) {
                String subDate = DateFormatter.format(Calendar.getInstance());
                long subTime = TimeProvider.now();
                String message = String.format(StringResources.adminRemovedFormat, Session.getContactName(String.valueOf(selectedVSims.get(0)), true));

                PhoneNumbers phoneNumbers = new PhoneNumbers(groupAdminRequest.getGroupNumber(), 1, message, MessageType.GroupDetails.getCode(), subDate, subDate, 255, true, "", "", subTime, 0, false, null, 0);
                long id = Session.saveMessageWithPermissions(phoneNumbers, groupAdminRequest.getPrettyName(), GroupOperation.formatPermissions(groupAdminRequest.getUserPermissions()), canAdmin);

                Map permissions = groupAdminRequest.getUserPermissions();
                GroupCreationRecord rec = new GroupCreationRecord(MainActivity.getInstance(), id, phoneNumbers, subTime, SettingsStore.getLong(Setting.UserExt), GroupOperation.RemovePermissions, permissions, canAdmin);

                rec.setGroupId(Long.valueOf(groupAdminRequest.getGroupNumber()));
                rec.setGroupName(MessagesActivity.groupName);
                rec.send();

                Session.logDebug(TAG, message);
            }
            MessagesActivity.setGroupMenuVisible(true);
        } catch (Exception e) {
            Session.logError(TAG, "Error Demoting the Group Members Permissions from Admin.", e);
        }
    }

    /**
     * Gives the first selected vsim the GroupOwner flag and returns the permission map from the
     * server's response. It returns null when the status is not a success or any step throws.
     * removeGroupMember builds the leaving user's permissions from this map.
     */
    protected Map transferOwnership(List selectedVSims, String groupId) {
        Map permissions = null;
        try {
            GroupAdminRequest groupAdminRequest = new GroupAdminRequest(GroupOperation.AddPermissions, groupId, selectedVSims, String.valueOf(FeatureFlags.GroupOwner.getValue()));
            ExecutorService batchSend = Executors.newSingleThreadExecutor();
            Future future = batchSend.submit(new TransferOwnershipTask(this, groupAdminRequest));
            batchSend.shutdown();
            groupAdminRequest = (GroupAdminRequest) future.get();
            if (groupAdminRequest.getStatus() == ResponseStatus.OK || groupAdminRequest.getStatus() == ResponseStatus.KeepOpen || groupAdminRequest.getStatus() == ResponseStatus.CloseSocket
                    ) {
                String subDate = DateFormatter.format(Calendar.getInstance());
                long subTime = TimeProvider.now();
                String message = String.format(StringResources.ownerAddedFormat, Session.getContactName(String.valueOf(selectedVSims.get(0)), true));

                PhoneNumbers phoneNumbers = new PhoneNumbers(groupAdminRequest.getGroupNumber(), 1, message, MessageType.GroupDetails.getCode(), subDate, subDate, 255, true, "", "", subTime, 0, false, null, 0);
                long id = Session.saveMessageWithPermissions(phoneNumbers, groupAdminRequest.getPrettyName(), GroupOperation.formatPermissions(groupAdminRequest.getUserPermissions()), canAdmin);

                permissions = groupAdminRequest.getUserPermissions();
                // Unlike the other change methods, this record names the new owner as its acting
                // member rather than the current user.
                GroupCreationRecord rec = new GroupCreationRecord(MainActivity.getInstance(), id, phoneNumbers, subTime, (Long) selectedVSims.get(0), GroupOperation.AddPermissions, permissions, canAdmin);

                rec.setGroupId(Long.valueOf(groupAdminRequest.getGroupNumber()));
                rec.setGroupName(MessagesActivity.groupName);
                rec.send();
                // Awaited, so that the notice goes out while the user leaving is still a member.
                rec.get();

                Session.logDebug(TAG, message);
            }
            // The menu is shown here even when removeGroupMember goes on to complete a leave
            // afterwards.
            MessagesActivity.setGroupMenuVisible(true);
        } catch (Exception e) {
            Session.logError(TAG, "Error Changing the Group Members Permissions to Admin.", e);
        }
        return permissions;
    }
}
