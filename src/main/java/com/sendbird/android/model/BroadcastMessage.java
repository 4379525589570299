package com.sendbird.android.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A message broadcast to every channel (the BRDM command).
 */
public class BroadcastMessage extends MessageModel {

    protected BroadcastMessage() { }

    /**
     * Reads the common id, timestamp and channel fields; a malformed element gives null.
     */
    public static BroadcastMessage build(JsonElement jsonElement, boolean present) {
        BroadcastMessage message = new BroadcastMessage();
        try {
            // getAsJsonObject throws on JsonNull or on any non-object, so a Command whose payload
            // did not parse lands in the catch and gives null.
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            message.setPresent(present);
            message.parseMessageId(jsonObject);
            message.parseMessageTimestamp(jsonObject);
            message.parseChannelId(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers must check for null; no message is ever returned half-filled.
            message = null;
        }
        return message;
    }
}
