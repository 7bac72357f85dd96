package com.peltadex.android.horizoncalllibrary;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * A phone's SMS splitting for tests (named in robolectric.properties): on SDK 35 the framework's
 * SmsManager.divideMessage asks the telephony service, which Robolectric does not have, and throws.
 * Here 160 GSM characters fit one SMS and each part of a longer text holds 153.
 */
@Implements(SmsManager.class)
public class PhoneSmsShadow extends ShadowSmsManager {
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        int size = text.length() <= 160 ? 160 : 153;
        for (int i = 0; i < text.length(); i += size) {
            parts.add(text.substring(i, Math.min(text.length(), i + size)));
        }
        if (parts.isEmpty()) {
            parts.add("");
        }
        return parts;
    }
}
