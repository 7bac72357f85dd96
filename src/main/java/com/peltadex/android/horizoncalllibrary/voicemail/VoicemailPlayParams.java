/*
 * Empty parameter type for VoicemailPlayer's background task; the player reads everything from its
 * own fields.
 */
package com.peltadex.android.horizoncalllibrary.voicemail;

public class VoicemailPlayParams
{
}
