/*
 * Turns one JSON object from the chat service into a channel value in build; the getters only
 * return what build read.
 */
package com.sendbird.android.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A chat channel: its id, url, name, cover image and creation time.
 */
public class Channel {
    private long id;
    private String url = "";
    private String name = "";
    private String coverUrl = "";
    private long createdAt;

    protected Channel() { }

    /**
     * "id", "channel_url" and "name" are required; a malformed element gives null.
     */
    public static Channel build(JsonElement jsonElement) {
        // Any failure below is caught and makes the whole result null, such as a missing required
        // key (get answers null, so the call on it throws) or an element that is no object.
        Channel channel = new Channel();
        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            channel.id = jsonObject.get("id").getAsLong();
            channel.url = jsonObject.get("channel_url").getAsString();
            channel.name = jsonObject.get("name").getAsString();
            // The cover url and creation time are optional: when absent they stay "" and 0.
            channel.coverUrl = jsonObject.has("cover_img_url") ? jsonObject.get("cover_img_url").getAsString() : "";
            channel.createdAt = jsonObject.has("created_at") ? jsonObject.get("created_at").getAsLong() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            channel = null;
        }
        return channel;
    }

    public long getId() { return id; }

    public String getUrl() { return url; }

    public String getName() { return name; }

    public String getCoverUrl() { return coverUrl; }

    public long getCreatedAt() { return createdAt; }
}
