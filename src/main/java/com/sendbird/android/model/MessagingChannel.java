package com.sendbird.android.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The MessagingChannel class is used as a model class, containing MessagingChannel information, which is managed by APIs.
 */
public class MessagingChannel {
    private Channel channel;

    /**
     * The definition of a member in a channel.
     *
     * A member represents a user who can receive a message sent to the channel.
     *
     */
    public static class Member {

        private long id = -1;
        private String name = "";
        private String imageUrl = "";
        private String guestId = "";

        private long lastReadMillis = 0;

        private JsonObject jsonObj;

        protected Member() { }

        /**
         * Unlike the nested sender and user parsers, this one swallows the failure and returns
         * null.
         */
        public static Member build(JsonElement jsonElement) {
            Member member = new Member();
            try {
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                member.jsonObj = jsonObject;
                member.id = jsonObject.get("id").getAsLong();
                member.name = jsonObject.get("name").getAsString();
                member.imageUrl = jsonObject.get("image").getAsString();
                member.guestId = jsonObject.has("guest_id") ? jsonObject.get("guest_id").getAsString() : "";

            } catch (Exception e) {
                e.printStackTrace();
                member = null;
            }
            return member;
        }

        public String toJson(){
            return new Gson().toJson(jsonObj);
        }

        public JsonElement toJsonElement() {
            return jsonObj;
        }

        /**
         * The guest id serves as the member id and as the key into the channel's read status
         * table.
         */
        public String getId() { return guestId; }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }


    private ArrayList<Member> members;
    private Hashtable<String, Long> readStatus;

    private MessageModel lastMessage;

    private int unreadMessageCount;
    private int messageCountSinceJoined;
    private int channelType;

    private JsonObject jsonObj;

    /**
     * Builds a {@link MessagingChannel MessagingChannel} object from a Json object.
     *
     * @param jsonElement the Json object in a JsonElement type.
     * @return the new MessagingChannel object.
     */
    public static MessagingChannel build(JsonElement jsonElement) {
        MessagingChannel channel = new MessagingChannel();
        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            channel.jsonObj = jsonObject;
            channel.channel = Channel.build(jsonObject.get("channel"));
            channel.members = new ArrayList<>();
            channel.readStatus = new Hashtable<>();

            // A missing "unread_message_count" counts as 0.
            channel.updateUnreadMessageCount(jsonObject.has("unread_message_count") ? jsonObject.get("unread_message_count").getAsInt() : 0);

            // "read_status" is read in parallel with "members": entry i is the last-read time of
            // member i. If there are fewer read entries than members, the lookup throws and the
            // whole channel build returns null.
            JsonArray jsonReadStatus = jsonObject.get("read_status").getAsJsonArray();
            JsonArray jsonMembers = jsonObject.get("members").getAsJsonArray();

            for (int i = 0; i < jsonMembers.size(); i++) {
                // A member that fails to parse comes back null; getId then throws, so one bad
                // member makes the whole channel null.
                Member member = Member.build(jsonMembers.get(i));
                channel.members.add(member);
                // Members with the same guest id, including several without one (all keyed by an
                // empty string), overwrite each other here; the last one wins.
                channel.readStatus.put(member.getId(), jsonReadStatus.get(i).getAsLong());
            }

            // "last_message" holds a raw command payload as a string and is run through
            // MessageModel.parse. An empty string is skipped, and a non-string value throws.
            if (jsonObject.has("last_message") && jsonObject.get("last_message").getAsString().length() > 0) {
                channel.updateLastMessage(jsonObject.get("last_message").getAsString());
            }

            if (jsonObject.has("message_count_since_joined")) {
                channel.messageCountSinceJoined = jsonObject.get("message_count_since_joined").getAsInt();
            }
            else {
                channel.messageCountSinceJoined = 0;
            }

            channel.channelType = jsonObject.has("channel_type") ? jsonObject.get("channel_type").getAsInt() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            channel = null;
        }
        return channel;
    }

    public void updateLastMessage(String payload) {
        // Unknown commands or malformed payloads leave lastMessage null, so hasLastMessage reports
        // false.
        this.lastMessage = MessageModel.parse(payload, true);
    }

    public void updateUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * Converts the MessagingChannel object to the Json object.
     *
     * @return the json object in a String type.
     */
    public String toJson(){
        return new Gson().toJson(jsonObj);
    }

    /**
     * Converts the MessagingChannel object to the Json object.
     *
     * @return the json object in a JsonElement type.
     */
    public JsonElement toJsonElement() {
        return jsonObj;
    }

    protected MessagingChannel() { }

    public List<Member> getMembers() {
        return members;
    }

    /**
     * Returns the timestamp of specific user's last read message.
     *
     * @param userId the unique id of the user.
     * @return the timestamp in milliseconds.
     */
    public long getLastReadMillis(String userId) {
        // A user with no read status entry gets 0.
        if (readStatus.containsKey(userId)) {
            return readStatus.get(userId);
        }
        return 0;
    }

    /**
     * Returns the unique ID number of the MessagingChannel object.
     *
     * @return the unique ID.
     */
    public long getId() { return channel.getId(); }

    /**
     * When "channel_type" is absent it defaults to 0, so both this check and isMessagingChannel
     * are false.
     */
    public boolean isGroupMessagingChannel() {
        return channelType == 6;
    }

    public boolean isMessagingChannel() {
        return channelType == 5;
    }

    /**
     * Returns the url of the MessagingChannel object.
     *
     * @return the channel url.
     */
    public String getUrl() {
        return channel.getUrl();
    }

    public long getCreatedAt() {
        return channel.getCreatedAt();
    }

    /**
     * Only the second dot-separated segment is returned: "app.chan" gives "chan" and "a.b.c" gives
     * "b". A url without a dot, or "abc." whose split has one element, is returned unchanged.
     */
    public String getUrlWithoutAppPrefix() {
        String url = getUrl();
        if (url.contains(".") && url.split("\\.").length > 1) {
            return url.split("\\.")[1];
        }
        else {
            return url;
        }
    }

    public String getName() { return channel.getName(); }

    public String getCoverUrl() { return channel.getCoverUrl(); }

    public int getMemberCount() {
        return members.size();
    }

    /**
     * Returns the number of unread messages.
     *
     * @return the number of messages.
     */
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public int getMessageCountSinceJoined() {
        return messageCountSinceJoined;
    }

    /**
     * Returns whether there is any new incoming message since the user joined the channel.
     *
     * @return whether any new message exists.
     */
    public boolean hasNewMessageSinceJoined() {
        return (messageCountSinceJoined > 0);
    }

    public boolean hasLastMessage() {
        return (lastMessage != null);
    }

    public MessageModel getLastMessage() {
        return lastMessage;
    }

    public long getLastMessageTimestamp() {
        // This returns 0 when there is no last message or its "ts" was absent.
        if (hasLastMessage())
            return getLastMessage().getTimestamp();
        else
            return 0;
    }
}
