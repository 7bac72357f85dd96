/*
 * Lists the kinds of action the library tells apart: messaging, SMS, voicemail, taking or
 * selecting media, location, shared items, SMS invites and anonymity settings, with NONE for no
 * action.
 */
package com.peltadex.android.horizoncalllibrary.support;

public enum ActionType
        {
            NONE,
            MESSAGE,
            SMS,
            VOICEMAIL,
            TAKE_PICTURE,
            TAKE_VIDEO,
            GET_LOCATION,
            SELECT_PICTURE,
            SELECT_VIDEO,
            SELECT_FILE,
            SHARED_MESSAGE,
            SHARED_FILE,
            SHARED_LOCATION,
            SMS_INVITE,
            KEEP_ANONYMOUS,
            ANONYMOUS_ON,
            ANONYMOUS_OFF;
        }
