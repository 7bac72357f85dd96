/*
 * Holds one group member's number and a role byte from MediaKind, parses a "(Banned)" marker out
 * of raw member strings, and orders members so that larger type bytes come first.
 */
package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.protocol.MediaKind;

public class GroupMember implements Comparable {
    protected String number;
    protected byte type;

    /**
     * The marker is removed wherever it appears, and trimming happens after that. So "
     * 447700(Banned) " becomes "447700" with type BANNED. A string without the marker gets
     * DEFAULT.
     */
    public GroupMember(String number) {
        byte type = MediaKind.DEFAULT;
        if (number.contains("(Banned)")) {
            type = MediaKind.BANNED;
            number = number.replace("(Banned)", "");
        }
        this.number = number.trim();
        this.type = type;
    }

    /**
     * Stores the number and type as given, with no trimming and no marker check.
     */
    public GroupMember(String number, byte type) {
        this.number = number;
        this.type = type;
    }

    /**
     * Returns the other member's type minus this one, so an ascending sort puts larger type bytes
     * first. With this at 1 and the other at 3, it returns 2, which places this member after the
     * other.
     */
    public int compareByType(GroupMember member) {
        return member.getType() - type;
    }

    public boolean isAdmin() {
        return type == MediaKind.ADMIN;
    }

    public boolean isOwner() {
        return type == MediaKind.OWNER;
    }

    public boolean isNormal() {
        return type == MediaKind.NORMAL;
    }

    public int compareTo(Object another) {
        return compareByType((GroupMember) another);
    }

    public boolean isBanned() {
        return type == MediaKind.BANNED;
    }

    public String getNumber() {
        return number;
    }

    public byte getType() {
        return type;
    }
}
