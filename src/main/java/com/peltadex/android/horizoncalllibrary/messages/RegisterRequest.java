/*
 * Builds the binary payload for a register or register-refresh instruction. The constructor fixes
 * the event type first, because buildParams reads it. buildParams then assembles five string
 * parameters from device info, settings and session state, and buildPushToken encodes the
 * push-token trailer. Both feed a Packet whose header bytes become this request's data.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.node.NodeMessage;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RegisterRequest extends PacketBase {

    private final ClientEvent eventType;

    public RegisterRequest(byte requestKey[], long userId, boolean refresh, ClientEvent eventType) {
        // A plain register always reports ClientEvent.None; only a refresh carries the caller's
        // event.
        this.eventType = refresh ? eventType : ClientEvent.None;
        byte[][] params = buildParams();
        byte[] bytes = buildPushToken();
        Packet packet =
                refresh ?
                        new Packet(requestKey, Instruction.RegisterRefresh, userId, 0, (byte) 5,
                                params,
                                bytes, false) :
                        new Packet(requestKey, Instruction.Register, userId, 0, (byte) 5,
                                params,
                                bytes, false);
        // data is sized to the header exactly, so the put below copies it with no slack.
        this.data = new byte[packet.getHeader().length];
        ByteBuffer buffer = ByteBuffer.wrap(this.data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(packet.getHeader());
    }

    protected byte[][] buildParams() {
        NodeMessage nodeMessage = new NodeMessage();
        String ip = nodeMessage.getDeviceInfo();

        boolean pushNoteEnabled =
                SettingsStore.getBooleanByKey(Setting.PushNotificationsEnabled);
        boolean pushNoteTokenSent =
                SettingsStore.getBooleanByKey(Setting.PushNotificationTokenSent);
        String tokenParam = "";

        // The token and session identifier are joined with ';' only when push notifications are
        // enabled and the token is marked sent. Otherwise the parameter stays empty.
        if (pushNoteEnabled && pushNoteTokenSent) {
            tokenParam = SettingsStore.getString(Setting.PushNotificationToken) + ";" +
                    Session.gcmIdentifier;
        }

        // On EndCall a queued pending number is appended, so token part "t;g" and number "123"
        // give "t;g;123". The session field is then cleared, so the number is reported only once.
        if (eventType.equals(ClientEvent.EndCall) && !Session.pendingNumber.isEmpty()) {
            tokenParam = tokenParam.isEmpty() ? Session.pendingNumber :
                    tokenParam + ";" + Session.pendingNumber;

            Session.pendingNumber = "";
        }

        String params[] =
                new String[]{"", "", ip, eventType.toString(),
                        tokenParam
                };
        int sizes[] = new int[]{5, ip.getBytes().length};
        // The array is created with five rows, and each row is replaced below with the exact bytes
        // of its parameter, so the preallocated row length does not shape the result.
        byte[][] res = (byte[][]) Array.newInstance(byte.class, sizes);
        res[0] = params[0].getBytes();
        res[1] = params[1].getBytes();
        res[2] = params[2].getBytes();
        res[3] = params[3].getBytes();
        res[4] = params[4].getBytes();
        return res;

    }

    protected byte[] buildPushToken() {

        boolean pushNoteEnabled =
                SettingsStore.getBooleanByKey(Setting.PushNotificationsEnabled);
        boolean pushNoteTokenSent =
                SettingsStore.getBooleanByKey(Setting.PushNotificationTokenSent);

        byte[] bytes;

        // Trailer layout is four zero bytes, a one-byte token length, the token, a one-byte
        // identifier length, then the identifier. A 10-byte token and a 5-byte identifier give
        // 4+1+10+1+5 = 21 bytes.
        if (pushNoteEnabled && pushNoteTokenSent) {
            byte[] token =
                    SettingsStore.getString(Setting.PushNotificationToken)
                            .getBytes();
            int size4Bytes = 4;
            int size1Byte = 1;
            int tokenSize = token.length;
            byte[] gcmId = Session.gcmIdentifier.getBytes();
            byte gcmIdSize = (byte) gcmId.length;
            int size = size4Bytes + size1Byte + tokenSize + size1Byte + gcmIdSize;
            bytes = new byte[size];
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(0); // 4 zeros bytes
            byteBuffer.put((byte) tokenSize); // byte size
            byteBuffer.put(token); // the token size indicated by prev field
            byteBuffer.put(gcmIdSize); // byte size
            byteBuffer.put(gcmId); // the cgm ID size indicated by prev field

        } else {
            // Without an enabled, sent token the trailer is only the four zero bytes.
            bytes = new byte[4];
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt(0);
        }

        return bytes;
    }
}
