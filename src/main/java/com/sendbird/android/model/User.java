package com.sendbird.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The User class is used as a model class, containing user information, which is managed by APIs.
 */
public class User {

    private long id = -1;
    private String name = "";
    private String imageUrl = "";
    private String guestId = "";
    private boolean online;
    private boolean isMuted;
    private long lastSeenAt;

    private JsonObject jsonObj;

    protected User() { }

    /**
     * Builds a {@link User User} object from a Json object.
     *
     * @param jsonElement the Json object in a JsonElement type.
     * @return the new User object.
     */
    public static User build(JsonElement jsonElement) {
        User user = new User();
        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            user.jsonObj = jsonObject;
            // The numeric "id" is required even though getId returns the guest id, which is an
            // empty string when "guest_id" is absent.
            user.id = jsonObject.get("id").getAsLong();
            // The top-level user reads "nickname" and "picture", unlike the nested user objects in
            // messages, which use "name" and "image".
            user.name = jsonObject.get("nickname").getAsString();
            user.imageUrl = jsonObject.get("picture").getAsString();
            user.guestId = jsonObject.has("guest_id") ? jsonObject.get("guest_id").getAsString() : "";
            // Missing online and muted flags default to false.
            user.online = jsonObject.has("is_online") ? jsonObject.get("is_online").getAsBoolean() : false;
            user.isMuted = jsonObject.has("is_muted") ? jsonObject.get("is_muted").getAsBoolean() : false;
            // An absent "last_seen_at" and a JSON null both leave 0; without the null check,
            // getAsLong would throw and the whole user would be null.
            if (jsonObject.has("last_seen_at")) {
                if (jsonObject.get("last_seen_at").isJsonNull()) {
                    user.lastSeenAt = 0;
                }
                else {
                    user.lastSeenAt = jsonObject.get("last_seen_at").getAsLong();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * Converts the User object to the Json object.
     *
     * @return the json object in a String type.
     */
    public String toJson(){
        return new Gson().toJson(jsonObj);
    }

    /**
     * Converts the User object to the Json object.
     *
     * @return the json object in a JsonElement type.
     */
    public JsonElement toJsonElement() {
        return jsonObj;
    }

    /**
     * Returns the unique ID of the User object.
     *
     * @return the unique ID.
     */
    public String getId() { return guestId; }

    /**
     * Returns the name of the User object.
     *
     * @return the user name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns a url to the profile image of the User object.
     *
     * @return the url to the image.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns whether the User object's status is online or not.
     *
     * @return true if the status is online.
     */
    public boolean isOnline() {
        return this.online;
    }

    public boolean isMuted() {
        return this.isMuted;
    }

    /**
     * Returns the timestamp of user's last seen.
     *
     * @return the timestamp in milliseconds.
     */
    public long getLastSeenAt() {
        return lastSeenAt;
    }
}
