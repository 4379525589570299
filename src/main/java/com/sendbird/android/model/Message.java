package com.sendbird.android.model;

import com.sendbird.android.SendBird;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The definition of an Message object.
 * A Message object typically represents a message sent to a channel.
 * 
 * @see Channel
 * @see MessageModel
 */
public class Message extends MessageModel {

    private boolean isGuestMessage;
    private boolean isOpMessage;
    private Sender sender;
    private String message = "";
    private String data = "";
    private String tempId;
    private boolean isSoftMuted;

    private JsonObject jsonObj;

    /**
     * Sender is parsed from the message's "user" object. Unlike the outer builders, its build
     * rethrows on failure, so Message.build returns null instead of keeping a partly filled
     * sender.
     */
    private static class Sender {
        private long id = -1;
        private String name = "";
        private String imageUrl = "";
        private String guestId = "";

        protected Sender() { }

        public static Sender build(JsonElement jsonElement) throws Exception {
            Sender object = new Sender();
            try {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                object.id = jsonObject.get("id").getAsLong();
                object.name = jsonObject.get("name").getAsString();
                object.imageUrl = jsonObject.get("image").getAsString();
                // Only "guest_id" is optional and defaults to an empty string. A missing "id",
                // "name" or "image" makes get() return null, so the chained call throws.
                object.guestId = jsonObject.has("guest_id") ? jsonObject.get("guest_id").getAsString() : "";

            } catch (Exception e) {
                e.printStackTrace();
                // The exception is rethrown after logging so that the enclosing build can discard
                // the whole message.
                throw e;
            }
            return object;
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

    /**
     * This is an empty constructor for a Message object.
     * 
     * @see MessageModel
     */
    protected Message() { }

    /**
     * Builds a Message object. This does mapping of the sender and message fields from the input parameter, jsonElement.
     * 
     * @param jsonElement
     * 			The source Json element for building the Message object.
     * @return The new Message object, or null when the jsonElement is ill-posed.
     */
    public static Message build(JsonElement jsonElement) {
        // Messages built through this overload are always marked present, never past.
        return build(jsonElement, true);
    }

    /**
     * "message", "is_op_msg", "is_guest_msg" and a well-formed "user" are required; if any is
     * missing or has the wrong type, the result is null. Id, timestamp and channel id are optional
     * and stay 0 when absent.
     */
    public static Message build(JsonElement jsonElement, boolean present) {
        Message message = new Message();
        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            message.setPresent(present);
            message.parseMessageId(jsonObject);
            message.parseMessageTimestamp(jsonObject);
            message.parseChannelId(jsonObject);

            // The source object is kept as-is. toJson and toJsonElement return it, so later
            // in-memory changes such as mergeWith do not show up there.
            message.jsonObj = jsonObject;
            message.message = jsonObject.get("message").getAsString();
            message.isOpMessage = jsonObject.get("is_op_msg").getAsBoolean();
            message.isGuestMessage = jsonObject.get("is_guest_msg").getAsBoolean();
            message.sender = Sender.build(jsonObject.get("user"));
            message.data = jsonObject.has("data") ? jsonObject.get("data").getAsString() : "";
            // When "tid" is absent the value is an empty string, not null.
            message.tempId = jsonObject.has("tid") ? jsonObject.get("tid").getAsString() : "";
            message.isSoftMuted = jsonObject.has("is_soft_muted") ? jsonObject.get("is_soft_muted").getAsBoolean() : false;
        } catch (Exception e) {
            e.printStackTrace();
            message = null;
        }
        return message;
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
     * This returns a Json object, which is source of this object.
     *
     * @return the Json object.
     */
    public JsonElement toJsonElement() {
        return jsonObj;
    }

    /**
     * Check whether the message is from a blocked user.
     * 
     * @return true if the message was sent by a blocked user.
     */
    public boolean isBlocked() {
        // This relies on sender being set, which every successful build guarantees. The sender's
        // numeric id is used here, not the guest id that getSenderId returns.
        return SendBird.isUserBlocked(sender.getId(), getTimestamp());
    }

    /**
     * Check whether two messages have the same sender.
     * 
     * @deprecated
     * 
     * @param o
     *            the other message for comparison
     * @return true if the message have the same sender
     */
    @Deprecated
    public boolean hasSameSender(Message o) {
        return this.sender.getId() == o.sender.getId();
    }

    /**
     * Merges two messages into one.
     * 
     * @deprecated
     * 
     * @param o
     *            the other message to be merged
     */
    @Deprecated
    public void mergeWith(Message o) {
        // Only the text is appended, joined by a newline; sender, data and the stored JSON stay
        // this message's own. For example, "hi" merged with "there" gives "hi\nthere".
        this.message += "\n" + o.getMessage();
    }

    /**
     * Returns the message content.
     * 
     * @return the message content.
     */
    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getTempId() {
        return tempId;
    }

    public String getSenderName() {
        if (sender == null) {
            return "";
        }
        return sender.getName();
    }

    public String getSenderImageUrl() {
        if (sender == null) {
            return "";
        }
        return sender.getImageUrl();
    }

    /**
     * This returns the sender's guest id, not the numeric id. It is an empty string when there is
     * no sender or "guest_id" was absent.
     */
    public String getSenderId() {
        if (sender == null) {
            return "";
        }
        return sender.getGuestId();
    }

    public boolean isSoftMuted() {
        return isSoftMuted;
    }

    /**
     * Check whether the message was sent by an operator.
     * 
     * @return true if the message was sent by one of the channel operators.
     */
    @Deprecated
    public boolean isOpMessage() {
        return isOpMessage;
    }
}
