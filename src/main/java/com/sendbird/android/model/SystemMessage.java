package com.sendbird.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A SystemMessage object represents a system message with a category code.
 *
 * @see Channel
 */
public class SystemMessage extends MessageModel {

    /**
     * These codes are compared with the "cat" value. CATEGORY_NONE is used when the key is absent.
     */
    public static final int CATEGORY_NONE = 0;
    public static final int CATEGORY_CHANNEL_JOIN = 10100;
    public static final int CATEGORY_CHANNEL_LEAVE = 10101;
    public static final int CATEGORY_CHANNEL_INVITE = 10102;
    public static final int CATEGORY_TOO_MANY_MESSAGES = 10200;
    public static final int CATEGORY_MESSAGING_USER_BLOCKED = 10300;
    public static final int CATEGORY_MESSAGING_USER_DEACTIVATED = 10400;

    private JsonObject jsonObj;
    private int category;
    private String message = "";

    /**
     * This is an empty constructor for a SystemMessage object.
     *
     * @see MessageModel
     */
    protected SystemMessage() { }

    /**
     * Only "message" is required. Id, timestamp and channel id stay 0 when absent, and any failure
     * makes the result null.
     */
    public static SystemMessage build(JsonElement jsonElement, boolean present) {
        SystemMessage rtn = new SystemMessage();
        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            rtn.setPresent(present);
            rtn.parseMessageId(jsonObject);
            rtn.parseMessageTimestamp(jsonObject);
            rtn.parseChannelId(jsonObject);

            // The source object is kept as-is, so text changed through setMessage does not appear
            // in toJson or toJsonElement.
            rtn.jsonObj = jsonObject;
            rtn.message = jsonObject.get("message").getAsString();
            rtn.category = jsonObject.has("cat") ? jsonObject.get("cat").getAsInt() : CATEGORY_NONE;

        } catch (Exception e) {
            e.printStackTrace();
            rtn = null;
        }
        return rtn;
    }

    /**
     * This returns a Json string object, which is source of this object.
     *
     * @return the Json object in string type
     */
    public String toJson(){
        return new Gson().toJson(jsonObj);
    }

    /**
     * This returns a Json object.
     *
     * @return the json object in JsonElement type.
     */
    public JsonElement toJsonElement() {
        return jsonObj;
    }

    public String getMessage() { return message;}

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the category code of the system message.
     *
     * @return the category code.
     */
    public int getCategory(){ return category; }
}
