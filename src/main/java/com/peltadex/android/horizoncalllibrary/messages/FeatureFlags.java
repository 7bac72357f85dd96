/*
 * Maps a server bit mask onto feature flags. Each of the first nine constants owns one bit, and
 * fromBits splits an int into the matching set. The group-role checks build on that set.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import android.annotation.SuppressLint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FeatureFlags {
    Calls(0x1),
    Texts(0x2),
    Pictures(0x4),
    Video(0x8),
    VoiceMails(0x10),
    Binary(0x20),
    Gps(0x40),
    GroupAdmin(0x80),
    GroupOwner(0x100),
    None(0x0),
    Unknown(-1);
    @SuppressLint("UseSparseArrays")
    private final static Map valueMap = new HashMap();
    private static final EnumSet<FeatureFlags> groupRoles =
            EnumSet.of(GroupOwner, GroupAdmin);
    private int value;

    static {
        for (FeatureFlags entry : FeatureFlags.values()) {
            valueMap.put(entry.getValue(), entry);
        }
    }

    FeatureFlags(int value) {
        this.value = value;
    }

    public static EnumSet fromBits(int bits) {
        EnumSet flags;
        try {
            FeatureFlags[] values = FeatureFlags.values();
            flags = EnumSet.noneOf(FeatureFlags.class);
            while (bits != 0) {
                int offset = Integer.numberOfTrailingZeros(bits);
                // Clearing the lowest set bit on each pass ends the loop after exactly one
                // iteration per set bit.
                bits ^= Integer.lowestOneBit(bits);
                // The bit position doubles as an index into values() because the nine single-bit
                // constants are declared first. Any bit from position 9 up becomes Unknown, so
                // 0x201 gives {Calls, Unknown}.
                flags.add(offset < None.ordinal() ? values[offset] : Unknown);
            }
        } catch (NumberFormatException e) {
            flags = EnumSet.of(Unknown);
        }
        return flags;
    }

    public static boolean hasGroupRole(int bits) {
        EnumSet flags = fromBits(bits);
        // removeAll reports whether the set changed, so this is true when GroupOwner, GroupAdmin
        // or both were present.
        return flags.removeAll(groupRoles);
    }

    public static boolean isGroupOwner(int bits) {
        EnumSet flags = fromBits(bits);
        return flags.contains(GroupOwner);
    }

    public int getValue() {

        return value;
    }
}
