/*
 * Chat message describing a group event; toString turns its semicolon-separated data into display
 * text. The third field selects the group operation. The actor and target numbers become "You" or
 * a contact name before they are placed in a localized format string. Data with fewer than three
 * fields, or an operation not handled below, is returned unchanged.
 */
package com.peltadex.android.horizoncalllibrary.features;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResources;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.messages.GroupOperation;

public class GroupEventMessage extends ChatMessage {

    /**
     * Semicolon-separated; only the third field is read here, as the operation value.
     */
    protected String data;
    protected String actorNumber;
    protected String targetNumber;

    public GroupEventMessage(String source, String data, String actorNumber, String targetNumber) {
        super(source);
        this.data = data;
        this.actorNumber = actorNumber;
        this.targetNumber = targetNumber;
    }

    @Override
    public String getSubtitle() {
        // Group events have no subtitle.
        return null;
    }

    @Override
    public byte getType() {
        // Reported with the GroupDetails type code.
        return MessageType.GroupDetails.getCode();
    }

    /**
     * Get the data.
     *
     * @return the data as string
     */
    public String getData() {
        return data;
    }

    /**
     * String representation of data, for display.
     */
    @Override
    public String toString() {

        String string = data;
        // data must be non-null. "a;b;c" gives three parts, and "c" is parsed by
        // GroupOperation.fromValue. "a;b" gives only two and is returned as is.
        String[] parts = string.split(";");

        if (parts.length > 2) {
            GroupOperation op = GroupOperation.fromValue(parts[2]);
            String actorName;
            String targetName;

            // A number equal to the stored user extension, compared as its decimal string, is
            // shown as "You". A non-empty number is looked up as a contact name.
            if (actorNumber.equals(String.valueOf(SettingsStore.getLong(Setting.UserExt)))) {
                actorName = "You";
            } else if (StringUtils.isNotEmpty(actorNumber)) {
                actorName = Session.getContactName(actorNumber, true);
            } else if (actorNumber.startsWith("+")) {
                actorName = actorNumber;
            } else {
                actorName = "+" + actorNumber;
            }

            // The target number is resolved the same way as the actor number.
            if (targetNumber.equals(String.valueOf(SettingsStore.getLong(Setting.UserExt)))) {
                targetName = "You";
            } else if (StringUtils.isNotEmpty(targetNumber)) {
                targetName = Session.getContactName(targetNumber, true);
            } else if (targetNumber.startsWith("+")) {
                targetName = targetNumber;
            } else {
                targetName = "+" + targetNumber;
            }

            // Create and join name the actor. Add, remove-members and permission changes name the
            // target. Leave and delete name the actor. Every case except create and join uses a
            // fixed self text when the target is the user.
            if (op == GroupOperation.CreateGroup) {
                string = String.format(StringResources.createGroupFormat, actorName);
            } else if (op == GroupOperation.AddMember) {
                if (targetName.equals("You")) {
                    string = StringResources.addMemberSelfText;
                } else {
                    string = String.format(StringResources.addMemberFormat, targetName);
                }
            } else if (op == GroupOperation.JoinGroup) {
                string = String.format(StringResources.joinGroupFormat, actorName);
            } else if (op == GroupOperation.LeaveGroup) {
                if (targetName.equals("You")) {
                    string = StringResources.leaveGroupSelfText;
                } else {
                    string = String.format(StringResources.leaveGroupFormat, actorName);
                }
            } else if (op == GroupOperation.RemoveGroupMembers) {
                if (targetName.equals("You")) {
                    string = StringResources.removeMembersSelfText;
                } else {
                    string = String.format(StringResources.removeMembersFormat, targetName);
                }
            } else if (op == GroupOperation.DeleteGroup) {
                if (targetName.equals("You")) {
                    string = StringResources.deleteGroupSelfText;
                } else {
                    string = String.format(StringResources.deleteGroupFormat, actorName);
                }
            } else if (op == GroupOperation.SetPermissions || op == GroupOperation.AddPermissions) {
                if (targetName.equals("You")) {
                    string = StringResources.addPermissionsSelfText;
                } else {
                    string = String.format(StringResources.addPermissionsFormat, targetName);
                }
            } else if (op == GroupOperation.SetPermissions || op == GroupOperation.RemovePermissions) {
                // RemovePermissions produces the remove-permissions text.
                if (targetName.equals("You")) {
                    string = StringResources.removePermissionsSelfText;
                } else {
                    string = String.format(StringResources.removePermissionsFormat, targetName);
                }
            }
        }

        return string;
    }
}
