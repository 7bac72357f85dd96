/*
 * Runs node requests end to end against the test server from AppTestSupport: a registered user
 * receives another user's PutData over the push socket that registering opened, and refused
 * requests come back with the expected statuses. Each test starts from a reset, a running server
 * and an initialised Session, and finish tears it down. Provisioning a number makes it the current
 * user, so the next request is sent and signed as that number.
 */
package com.peltadex.android.horizoncalllibrary.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltadex.android.horizoncalllibrary.AppTestSupport;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Setting;
import com.peltadex.android.horizoncalllibrary.SettingsStore;
import com.peltadex.android.horizoncalllibrary.features.MessageType;
import com.peltadex.android.horizoncalllibrary.messages.ByteCipher;
import com.peltadex.android.horizoncalllibrary.messages.ByteSegment;
import com.peltadex.android.horizoncalllibrary.messages.ClientEvent;
import com.peltadex.android.horizoncalllibrary.messages.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.messages.PushData;
import com.peltadex.android.horizoncalllibrary.messages.UserCommand;
import com.peltadex.android.horizoncalllibrary.socket.TcpConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import stubs.server.ServerState;

/** The project's node requests against the stand-in server: register, store-and-forward, refusals. */
@RunWith(RobolectricTestRunner.class)
public class NodeExchangeTest {
    /**
     * Two numbers that get provisioned and one that is never provisioned here, used for the
     * refusals.
     */
    private static final long ALICE = 447700200011L, BOB = 447700200012L, NOBODY = 447700200099L;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        AppTestSupport.server();
        Session.initialise(); // as the app's start does: default_ip_address, which HostResolver falls back to
    }

    @After
    public void tearDown() {
        AppTestSupport.finish();
    }

    @Test
    public void aMessageFromOneUserArrivesOnTheOthersPushSocket() throws Exception {
        AppTestSupport.provision(BOB);
        RegisterRequest register = new RegisterRequest(BOB, false, false, ClientEvent.None);
        assertEquals(ResponseStatus.OK, register.execute());
        // Waits until the server lists BOB online; the register request's connection stays open
        // and serves as his push socket.
        AppTestSupport.waitFor("Bob's push channel", () -> AppTestSupport.server().isOnline(BOB));
        TcpConnection push = register.connection;

        // Provisioning ALICE switches the current user, so the envelope built below carries her
        // number as its sender.
        AppTestSupport.provision(ALICE);
        MessageEnvelope envelope = text("hello bob");
        PutDataRequest put = new PutDataRequest(BOB, envelope, MessageType.Text.getCode(), 12345L);
        assertEquals(ResponseStatus.OK, put.execute());

        // A push starts with a 56-byte header whose byte 5 holds the frame type.
        byte[] header = new byte[56];
        push.receiveFully(header, header.length, 10000);
        assertEquals(8, header[5]); // PushData
        PushData data = new PushData(header);
        // The header gives the size of the generic data that follows, which must be read off the
        // socket before the blob.
        byte[] generic = new byte[data.getGenericDataSize()];
        push.receiveFully(generic, generic.length, 10000);
        assertEquals(ALICE, data.getSenderUserExt());
        assertEquals(BOB, data.getRecipientUserExt());
        // The receiver acknowledges twice with an OK byte: once after header and generic data,
        // once after the blob.
        push.sendByte(ResponseStatus.OK.getCode());
        // The blob is exactly envelope.getSize bytes because ByteCipher keeps the length.
        byte[] blob = new byte[envelope.getSize()];
        push.receiveFully(blob, blob.length, 10000);
        push.sendByte(ResponseStatus.OK.getCode());
        MessageEnvelope received = new MessageEnvelope(String.valueOf(ALICE), ByteCipher.decrypt(blob), false);
        assertEquals("hello bob", new String(received.getSegment(MessageType.Text.getCode()).getData(), StandardCharsets.UTF_8));
        // The sender's reply info must equal the header id the recipient sees, tying the stored
        // message to the push.
        assertEquals(put.reader.getInfo(), String.valueOf(data.getHeaderId()));
    }

    @Test
    public void refusedRequestsComeBackAsErrors() throws Exception {
        ServerState.User carol = AppTestSupport.provision(447700200013L);
        AdminRequest wrongPin = new AdminRequest(UserCommand.VerifyPin, String.valueOf(carol.ext), String.valueOf(carol.pin + 1));
        // A wrong PIN is not a failed request: execute2 reports OK and the verdict is the first
        // response value.
        assertEquals(ResponseStatus.OK, wrongPin.execute2());
        assertEquals("Invalid", wrongPin.getResponse().getValues().get(0));
        AdminRequest rightPin = new AdminRequest(UserCommand.VerifyPin, String.valueOf(carol.ext), String.valueOf(carol.pin));
        rightPin.execute2();
        assertEquals("Valid", rightPin.getResponse().getValues().get(0));

        // PutData reads its status before the reply frame: a refusal must not send the envelope.
        PutDataRequest toNobody = new PutDataRequest(NOBODY, text("anyone?"), MessageType.Text.getCode(), 1L);
        // An unknown recipient is an Error whose text carries the code (-14) that messaging reads to offer SMS.
        assertEquals(ResponseStatus.Error, toNobody.execute());
        assertTrue(((String) toNobody.getResponse().getValues().get(0)).startsWith(ResponseStatus.NotFound.getCode() + ","));
        assertTrue(AppTestSupport.state().queued(NOBODY).isEmpty());

        // A stored PIN one off from the server's makes the signed register fail with
        // InvalidSignature.
        SettingsStore.setLong(Setting.UserPIN, carol.pin + 1);
        assertEquals(ResponseStatus.InvalidSignature, new RegisterRequest(carol.ext, false, false, ClientEvent.None).execute());

        // The current user is set to the unprovisioned number so the register is signed as NOBODY;
        // the server answers NotFound and never marks it online.
        SettingsStore.setLong(Setting.UserExt, NOBODY);
        RegisterRequest unknown = new RegisterRequest(NOBODY, false, false, ClientEvent.None);
        assertEquals(ResponseStatus.NotFound, unknown.execute());
        assertEquals(ResponseStatus.NotFound, unknown.getResponse().getStatus());
        assertFalse(AppTestSupport.server().isOnline(NOBODY));
    }

    private static MessageEnvelope text(String text) {
        // The sender is read from SettingsStore at call time, so it follows whichever number was
        // provisioned last.
        return new MessageEnvelope(String.valueOf(SettingsStore.getLong(Setting.UserExt)), Collections.singletonList(
                new ByteSegment(MessageType.Text.getCode(), text.getBytes(StandardCharsets.UTF_8))), true);
    }
}
