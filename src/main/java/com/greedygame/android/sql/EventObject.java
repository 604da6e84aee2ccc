/*
 * Holds one eventlog row as DungeonMaster.getEvent reads it and turns it into a JSON object whose
 * keys are the table's column names. The getters for event, extras, synced time, tries and offline
 * flag are private, so outside code reads those values only through getJSONObject.
 */
package com.greedygame.android.sql;

import org.json.JSONException;
import org.json.JSONObject;

public class EventObject {

    private int id;
    private long created;
    private long synced;
    private String event;
    private String extras;
    /**
     * Holds the row's tries column.
     */
    private int count;
    private boolean offline;

    /**
     * Parameter order (id, event, created, synced, count, extras, offline) differs from the field
     * order; callers must follow this signature.
     */
    public EventObject(int id, String event, long created, long synced, int count, String extras, boolean offline) {
        this.id = id ;
        this.event = event;
        this.created = created;
        this.synced = synced;
        this.count = count;
        this.extras = extras;
        this.offline = offline;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setSynced(long synced) {
        this.synced = synced;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    private int getCount() {
        return count;
    }

    private String getEvent() {
        return event;
    }

    public long getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }

    private String getExtras() {
        return extras;
    }

    private long getSynced() {
        return synced;
    }

    private boolean getOffline() {
        return  offline;
    }

    /**
     * extras is parsed into a nested JSONObject, so it must contain JSON object text or a
     * JSONException is thrown. is_offline is emitted as a boolean rather than the stored 0 or 1.
     */
    public JSONObject getJSONObject() throws JSONException {

        JSONObject object = new JSONObject();
        object.put("event", getEvent());
        object.put("created_at", getCreated());
        object.put("synced_at", getSynced());
        object.put("tries", getCount());
        object.put("_id", getId());
        object.put("extras", new JSONObject(getExtras()));
        object.put("is_offline", getOffline());

        return object;


    }


}
