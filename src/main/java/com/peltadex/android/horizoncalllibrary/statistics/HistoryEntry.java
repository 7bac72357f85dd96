/*
 * Holds one routed name and a long that starts as the routing start time. Statistics.endRouting
 * later overwrites that long with the elapsed duration.
 */
package com.peltadex.android.horizoncalllibrary.statistics;

public class HistoryEntry {

    private String name;
    private long duration;

    public HistoryEntry() {
    }

    public HistoryEntry(String anamei, long startTime) {
        this.name = anamei;
        this.duration = startTime;
    }

    public String getName() {
        return name;
    }

    public void setDuration(long st) {
        this.duration = st;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "HistoryRouting [an=" + name + ", st=" + duration + "]";
    }

}
