/*
 * Wraps the client's counter calls for one channel URL: increase, decrease, set, get and delete.
 * Each call marks the query as loading and sends the request. Its callback clears the flag, reads
 * every property of the returned JSON object as an int into a new map, and posts either that map
 * or the error to the handler with client.runOnUIThread. A null handler is accepted: the request
 * is still sent and the reply is dropped. The single-key increase and decrease wrap their key and
 * count in a one-entry map and pass it to the map overloads.
 */
package com.sendbird.android;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChannelMetaCounterQuery {
    private final SendBird.SendBirdClient client;
    private String channelUrl = "";

    /**
     * Reflects only whether the latest request has come back; overlapping requests share this one
     * flag.
     */
    private boolean loading;

    public ChannelMetaCounterQuery(SendBird.SendBirdClient client, String channelUrl) {
        this.client = client;
        this.channelUrl = channelUrl;
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    protected synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Example: increase("likes", 2, h) builds {likes=2} and sends it through the map overload.
     */
    public synchronized void increase(String key, int count, ChannelMetaCounterQueryResult handler) {
        Map<String, Integer> counterMap = new HashMap<String, Integer>();
        counterMap.put(key, count);

        increase(counterMap, handler);
    }

    /**
     * All five operations share the same reply handling; only the client method they call differs.
     */
    public synchronized void increase(Map<String, Integer> counterMap, final ChannelMetaCounterQueryResult handler) {
        setLoading(true);

        client.channelMetaCounterIncrease(channelUrl, counterMap, new APIClient.APIClientEventHandler() {
            @Override
            public void onResult(JsonElement json, SendBirdException e) {
                // The flag is cleared before the null-handler check, so calls made without a
                // handler also reset it.
                setLoading(false);

                if (handler == null) {
                    return;
                }

                if (e != null) {
                    client.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError(e);
                        }
                    });

                    return;
                }

                // Every property of the reply must be a number: getAsInt throws on any other
                // value, and the handler is then never called.
                Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
                // This is a new map built from the reply, separate from the map that was sent.
                final Map<String, Integer> counterMap = new HashMap<String, Integer>();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    counterMap.put(entry.getKey(), entry.getValue().getAsInt());
                }

                client.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(counterMap);
                    }
                });
            }
        });
    }

    /**
     * Example: decrease("likes", 1, h) sends {likes=1} through the map overload.
     */
    public synchronized void decrease(String key, int count, ChannelMetaCounterQueryResult handler) {
        Map<String, Integer> counterMap = new HashMap<String, Integer>();
        counterMap.put(key, count);

        decrease(counterMap, handler);
    }

    /**
     * Same reply handling as increase; the request goes through channelMetaCounterDecrease.
     */
    public synchronized void decrease(Map<String, Integer> counterMap, final ChannelMetaCounterQueryResult handler) {
        setLoading(true);

        client.channelMetaCounterDecrease(channelUrl, counterMap, new APIClient.APIClientEventHandler() {
            @Override
            public void onResult(JsonElement json, SendBirdException e) {
                setLoading(false);

                if (handler == null) {
                    return;
                }

                if (e != null) {
                    client.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError(e);
                        }
                    });

                    return;
                }

                Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
                final Map<String, Integer> counterMap = new HashMap<String, Integer>();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    counterMap.put(entry.getKey(), entry.getValue().getAsInt());
                }

                client.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(counterMap);
                    }
                });
            }
        });
    }

    /**
     * The given map is sent as it is; the handler gets the counters from the reply, not the input
     * map.
     */
    public synchronized void set(Map<String, Integer> counterMap, final ChannelMetaCounterQueryResult handler) {
        setLoading(true);

        client.channelMetaCounterSet(channelUrl, counterMap, new APIClient.APIClientEventHandler() {
            @Override
            public void onResult(JsonElement json, SendBirdException e) {
                setLoading(false);

                if (handler == null) {
                    return;
                }

                if (e != null) {
                    client.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError(e);
                        }
                    });
                    return;
                }

                Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
                final Map<String, Integer> counterMap = new HashMap<String, Integer>();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    counterMap.put(entry.getKey(), entry.getValue().getAsInt());
                }

                client.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(counterMap);
                    }
                });
            }
        });
    }

    /**
     * The reply map holds whatever keys the server returns, which may differ from the requested
     * keys.
     */
    public synchronized void get(Collection<String> keys, final ChannelMetaCounterQueryResult handler) {
        setLoading(true);

        client.channelMetaCounterGet(channelUrl, keys, new APIClient.APIClientEventHandler() {
            @Override
            public void onResult(JsonElement json, SendBirdException e) {
                setLoading(false);

                if (handler == null) {
                    return;
                }

                if (e != null) {
                    client.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError(e);
                        }
                    });

                    return;
                }

                Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
                final Map<String, Integer> counterMap = new HashMap<String, Integer>();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    counterMap.put(entry.getKey(), entry.getValue().getAsInt());
                }

                client.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(counterMap);
                    }
                });
            }
        });
    }

    /**
     * The delete reply is parsed in the same way, so it must also be an object of numeric values.
     */
    public synchronized void delete(Collection<String> keys, final ChannelMetaCounterQueryResult handler) {
        setLoading(true);

        client.channelMetaCounterDelete(channelUrl, keys, new APIClient.APIClientEventHandler() {
            @Override
            public void onResult(JsonElement json, SendBirdException e) {
                setLoading(false);

                if (handler == null) {
                    return;
                }

                if (e != null) {
                    client.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError(e);
                        }
                    });

                    return;
                }

                Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
                final Map<String, Integer> counterMap = new HashMap<String, Integer>();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    counterMap.put(entry.getKey(), entry.getValue().getAsInt());
                }

                client.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(counterMap);
                    }
                });
            }
        });
    }

    /**
     * Both callbacks run through client.runOnUIThread; onResult gets the map parsed from the
     * reply.
     */
    public interface ChannelMetaCounterQueryResult {
        void onResult(Map<String, Integer> result);
        void onError(SendBirdException e);
    }
}
