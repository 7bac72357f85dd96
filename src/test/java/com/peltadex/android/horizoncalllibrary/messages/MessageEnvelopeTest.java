/*
 * Checks that each segment kind tried here survives the trip from a sender's segment list, through
 * ByteCipher's wire coding, back into a parsed envelope, and that createMessage turns the parsed
 * segments into the expected ChatMessage subclass or into null. The seg and le helpers build
 * segments and little-endian payloads. roundTrip encodes the envelope, checks the wire length
 * against getSize, decrypts, compares every sent segment's bytes and returns the created message.
 * A second test feeds raw byte arrays straight to the parser to pin down how it handles a
 * cut-short segment, protocol 0 and an unrecognised protocol byte.
 */
package com.peltadex.android.horizoncalllibrary.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.features.ChatMessage;
import com.peltadex.android.horizoncalllibrary.features.DataFileSegment;
import com.peltadex.android.horizoncalllibrary.features.EmailMessage;
import com.peltadex.android.horizoncalllibrary.features.GpsCoordsMessage;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.features.RecallMessageItem;
import com.peltadex.android.horizoncalllibrary.features.ScreenshotMessage;
import com.peltadex.android.horizoncalllibrary.features.StickerMessage;
import com.peltadex.android.horizoncalllibrary.features.TextMessage;
import com.peltadex.android.horizoncalllibrary.features.TypingMessage;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message envelope: each segment kind as the sender codes it (DataUploadTask's layouts), through
 * the wire form (ByteCipher, as PutData sends and the push delivers it) and back into the message
 * the receiving app stores.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageEnvelopeTest {

    @Before
    public void setUp() {
        // Session gets the Robolectric application as its context before each test, so code under
        // test that asks Session for a context finds one.
        Session.setContext(RuntimeEnvironment.getApplication());
    }

    private static ByteSegment seg(MessageType type, byte[] data) {
        // A segment is only the type's numeric code plus raw bytes; the layout check below shows
        // each code taking a single byte on the wire.
        return new ByteSegment(type.getCode(), data);
    }

    private static ByteSegment seg(MessageType type, String text) {
        // Text payloads are UTF-8 bytes, so the string assertions only match if the receiving side
        // decodes them as UTF-8 too.
        return seg(type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static ByteBuffer le(int size) {
        // Numeric payloads are little-endian like the int32 length fields; for example
        // le(4).putInt(17) gives the bytes 17, 0, 0, 0.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Sends the segments as the sender does and reads what the receiver makes of them. */
    private static ChatMessage roundTrip(ByteSegment... segments) {
        List<ByteSegment> list = new ArrayList<>(java.util.Arrays.asList(segments));
        MessageEnvelope sent = new MessageEnvelope("447700400001", list, false);
        // ByteCipher.encode keeps the length, so the wire array must be exactly getSize bytes, the
        // count a receiver reads for the blob.
        byte[] wire = ByteCipher.encode(sent.getData());
        assertEquals(sent.getSize(), wire.length);
        MessageEnvelope received = new MessageEnvelope("447700400001", ByteCipher.decrypt(wire), false);
        // Every sent segment must be found again by its type with identical bytes, so a segment
        // dropped or cut short by the parser fails here before createMessage runs.
        for (ByteSegment s : segments) {
            assertArrayEquals(s.getData(), received.getSegment(s.getType()).getData());
        }
        // The result can be null, as with the credit transfer and the unnamed file below.
        return received.createMessage("447700400001");
    }

    @Test
    public void eachSegmentKindComesBackAsTheMessageItWasSentAs() throws Exception {
        // layout: protocol 2, count, then type | int32 LE length | data per segment
        MessageEnvelope two = new MessageEnvelope("1", java.util.Arrays.asList(seg(MessageType.Text, "hi"), seg(MessageType.Receipt, new byte[] {3, 0, 0, 0})), false);
        // Traced: protocol 2, count 2, then Text's code 1, length 2,0,0,0 and 'h','i', then
        // Receipt's code 16, length 4,0,0,0 and its four bytes; 18 bytes in all.
        assertArrayEquals(new byte[] {2, 2, 1, 2, 0, 0, 0, 'h', 'i', 16, 4, 0, 0, 0, 3, 0, 0, 0}, two.getData());

        // TimeToLive carries 17 as int32 LE and comes back from getExpiry; the From segment
        // becomes the label.
        ChatMessage text = roundTrip(seg(MessageType.Text, "Hello"), seg(MessageType.TimeToLive, le(4).putInt(17).array()),
                seg(MessageType.From, "447700400009"));
        assertTrue(text instanceof TextMessage);
        assertEquals("Hello", text.toString());
        assertEquals(17, text.getExpiry());
        assertEquals("447700400009", text.getLabel());

        // a credit transfer rides on a Text and makes no message
        assertNull(roundTrip(seg(MessageType.Text, "5.00"), seg(MessageType.CreditTransfer, le(12).putLong(447700400002L).putInt(500).array())));

        // EmailFrom and EmailSubject turn the envelope into an EmailMessage, while the Text
        // segment still supplies its toString.
        EmailMessage email = (EmailMessage) roundTrip(seg(MessageType.EmailFrom, "ann@example.com"), seg(MessageType.EmailSubject, "Re: Lunch"),
                seg(MessageType.Text, "See you"), seg(MessageType.From, "ann@example.com"));
        assertEquals("ann@example.com", email.getAddress());
        assertEquals("Re: Lunch", email.getSubjectLine());
        assertEquals("See you", email.toString());

        // The sticker code's last three characters become a separate path part, so abcdef001 ends
        // in abcdef/001.
        StickerMessage sticker = (StickerMessage) roundTrip(seg(MessageType.Sticker, "abcdef001"), seg(MessageType.Text, "Smile"));
        assertTrue(sticker.getFrom().endsWith("abcdef/001"));
        assertEquals("Smile", sticker.toString());

        // A single TypingOrSeen byte selects the status: 1 reads as typing, 0 as seen.
        assertTrue(((TypingMessage) roundTrip(seg(MessageType.TypingOrSeen, new byte[] {1}))).getStatus().isTyping());
        assertTrue(((TypingMessage) roundTrip(seg(MessageType.TypingOrSeen, new byte[] {0}))).getStatus().isSeen());
        assertTrue(roundTrip(seg(MessageType.Screenshot, new byte[] {0})) instanceof ScreenshotMessage);
        // RecallMessage holds the id of the message to withdraw as an int64 LE, here 4242.
        assertEquals(4242L, ((RecallMessageItem) roundTrip(seg(MessageType.RecallMessage, le(8).putLong(4242).array()))).getRecalledId());

        byte[] speex = {1, 2, 3, 4, 5};
        // VoiceMail bytes plus a Duration of 7 as int32 LE give a DataFileSegment whose duration
        // is 7.
        DataFileSegment voice = (DataFileSegment) roundTrip(seg(MessageType.VoiceMail, speex), seg(MessageType.Duration, le(4).putInt(7).array()));
        assertEquals(7, voice.getDuration());

        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 9, 9};
        // Image payloads are written to a file: getFrom returns its path, the extension follows
        // the segment type, and the file holds exactly the sent bytes.
        ChatMessage picture = roundTrip(seg(MessageType.Jpeg, jpeg));
        assertEquals(MessageType.Jpeg.getCode(), picture.getType());
        assertTrue(picture.getFrom().endsWith(".jpg"));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(picture.getFrom()).toPath()));
        assertTrue(roundTrip(seg(MessageType.Png, new byte[] {(byte) 0x89, 'P'})).getFrom().endsWith(".png"));
        assertEquals(MessageType.Mp4.getCode(), roundTrip(seg(MessageType.Mp4, new byte[] {0, 0, 0, 24})).getType());

        // Binary content is stored under the name from FileName, with the Binary bytes as the
        // file's contents.
        ChatMessage file = roundTrip(seg(MessageType.Binary, "agenda"), seg(MessageType.FileName, "agenda.txt"));
        assertTrue(file.getFrom().endsWith("agenda.txt"));
        assertEquals("agenda", new String(Files.readAllBytes(new File(file.getFrom()).toPath()), StandardCharsets.UTF_8));
        // a file without its name is not taken
        assertNull(roundTrip(seg(MessageType.Binary, "agenda")));

        byte[] caption = "Meet here".getBytes(StandardCharsets.UTF_8);
        // GpsCoords layout: float latitude, float longitude, int32 value, int32 caption length,
        // then the caption; 16 header bytes plus 9 caption bytes.
        GpsCoordsMessage place = (GpsCoordsMessage) roundTrip(seg(MessageType.GpsCoords,
                le(16 + caption.length).putFloat(51.5f).putFloat(-0.125f).putInt(20).putInt(caption.length).put(caption).array()));
        // The three numbers come back joined by semicolons, and the caption becomes the message
        // text.
        assertEquals("51.5;-0.125;20", place.getFrom());
        assertEquals("Meet here", place.toString());

        // GroupDetails text is semicolon-separated fields ending in a comma list of number=value
        // pairs; together with a From it becomes an event whose text says the group was created.
        ChatMessage event = roundTrip(seg(MessageType.GroupDetails, "999200001;Hikers;0;447700400002=511,447700400001=127"),
                seg(MessageType.From, "447700400002"));
        assertEquals(MessageType.GroupDetails.getCode(), event.getType());
        assertTrue(event.toString(), event.toString().contains("created the group"));
    }

    @Test
    public void parsingStopsAtABadLengthAndReadsTheLegacyLayout() {
        // The second segment claims type 1 with length 9 but only one byte follows, so parsing
        // keeps the first Text and stops rather than reading past the end.
        byte[] truncated = {2, 2, 1, 2, 0, 0, 0, 'o', 'k', 1, 9, 0, 0, 0, 'x'};
        MessageEnvelope e = new MessageEnvelope("1", truncated, false);
        assertEquals("ok", new String(e.getSegment(MessageType.Text.getCode()).getData(), StandardCharsets.UTF_8));
        // No second Text is found, which shows the cut-short segment was dropped rather than kept
        // partly filled.
        assertNull(e.findSegment(MessageType.Text.getCode(), 2));
        // protocol 0 counts the 5-byte segment header in its length
        MessageEnvelope legacy = new MessageEnvelope("1", new byte[] {0, 1, 1, 7, 0, 0, 0, 'o', 'k'}, false);
        // Under protocol 0, the length 7 minus the 5-byte header leaves the two bytes 'ok'.
        assertEquals("ok", new String(legacy.getSegment(MessageType.Text.getCode()).getData(), StandardCharsets.UTF_8).trim());
        // Protocol byte 5, neither 0 nor 2, yields no segments at all.
        assertEquals(0, new MessageEnvelope("1", new byte[] {5, 1, 1, 1, 0, 0, 0, 'x'}, false).segments.size());
    }
}
