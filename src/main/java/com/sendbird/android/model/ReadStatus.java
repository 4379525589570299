/*
 * Turns a JSON object holding a "user" object and a "ts" number into a read receipt, and keeps
 * that object for toJson and toJsonElement. build hands the user part to the nested User builder,
 * which prints and rethrows any failure, so the outer build returns null rather than a half-filled
 * status. getUserId exposes the user's "guest_id".
 */
package com.sendbird.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ReadStatus {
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
         * "id", "name" and "image" must all be present; if one is missing, get returns null and
         * the getAs call throws. "guest_id" is optional and defaults to an empty string.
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

    public static ReadStatus build(JsonElement jsonElement) {
        ReadStatus status = new ReadStatus();
        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            // jsonObj is set before the user is parsed, but a failure sets status to null, so the
            // stored object never leaks out.
            status.jsonObj = jsonObject;
            status.user = User.build(jsonObject.get("user"));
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

    protected ReadStatus() { }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * build either sets user or returns null, so the null branch is reached only for an instance
     * made by the protected constructor.
     */
    public String getUserId() {
        if (user == null) {
            return "";
        }
        return user.getGuestId();
    }
}
