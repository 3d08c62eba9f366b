/*
 * Bundles a game event id, a numeric code and a JSON payload into one value with a readable string
 * form.
 */
package com.telmenia.core;

import app.analytics.EventCodes.GameEvent;

import org.json.JSONObject;

public class EventResult {
    public GameEvent eventId = GameEvent.EVENT_UNKNOW;
    public int code = 0;
    public JSONObject data = null;

    public EventResult(GameEvent eventId, int code, JSONObject data) {
        this.eventId = eventId;
        this.code = code;
        this.data = data;
    }

    public String toString() {
        // data.toString() is called directly, so data must be non-null here.
        return String.format("eventId = %s, code = %d, data = %s", this.eventId, this.code, this.data.toString());
    }

}
