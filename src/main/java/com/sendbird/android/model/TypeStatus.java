/*
 * Builds a typing notice from a JSON object holding a "user" object and a "ts" number, and keeps
 * the source object so toJson and toJsonElement return it unchanged. The nested User builder
 * prints and rethrows any parse error; the outer build catches it and returns null, so callers get
 * either a full status or nothing. getUserId gives the user's "guest_id", not the numeric "id".
 */
package com.sendbird.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TypeStatus {
    private User user;
    private long timestamp;

    private JsonObject jsonObj;

    private static class User {
        private long id = -1;
        private String name = "";
        private String imageUrl = "";
        private String guestId = "";

        protected User() { }

        /**
         * Needs "id" (a number), "name" and "image"; a missing key makes get return null, and the
         * following getAs call then throws. "guest_id" falls back to an empty string.
         */
        public static User build(JsonElement jsonElement) throws Exception {
            User user = new User();
            try {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                user.id = jsonObject.get("id").getAsLong();
                user.name = jsonObject.get("name").getAsString();
                user.imageUrl = jsonObject.get("image").getAsString();
                user.guestId = jsonObject.has("guest_id") ? jsonObject.get("guest_id").getAsString() : "";

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            return user;
        }


        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getGuestId() {
            return guestId;
        }
    }

    public static TypeStatus build(JsonElement jsonElement) {
        TypeStatus status = new TypeStatus();
        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            status.jsonObj = jsonObject;
            status.user = User.build(jsonObject.get("user"));
            // Parsing "ts" after the user means a status with a bad user fails before the
            // timestamp is read; either failure yields null.
            status.timestamp = jsonObject.get("ts").getAsLong();

        } catch (Exception e) {
            e.printStackTrace();
            status = null;
        }
        return status;
    }

    public String toJson(){
        return new Gson().toJson(jsonObj);
    }

    public JsonElement toJsonElement() {
        return jsonObj;
    }

    protected TypeStatus() { }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns an empty string both when user is null and when the payload had no "guest_id".
     */
    public String getUserId() {
        if (user == null) {
            return "";
        }
        return user.getGuestId();
    }
}
