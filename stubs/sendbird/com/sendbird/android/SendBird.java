/*
 * Stand-in for the chat service (SendBird), which cannot be had here. A small working replacement:
 * it loads channels with their members (online or not) and the blocked users, each with the time it
 * was blocked, from stubs/sendbird/sendbird-data.json, keeps each channel's metadata and counters in
 * memory, and answers the queries' calls with the JSON they read, or with a SendBirdException for an
 * unknown channel. Answers reach the handler on a thread of their own; runOnUIThread posts to the
 * main looper.
 */
package com.sendbird.android;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendBird {
    public static boolean DEBUG = false;

    private static final JsonObject DATA = JsonParser.parseReader(new InputStreamReader(
            SendBird.class.getResourceAsStream("/sendbird-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();

    /** True when the user was blocked at or before the given time. */
    public static boolean isUserBlocked(long userId, long timestamp) {
        for (JsonElement blocked : DATA.getAsJsonArray("blocked_users")) {
            JsonObject user = blocked.getAsJsonObject();
            if (user.get("user_id").getAsLong() == userId && user.get("blocked_at").getAsLong() <= timestamp) {
                return true;
            }
        }
        return false;
    }

    /** One connection to the service: its channels' metadata and counters live as long as it does. */
    public static class SendBirdClient {
        private final ExecutorService network = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "sendbird-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final Map<String, Map<String, String>> metaData = new HashMap<>();
        private final Map<String, Map<String, Integer>> counters = new HashMap<>();

        private interface Call {
            JsonElement answer(JsonObject channel) throws SendBirdException;
        }

        /** Answers off the caller's thread, for the channel with that url (null: no channel needed). */
        private void answer(String channelUrl, APIClient.APIClientEventHandler handler, Call call) {
            network.execute(() -> {
                try {
                    handler.onResult(call.answer(channelUrl == null ? null : channel(channelUrl)), null);
                } catch (SendBirdException e) {
                    handler.onResult(null, e);
                }
            });
        }

        private static JsonObject channel(String channelUrl) throws SendBirdException {
            for (JsonElement channel : DATA.getAsJsonArray("channels")) {
                if (channel.getAsJsonObject().get("channel_url").getAsString().equals(channelUrl)) {
                    return channel.getAsJsonObject();
                }
            }
            throw new SendBirdException("Channel not found: " + channelUrl);
        }

        /** Page numbers start at 1; a limit of 0 or less puts every matching channel on one page. */
        public void channelList(int page, String query, int limit, APIClient.APIClientEventHandler handler) {
            answer(null, handler, none -> {
                JsonArray matching = new JsonArray();
                for (JsonElement channel : DATA.getAsJsonArray("channels")) {
                    String name = channel.getAsJsonObject().get("name").getAsString();
                    if (name.toLowerCase().contains(query.toLowerCase())) {
                        matching.add(channel);
                    }
                }
                int size = limit > 0 ? limit : Math.max(matching.size(), 1);
                JsonArray channels = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(page * size, matching.size()); i++) {
                    channels.add(matching.get(i));
                }
                JsonObject result = new JsonObject();
                result.addProperty("page", page);
                result.addProperty("next", page * size < matching.size() ? page + 1 : 0);
                result.add("channels", channels);
                return result;
            });
        }

        public void memberCount(String channelUrl, APIClient.APIClientEventHandler handler) {
            answer(channelUrl, handler, channel -> {
                JsonArray members = channel.getAsJsonArray("members");
                int online = 0;
                for (JsonElement member : members) {
                    online += member.getAsJsonObject().get("online").getAsBoolean() ? 1 : 0;
                }
                JsonObject result = new JsonObject();
                result.addProperty("member_count", members.size());
                result.addProperty("online_member_count", online);
                result.addProperty("accumulated_member_count", channel.get("accumulated_member_count").getAsInt());
                return result;
            });
        }

        public void memberList(String channelUrl, boolean onlineOnly, APIClient.APIClientEventHandler handler) {
            answer(channelUrl, handler, channel -> {
                JsonArray members = new JsonArray();
                for (JsonElement member : channel.getAsJsonArray("members")) {
                    if (!onlineOnly || member.getAsJsonObject().get("online").getAsBoolean()) {
                        members.add(member);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("members", members);
                return result;
            });
        }

        public void channelMetaDataSet(String channelUrl, Map<String, String> values, APIClient.APIClientEventHandler handler) {
            answer(channelUrl, handler, channel -> put(metaData, channelUrl, values));
        }

        public void channelMetaDataGet(String channelUrl, Collection<String> keys, APIClient.APIClientEventHandler handler) {
            answer(channelUrl, handler, channel -> json(stored(metaData, channelUrl), keys));
        }

        public void channelMetaDataDelete(String channelUrl, Collection<String> keys, APIClient.APIClientEventHandler handler) {
            answer(channelUrl, handler, channel -> remove(metaData, channelUrl, keys));
        }

        public void channelMetaCounterSet(String channelUrl, Map<String, Integer> values, APIClient.APIClientEventHandler handler) {
            answer(channelUrl, handler, channel -> put(counters, channelUrl, values));
        }

        public void channelMetaCounterGet(String channelUrl, Collection<String> keys, APIClient.APIClientEventHandler handler) {
            answer(channelUrl, handler, channel -> json(stored(counters, channelUrl), keys));
        }

        public void channelMetaCounterIncrease(String channelUrl, Map<String, Integer> amounts, APIClient.APIClientEventHandler handler) {
            answer(channelUrl, handler, channel -> add(channelUrl, amounts, 1));
        }

        public void channelMetaCounterDecrease(String channelUrl, Map<String, Integer> amounts, APIClient.APIClientEventHandler handler) {
            answer(channelUrl, handler, channel -> add(channelUrl, amounts, -1));
        }

        public void channelMetaCounterDelete(String channelUrl, Collection<String> keys, APIClient.APIClientEventHandler handler) {
            answer(channelUrl, handler, channel -> remove(counters, channelUrl, keys));
        }

        public void runOnUIThread(Runnable runnable) {
            mainHandler.post(runnable);
        }

        private JsonObject add(String channelUrl, Map<String, Integer> amounts, int sign) {
            Map<String, Integer> stored = stored(counters, channelUrl);
            for (Map.Entry<String, Integer> amount : amounts.entrySet()) {
                stored.merge(amount.getKey(), sign * amount.getValue(), Integer::sum);
            }
            return json(stored, stored.keySet());
        }

        private <V> JsonObject put(Map<String, Map<String, V>> all, String channelUrl, Map<String, V> values) {
            Map<String, V> stored = stored(all, channelUrl);
            stored.putAll(values);
            return json(stored, stored.keySet());
        }

        private <V> JsonObject remove(Map<String, Map<String, V>> all, String channelUrl, Collection<String> keys) {
            Map<String, V> stored = stored(all, channelUrl);
            stored.keySet().removeAll(keys);
            return json(stored, stored.keySet());
        }

        private synchronized <V> Map<String, V> stored(Map<String, Map<String, V>> all, String channelUrl) {
            return all.computeIfAbsent(channelUrl, url -> new HashMap<>());
        }

        /** The stored entries of the given keys; keys that have none are left out. */
        private static JsonObject json(Map<String, ?> stored, Collection<String> keys) {
            JsonObject result = new JsonObject();
            for (String key : keys) {
                Object value = stored.get(key);
                if (value instanceof Number) {
                    result.addProperty(key, (Number) value);
                } else if (value != null) {
                    result.addProperty(key, value.toString());
                }
            }
            return result;
        }
    }
}
