/*
 * Read-only view of an event; getOffline gives an int flag, not a boolean.
 */
package com.greedygame.android.sql;

/**
 * An event that is kept as a row of the eventlog table.
 */
public interface DungeonInterface {
    String getEventName();

    long getEventTime();

    String getExtras();

    int getOffline();
}
