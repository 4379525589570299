package com.sendbird.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Hashtable;
import java.util.Map;

/**
 * An SystemEvent object represents an system message which is won't be showing on user screen but to notify every system events.
 * The message can contain related information about the event in JSON format.
 *
 * @see Channel
 */
public class SystemEvent {

    /**
     * The category is read from "cat". CATEGORY_NONE is used when the key is absent.
     */
    public static final int CATEGORY_NONE = 0;
    public static final int CATEGORY_CHANNEL_JOIN = 10100;
    public static final int CATEGORY_CHANNEL_LEAVE = 10101;
    public static final int CATEGORY_USER_CHANNEL_MUTE = 10201;

    private JsonObject jsonObj;
    private int category;
    private Hashtable<String, JsonElement> data;
    private long channelId;

    /**
     * Builds a SystemEvent object. This does mapping of the category, data and channel id from the input parameter, jsonElement.
     *
     * @param jsonElement
     * 			The source Json element for building the SystemEvent object.
     * @return The new SystemEvent object, or null when the jsonElement is ill-posed.
     */
    public static SystemEvent build(JsonElement jsonElement) {
        // Unlike SystemMessage, this is not a MessageModel, so it has no message id, timestamp or
        // present flag.
        SystemEvent rtn = new SystemEvent();
        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            rtn.jsonObj = jsonObject;
            rtn.category = jsonObject.has("cat") ? jsonObject.get("cat").getAsInt() : CATEGORY_NONE;
            rtn.data = new Hashtable<>();

            // If present, "data" must be a JSON object. Any other value, including JSON null,
            // throws, and the whole event becomes null.
            JsonObject dataJson = null;
            if (jsonObject.has("data")) {
                dataJson = jsonObject.get("data").getAsJsonObject();
            }

            if (dataJson != null) {
                // Values are copied as JsonElements and converted only on access by the getDataAs
                // methods.
                for (Map.Entry<String, JsonElement> item: dataJson.entrySet()) {
                    rtn.data.put(item.getKey(), item.getValue());
                }
            }
            // A missing "channel_id" gives 0.
            rtn.channelId = jsonObject.has("channel_id") ? jsonObject.get("channel_id").getAsLong() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            rtn = null;
        }
        return rtn;
    }

    protected SystemEvent() { }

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

    /**
     * Returns the string data contained in the message.
     *
     * @param key the key to refer data.
     * @return the value in string type.
     */
    public String getDataAsString(String key) {
        // A missing key or the wrong type both end up in the catch block. The null, 0 or false
        // fallbacks in these getters therefore cannot be told apart from a real null, zero or
        // false value.
        try {
            return data.get(key).getAsString();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the numeric data contained in the message.
     *
     * @param key the key to refer data.
     * @return the value in integer type.
     */
    public int getDataAsInt(String key) {
        try {
            return data.get(key).getAsInt();
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the long data contained in the message.
     *
     * @param key the key to refer data.
     * @return the value in long type.
     */
    public long getDataAsLong(String key) {
        try {
            return data.get(key).getAsLong();
        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the boolean data contained in the message.
     *
     * @param key the key to refer data.
     * @return the value in boolean type.
     */
    public boolean getDataAsBoolean(String key) {
        try {
            return data.get(key).getAsBoolean();
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the category code of the system event message.
     *
     * @return the category code.
     */
    public int getCategory() {
        return category;
    }

    public long getChannelId() { return channelId; }
}
