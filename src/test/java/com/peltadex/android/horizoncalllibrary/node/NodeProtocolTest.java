/*
 * Pins down the byte layout of node requests, the length-keeping ByteCipher and the 20-byte
 * signature at the end of each packet. setUp fills the settings a request reads: user number,
 * terminal ID, billing ID, three terminal pins and the PIN. Packets are built with a fixed
 * four-byte SEED so that assertSignedWith can recompute the digest with
 * DigestHelper.digestCombined. Fields are read little-endian at fixed offsets.
 */
package com.peltadex.android.horizoncalllibrary.node;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.messages.Instruction;
import com.peltadex.android.horizoncalllibrary.messages.SecureChatRequest;
import com.peltadex.android.horizoncalllibrary.protocol.DigestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The node protocol's rules: the request layout, the cipher and the signature the server checks. */
@RunWith(RobolectricTestRunner.class)
public class NodeProtocolTest {
    private static final long ME = 447700200001L;
    /**
     * The same seed is given to each request and to assertSignedWith; changing it in one place
     * only would break the signature check.
     */
    private static final byte[] SEED = {1, 2, 3, 4};

    @Before
    public void setUp() {
        AppTestSupport.reset();
        SettingsStore.setLong(Setting.UserExt, ME);
        SettingsStore.setString(Setting.TerminalID, "T123456789");
        SettingsStore.setLong(Setting.BillingID, 77);
        SettingsStore.setLong(Setting.TerminalPin1, 11);
        SettingsStore.setLong(Setting.TerminalPin2, 22);
        SettingsStore.setLong(Setting.TerminalPin3, 33);
        // These three pins and the PIN are the values the tests pass to assertSignedWith as key
        // and PIN arguments.
        SettingsStore.setLong(Setting.UserPIN, 4321);
    }

    @Test
    public void byteCipherKeepsTheLengthAndDecodesWhatItEncodes() {
        byte[] plain = "ClientRouting,Phone".getBytes(StandardCharsets.UTF_8);
        // Output length equals input length, so a packet's length can be worked out before coding;
        // decode and decrypt both undo encode, and empty input gives empty output.
        byte[] coded = ByteCipher.encode(plain);
        assertEquals(plain.length, coded.length);
        assertFalse(Arrays.equals(plain, coded));
        assertArrayEquals(plain, ByteCipher.decode(coded));
        assertArrayEquals(plain, ByteCipher.decrypt(coded));
        assertEquals(0, ByteCipher.encode(new byte[0]).length);
    }

    /** The offsets the stand-in server (stubs.server.Wire) reads a request at. */
    @Test
    public void registerPacketHasTheLayoutTheServerReads() throws Exception {
        byte[] p = new com.peltadex.android.horizoncalllibrary.messages.RegisterRequest(SEED, ME, false, ClientEvent.None).getData();
        ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x9E8E9E8C, b.getInt(0));
        // Offset 10 holds, as an unsigned u16, the length of everything after the first 12 bytes.
        assertEquals(p.length - 12, b.getShort(10) & 0xFFFF);
        assertEquals(Instruction.Register.getCode(), b.getInt(12));
        // The terminal ID takes 10 ASCII bytes from 16, then the billing ID sits at 26 and the
        // user number at 34 and again at 54.
        assertEquals("T123456789", new String(p, 16, 10, StandardCharsets.US_ASCII));
        assertEquals(77, b.getLong(26));
        assertEquals(ME, b.getLong(34));
        assertEquals(ME, b.getLong(54));
        // Byte 66 is the item count; a Register carries 5 items.
        assertEquals(5, p[66]);
        // Items: [u16 plain length][coded bytes]; the third is the device info.
        assertEquals(0, b.getShort(67));
        assertEquals(0, b.getShort(69));
        // The first two items are empty, so the third starts at 71: its u16 length, then its coded
        // bytes from 73.
        int infoLength = b.getShort(71);
        String info = new String(ByteCipher.decode(Arrays.copyOfRange(p, 73, 73 + infoLength)), StandardCharsets.UTF_8);
        assertEquals(NodeMessage.getDeviceInfo(), info);
        assertSignedWith(p, 11, 22, 33, 4321);
    }

    /** A request whose text items are all empty still carries their length fields (it used to overflow). */
    @Test
    public void packetWithOnlyEmptyItemsStillCountsTheirLengths() throws Exception {
        SettingsStore.setString(Setting.UserDIDList, "");
        // With the DID list set empty, all four items have length 0.
        byte[] p = new SecureChatRequest(SEED, 447700200002L).getData();
        ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(p.length - 12, b.getShort(10) & 0xFFFF);
        assertEquals(4, p[66]);
        for (int i = 0; i < 4; i++) {
            assertEquals(0, b.getShort(67 + 2 * i));
        }
        assertEquals(447700200002L, b.getLong(75));
        // Worked size: 67 plus four 2-byte length fields gives 75, then the int64 peer number and
        // the 20-byte signature, 103 bytes in all.
        assertEquals(75 + 8 + 20, p.length);
        assertSignedWith(p, 11, 22, 33, 4321);
    }

    /** The signature covers the packet, the greeting's seed, the three terminal keys and the PIN. */
    private static void assertSignedWith(byte[] p, long k1, long k2, long k3, long pin) throws Exception {
        // The signature is the last 20 bytes and covers everything before it.
        byte[] signed = Arrays.copyOf(p, p.length - 20);
        byte[] signature = Arrays.copyOfRange(p, p.length - 20, p.length);
        assertArrayEquals(DigestHelper.digestCombined(signed, SEED, k1, k2, k3, pin), signature);
        // Changing the PIN or one seed byte must change the digest, which shows both are inputs to
        // it.
        assertFalse(Arrays.equals(DigestHelper.digestCombined(signed, SEED, k1, k2, k3, pin + 1), signature));
        assertFalse(Arrays.equals(DigestHelper.digestCombined(signed, new byte[] {1, 2, 3, 5}, k1, k2, k3, pin), signature));
    }
}
