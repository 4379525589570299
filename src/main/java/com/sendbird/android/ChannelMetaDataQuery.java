/*
 * Wraps the client's string metadata calls for one channel URL: set, get and delete. Each call
 * marks the query as loading and sends the request. Its callback clears the flag, reads each
 * property of the returned JSON object as a string into a new map, and posts the map or the error
 * to the handler with client.runOnUIThread. A null handler still sends the request, and the reply
 * is dropped.
 */
package com.sendbird.android;

import com.google.gson.JsonElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChannelMetaDataQuery {
    private final SendBird.SendBirdClient client;
    private String channelUrl = "";
    /**
     * One flag for the whole query, so it tracks only the latest reply when requests overlap.
     */
    private boolean loading;

    public ChannelMetaDataQuery(SendBird.SendBirdClient client, String channelUrl) {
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
     * The handler receives the metadata parsed from the reply, not the map that was passed in.
     */
    public synchronized void set(Map<String, String> metaData, final ChannelMetaDataQueryResult handler) {
        setLoading(true);

        client.channelMetaDataSet(channelUrl, metaData, new APIClient.APIClientEventHandler() {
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

                // Values are read with getAsString, so numeric JSON values arrive as their text
                // form.
                Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
                final Map<String, String> metaData = new HashMap<String, String>();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    metaData.put(entry.getKey(), entry.getValue().getAsString());
                }

                client.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(metaData);
                    }
                });
            }
        });
    }

    /**
     * The result holds the keys present in the reply, which may be fewer than those requested.
     */
    public synchronized void get(Collection<String> keys, final ChannelMetaDataQueryResult handler) {
        setLoading(true);

        client.channelMetaDataGet(channelUrl, keys, new APIClient.APIClientEventHandler() {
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
                final Map<String, String> metaData = new HashMap<String, String>();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    metaData.put(entry.getKey(), entry.getValue().getAsString());
                }

                client.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(metaData);
                    }
                });
            }
        });
    }

    /**
     * The delete reply is parsed in the same way as set and get.
     */
    public synchronized void delete(Collection<String> keys, final ChannelMetaDataQueryResult handler) {
        setLoading(true);

        client.channelMetaDataDelete(channelUrl, keys, new APIClient.APIClientEventHandler() {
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
                final Map<String, String> metaData = new HashMap<String, String>();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    metaData.put(entry.getKey(), entry.getValue().getAsString());
                }

                client.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(metaData);
                    }
                });
            }
        });
    }

    /**
     * Both callbacks run through client.runOnUIThread.
     */
    public interface ChannelMetaDataQueryResult {
        void onResult(Map<String, String> result);
        void onError(SendBirdException e);
    }
}
