/*
 * Names the client events a register request can report, each carrying the wire label that
 * toString returns, so PushNotificationToken goes out as "PushToken" and None as an empty string.
 */
package com.peltadex.android.horizoncalllibrary.messages;

public enum ClientEvent {

    AppOpened("AppOpened"),
    IPContext("IPContext"),
    More("More"),
    Activation("Activation"),
    EndCall("EndCall"),
    Sync("Sync"),
    DoNotDisturb("DoNotDisturb"),
    BroughtToFront("BroughtToFront"),
    PushNotificationToken("PushToken"),
    GeoFenceRefused("GeoFenceRefused"),
    None("");

    private final String label;

    ClientEvent(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
