package com.sendbird.android.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A file sent to a channel (the FILE command).
 */
public class FileLink extends MessageModel {

    protected FileLink() { }

    /**
     * Reads the common id, timestamp and channel fields; a malformed element gives null.
     */
    public static FileLink build(JsonElement jsonElement, boolean present) {
        FileLink fileLink = new FileLink();
        try {
            // getAsJsonObject throws on JsonNull or on any non-object, so an unparsable payload
            // gives null here.
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            fileLink.setPresent(present);
            fileLink.parseMessageId(jsonObject);
            fileLink.parseMessageTimestamp(jsonObject);
            fileLink.parseChannelId(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            fileLink = null;
        }
        return fileLink;
    }
}
