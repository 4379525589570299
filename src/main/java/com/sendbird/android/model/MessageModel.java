/*
 * Holds the message id, timestamp, channel id and present flag that each message kind shares, and
 * turns a raw payload into the right kind. parse prints the payload when SendBird.DEBUG is on,
 * reads it with Command.parse, then picks a builder by the command string and passes the present
 * flag through. Message.build and SystemMessage.build call setPresent and the three parse helpers
 * on their JSON object before reading their own fields.
 */
package com.sendbird.android.model;

import com.sendbird.android.Command;
import com.sendbird.android.SendBird;
import com.google.gson.JsonElement;

public abstract class MessageModel {

    protected long messageId;
    protected long messageTimestamp;
    protected long channelId;
    protected boolean present = true;

    public void setPresent(boolean present) {
        this.present = present;
    }

    public boolean isPast() {
        return !present;
    }

    public boolean isPresent() {
        return present;
    }

    /**
     * A missing "msg_id" leaves messageId at its default of 0, so this reports false; any id of
     * zero or below counts as absent.
     */
    public boolean hasMessageId() { return messageId > 0; }

    public long getMessageId() { return messageId; }

    public long getTimestamp() { return messageTimestamp; }

    /**
     * When the element is not an object or the key is absent, the field is left unchanged; a value
     * that is not a number makes getAsLong throw to the caller.
     */
    protected void parseMessageId(JsonElement jsonElement) {
        if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("msg_id")) {
            this.messageId = jsonElement.getAsJsonObject().get("msg_id").getAsLong();
        }
    }

    protected void parseMessageTimestamp(JsonElement jsonElement) {
        if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("ts")) {
            this.messageTimestamp = jsonElement.getAsJsonObject().get("ts").getAsLong();
        }
    }

    protected void parseChannelId(JsonElement jsonElement) {
        if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("channel_id")) {
            this.channelId = jsonElement.getAsJsonObject().get("channel_id").getAsLong();
        }
    }

    public long getChannelId() { return channelId; }

    public static MessageModel parse(String payload, boolean present) {

        if (SendBird.DEBUG) {
            System.out.println(payload);
        }
        Command cmd = Command.parse(payload);

        // Message.build and SystemMessage.build return null when their fields fail to parse, so a
        // null result can mean either a malformed payload or an unknown command.
        if (cmd.getCommand().equals("MESG")) {
            return Message.build(cmd.getJsonElement(), present);
        }
        else if (cmd.getCommand().equals("SYSM")) {
            return SystemMessage.build(cmd.getJsonElement(), present);
        }
        else if (cmd.getCommand().equals("FILE")) {
            return FileLink.build(cmd.getJsonElement(), present);
        }
        else if (cmd.getCommand().equals("BRDM")) {
            return BroadcastMessage.build(cmd.getJsonElement(), present);
        }
        else {
            // MessagingChannel.updateLastMessage stores this null, so hasLastMessage then reports
            // false and getLastMessageTimestamp returns 0.
            return null;
        }
    }
}
