/*
 * Enumerates group operations, each with a code sent as the first generic item of
 * GroupAdminRequest and a separate value that fromValue maps back to an operation, with Unknown as
 * the fallback. Static helpers turn maps of user extension to permission integer into "ext=perm"
 * text and back. Another helper picks the one member whose permissions differ between two maps.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.Session;

import java.util.HashMap;
import java.util.Map;

public enum GroupOperation
{
    CreateGroup             ("100",    "0"),
    AddMember               ("101",    "1"),
    JoinGroup               ("-1",     "2"),
    RemoveGroupMembers      ("102",    "4"),
    LeaveGroup              ("103",    "3"),
    GetGroupDetails         ("104",   "-1"),
    DeleteGroup             ("105",    "8"),
    GetGroups               ("106",   "-1"),
    SetPermissions          ("107",    "6"),
    AddPermissions          ("108",    "5"),
    RemovePermissions       ("109",    "7"),
    Unknown                 ("",       "");

    private static final String TAG = GroupOperation.class.getName();
    private static final Map<String, GroupOperation> byCode = new HashMap<String, GroupOperation>();
    private static final Map<String, GroupOperation> byValue = new HashMap<String, GroupOperation>();

    private final String code;
    private final String value;

    /**
     * Filled once at class load, after all constants exist; where two constants share a key, the
     * later one overwrites the earlier.
     */
    static
    {
        for (final GroupOperation groupOperation : GroupOperation.values())
        {
            byCode.put(groupOperation.getCode(), groupOperation);
        }
        for (final GroupOperation groupOperation : GroupOperation.values())
        {
            byValue.put(groupOperation.getValue(), groupOperation);
        }
    }

    private GroupOperation(final String code, final String value)
    {
        this.code = code;
        this.value = value;
    }

    public String getCode()
    {
        return code;
    }
    public String getValue()
    {
       return value;
    }
    /**
     * A value not in byValue, or null, gives Unknown. "-1" is shared by GetGroupDetails and
     * GetGroups, so the map keeps GetGroups, put last, and fromValue("-1") returns it.
     */
    public static GroupOperation fromValue(final String value)
    {
        GroupOperation operation = byValue.get(value);
        if (operation == null)
        {
            operation = Unknown;
        }
        return operation;
    }
    /**
     * Example: {5=1, 7=2} becomes "5=1,7=2" in the map's iteration order; an empty map gives "".
     */
    public static String formatPermissions(final Map<Long,Integer> permissions)
    {
        final StringBuilder result = new StringBuilder();
        for (final long key : permissions.keySet())
        {
            result.append(key).append("=").append(permissions.get(key)).append(",");
        }
        // drop the trailing separator
        if (result.length() > 0)
        {
            result.deleteCharAt(result.length()-1);
        }
        return result.toString();
    }
    /**
     * Checks in order and returns at the first hit. If current is null or empty, it returns the
     * user's own extension when new contains it, else new's first key. If new is null or empty, it
     * returns current's first key. Otherwise it returns the first current key absent from new,
     * then the first new key absent from current, then the first key whose value changed. Both
     * maps empty or null, or equal, give "". Example: current {5=1,7=2} and new {5=1,7=3} give
     * "7".
     */
    public static String findAffectedMember(final Map<Long,Integer> currentPermissions, final Map<Long,Integer>newPermissions)
    {
        String affectedMember = ""; // stays empty when no affected member can be found

        if ((currentPermissions != null && currentPermissions.size() != 0)||
                (newPermissions != null && newPermissions.size() != 0))
        {
            // prefer our own user when it is among the new permissions
            if (currentPermissions == null || currentPermissions.size() == 0)
            {
                // The loop body returns on its first pass either way, so only one key is read; the
                // own-extension check does not depend on that key.
                for (final long userExtKey : newPermissions.keySet())
                {
                    final long userExt = com.peltadex.android.horizoncalllibrary.SettingsStore.getLong(
                            com.peltadex.android.horizoncalllibrary.Setting.UserExt);

                    if (newPermissions.containsKey(userExt))
                    {
                        affectedMember = String.valueOf(userExt);
                        Session.logDebug(TAG, "Affected member is: " + userExt + ", currentPermissions null/0");
                        return affectedMember;
                    }
                    else
                    {
                        affectedMember = String.valueOf(userExtKey);
                        Session.logDebug(TAG, "Affected member is: " + userExtKey +", currentPermissions null/0");
                        return affectedMember;
                    }
                }
            }
            if (newPermissions == null || newPermissions.size() == 0)
            {
                if (currentPermissions != null)
                    for (final long currentPermissionsKey : currentPermissions.keySet())
                    {
                        affectedMember = String.valueOf(currentPermissionsKey);
                        Session.logDebug(TAG, "Affected member is: " + currentPermissionsKey+", newPermissions null/0");
                        return affectedMember;
                    }
            }
            if (currentPermissions != null)
                for (final long currentPermissionsKey : currentPermissions.keySet())
                {
                    if (newPermissions != null)
                        if (!newPermissions.containsKey(currentPermissionsKey))
                        {
                            Session.logDebug(TAG, "Affected member is: " + currentPermissionsKey +
                                    ", newPermissions did not have this member,  current did");
                            return String.valueOf(currentPermissionsKey);
                    }
                }
            if (newPermissions != null)
                for (final long newPermissionsKey : newPermissions.keySet())
                {
                    if (currentPermissions != null)
                        if (!currentPermissions.containsKey(newPermissionsKey))
                        {
                            Session.logDebug(TAG, "Affected member is: " + newPermissionsKey +
                                    ", currentPermissions did not have this member,  new did");
                            return String.valueOf(newPermissionsKey);
                        }
                }

            // By here both maps are non-empty and hold the same keys, since the two loops above
            // return on any key missing from either side, so get finds each key.
            if (currentPermissions != null)
                for (final long currentPermissionsKey : currentPermissions.keySet())
                {
                    if (newPermissions.get(currentPermissionsKey).intValue() != currentPermissions.get(currentPermissionsKey).intValue())
                    {
                        Session.logDebug(TAG, "Affected member is: " + currentPermissionsKey + ", permission value " +
                                "changed");
                        return String.valueOf(currentPermissionsKey);
                    }
                }
        }

        return affectedMember;
    }

    @SuppressLint("UseSparseArrays")
    public static Map<Long,Integer> parsePermissions(final String permissionString)
    {
        final Map<Long,Integer> permissions = new HashMap<Long, Integer>();
        final String [] memberPermissions = permissionString.split(",");
        for (final String memberPermissionString : memberPermissions)
        {
            final String [] memberPermissionOption = memberPermissionString.split("=");
            if (memberPermissionOption.length > 1)
            {
                permissions.put(Long.valueOf(memberPermissionOption[0]), Integer.valueOf(memberPermissionOption[1]));
            }
        }
        return permissions;
    }
}
