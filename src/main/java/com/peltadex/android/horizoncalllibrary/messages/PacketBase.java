/*
 * Holds a packet's encoded bytes, which the shown subclasses fill in their constructors.
 */
package com.peltadex.android.horizoncalllibrary.messages;

public class PacketBase {
    protected byte[] data;

    public byte[] getData() {
        return data;
    }
}
