/*
 * Maps each push payload field to the numeric string key it is sent under; getValue returns that
 * key for Bundle.getString lookups.
 */
package com.peltadex.android.horizoncalllibrary.gcm;

public enum PushField {
    instruction("1"),
    fqdn("2"),
    ip("3"),
    conversationId("4"),
    numberDialled("5"),
    tcpPort("6"),
    genericData("7"),
    charging("8"),
    creditBalance("9"),
    minUnitsRealTime("10"),
    dataCoefRealTime("11"),
    mtcCoefs("12"),
    c0("13"),
    c1("14"),
    c2("15"),
    recipientUserExt("16"),
    senderUserExt("17"),
    headerId("18"),
    messageId("19"),
    cdrToken("20"),
    senderNodeId("21"),
    fileSize("22"),
    recipientNodeId("23"),
    adminCommand("24"),
    dnis("25"),
    callerUserExt("26"),
    receivedDate("27"),
    typingSignal("28"),
    appPermissions("29"),
    conferenceNumber("30");

    /**
     * Set once by the constructor and read through getValue.
     */
    protected String value;

    PushField(String initValue) {
        value = initValue;
    }

    public String getValue() {
        return value;
    }
}
