/*
 * Read-only view of a node reply: status, text and values, plus ids, timestamps, duration and two
 * VoipCoefficients addresses; NodeMessage.readResponse returns one.
 */
package com.peltadex.android.horizoncalllibrary.node;

import java.util.List;

public interface NodeReply {

    public abstract int getType();

    public abstract int getCount();

    public abstract long getId();

    public abstract long getTimestamp();

    public abstract ResponseStatus getStatus();

    public abstract String getText();

    public abstract boolean isEnabled();

    public abstract VoipCoefficients getPrimaryAddress();

    public abstract VoipCoefficients getSecondaryAddress();

    public abstract boolean isFlagged();

    public abstract long getDuration();

    public abstract List getValues();
}
