package com.peltadex.android.horizoncalllibrary.dialog;

/**
 * What ProximityPlaybackDialog plays and what follows: the message row (callId) and advert
 * (targetId) of the sponsored call, the kind of path (playbackType: 0 received media, 1 outgoing
 * media, else a full path), the file (targetNumber), and whether the message counts as heard
 * once played (saveWhenDone).
 */
public class ProximityHelper
{
    final ProximityPlaybackDialog dialog;
    final int callId;
    final long targetId;
    final int playbackType;
    final boolean saveWhenDone;
    final int maxDuration;
    final String targetNumber;

    public ProximityHelper(ProximityPlaybackDialog dialog, int uid, long cid, int type, boolean autoPlayback,
            int relayFormat, String targetNumber)
    {
        this.dialog = dialog;
        this.callId = uid;
        this.targetId = cid;
        this.playbackType = type;
        this.saveWhenDone = autoPlayback;
        this.maxDuration = relayFormat;
        this.targetNumber = targetNumber;
    }
}
