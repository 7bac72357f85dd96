package com.peltadex.android.horizoncalllibrary.messages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An enum for the node commands.
 *
 * @see Packet
 * @see Packet#getHeader()
 */
public enum Instruction {
    /**
     *  Register = 1
     */
    Register(1),
    /**
     *  RegisterRefresh = 2
     */
    RegisterRefresh(2),
    /**
     *  PutSms = 3
     */
    PutSms(3),
    /**
     *  Unregister = 4
     */
    Unregister(4),
    /**
     *  CheckIfRegistered = 5
     */
    CheckIfRegistered(5),
    /**
     *  Route = 6
     */
    Route(6),
    /**
     *  ReroutedFlag = Integer.MIN_VALUE
     */
    ReroutedFlag(Integer.MIN_VALUE),
    /**
     *  ReplyMessageOutOfDate = 7
     */
    ReplyMessageOutOfDate(7),
    /**
     *  PushDataTerminal = 8
     */
    PushDataTerminal(8),
    /**
     *  PushAck = 9
     */
    PushAck(9),
    /**
     *  CloseSocket = 12
     */
    CloseSocket(12),
    /**
     *  KeepOpen = 13
     */
    KeepOpen(13),
    /**
     *  PutDataMessage = 15
     */
    PutDataMessage(15),
    /**
     *  GetDataMessage = 16
     */
    GetDataMessage(16),
    /**
     *  ReadReceipt = 17
     */
    ReadReceipt(17),
    /**
     *  ReversePing = 18
     */
    ReversePing(18),
    /**
     *  CheckUserExt = 20
     */
    CheckUserExt(20),
    /**
     *  AlertEvent = 21
     */
    AlertEvent(21),
    /**
     *  Surf = 22
     */
    Surf(22),
    /**
     *  ClientJoinConferencePhone = 24
     */
    ClientJoinConferencePhone(24),
    /**
     *  ClientJoinConferenceLine = 25
     */
    ClientJoinConferenceLine(25),
    /**
     *  SecureChat = 26
     */
    SecureChat(26),
    /**
     *  AdminTerminal = 60
     */
    AdminTerminal(60),

    /**
     *  Error = -1
     */
    Error(-1),
    /**
     *  WrongSignature = -2
     */
    WrongSignature(-2),

    /**
     *  Admin = 10000
     */
    Admin(10000),
    /**
     *  None = 10001
     */
    None(10001);

    /**
     * Raw command number as used by the node, for example 6 for Route.
     */
    private final int code;  //The integer value corresponding to the command.
    private final byte[] encodedCode;  //The encoded bytes of the command.

    /**
     * Runs once per constant when the enum loads, so the encoded bytes are built once and shared.
     */
    private Instruction(int code) {
        this.code = code;
        // Four bytes, lowest first. For example, Route(6) gives 06 00 00 00, Error(-1) gives FF FF
        // FF FF and ReroutedFlag gives 00 00 00 80.
        encodedCode = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(code).array();
    }

    /**
     * Returns the plain int, not the encoded bytes.
     */
    public int getCode() {return code;}
}
