/*
 * Builds the binary payload for a route instruction. The constructor stores surfName first,
 * because buildParams reads it. buildParams then derives the routing mode and caller-id
 * parameters, and buildFriendlyNameBytes encodes a timestamped display-name trailer. Both go into
 * a Packet whose header bytes become data.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.features.TimeProvider;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteRequest extends PacketBase {

    private static final String logTag = RouteRequest.class.getName();
    protected final String surfName;

    public RouteRequest(byte requestKey[], long userId, boolean isMobile, boolean SPS,
                        boolean isCollectCall, String number, String surfName, boolean isCallThroughData) {
        this.surfName = surfName;
        byte[][] params = buildParams(isMobile, userId, isCollectCall, number, isCallThroughData);
        byte[] bytes = buildFriendlyNameBytes();
        Packet req = new Packet(requestKey, Instruction.Route, userId, 0, (byte) 5, params, bytes, SPS);
        int size = req.getHeader().length;
        this.data = new byte[size];
        ByteBuffer buffer = ByteBuffer.wrap(this.data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(req.getHeader());
    }

    private String getExtra() {
        return "";
    }

    protected byte[][] buildParams(boolean isMobile, long userId, boolean isCollectCall, String number,
                                   boolean isCallThroughData) {
        NodeMessage nm = new NodeMessage();
        String ip = nm.getDeviceInfo();
        String cidNumber = nm.pickCallerId(userId);
        String extra = getExtra();
        String params[] =

                new String[]{"ClientRouting", isCollectCall ? "CollectCall" : "", ip, cidNumber,
                        extra};
        // The mode string grows from "ClientRouting". A surf name wins and gives
        // "ClientRoutingSurf:x". Otherwise mobile gives "ClientRoutingLine", or
        // "ClientRoutingLineOnly" when the call goes through data, and non-mobile gives
        // "ClientRoutingPhone".
        if (StringUtils.isNotEmpty(surfName)) {
            params[0] += "Surf:" + surfName;
        }
        else {
            if (isMobile) {
                params[0] += "Line";
                if (isCallThroughData) {
                    params[0] += "Only";
                }
            }
            else {
                params[0] += "Phone";
            }
        }
        Integer max;
        // The second dimension is the longest of these byte lengths. Every row is reassigned
        // below, though, so only the row count of five carries into the result.
        List<Integer> sizes = Arrays.asList(params[0].getBytes().length, ip.getBytes().length, extra.getBytes().length);
        max = Collections.max(sizes);
        int sizes2[] = new int[]{5, max};

        byte[][] res = (byte[][]) Array.newInstance(byte.class, sizes2);
        res[0] = params[0].getBytes();
        res[1] = params[1].getBytes();
        res[2] = params[2].getBytes();
        res[3] = params[3].getBytes();
        // A blank number is sent as an empty fifth parameter instead of its own bytes.
        if (StringUtils.isBlank(number)) {
            res[4] = "".getBytes();
        }
        else {
            res[4] = number.getBytes();
        }
        return res;
    }

    protected byte[] buildFriendlyNameBytes() {
        String name = SettingsStore.getString(Setting.FriendlyName);
        // Names longer than 15 characters are cut to 11 characters plus " ...", exactly 15 in
        // total. A 20-character name becomes its first 11 characters, a space and three dots.
        if (name.length() > 15) {
            name = name.substring(0, 11) + " ...";
        }
        byte displayName[] = new byte[0];
        if (name.length() > 0) {
            try {
                displayName = name.getBytes("UTF-8");

            } catch (UnsupportedEncodingException e) {
                // On failure displayName stays empty, so the trailer carries a zero name length.
                Session.logDebug(logTag, "Error getting bytes from friendly name");
            }
        }
        // Trailer layout is eight zero bytes, the TimeProvider.now() value as a little-endian
        // long, a one-byte name length, then the UTF-8 name. An empty name yields 17 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(16 + 1 + displayName.length).order(ByteOrder
                .LITTLE_ENDIAN);
        buffer.putLong(0);
        buffer.putLong(TimeProvider.now());
        buffer.put((byte) displayName.length);
        buffer.put(displayName);
        return buffer.array();
    }

}
