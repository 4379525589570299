/*
 * Walks a server-side channel list page by page. Each next() call requests page nextPage with the
 * current query text and limit. The response's page and next values then replace the stored ones,
 * so pages follow one another only through successive calls. Results and errors reach the handler
 * through client.runOnUIThread, and the loading flag is cleared only after the handler has run. A
 * next value of 0 or less ends paging.
 */
package com.sendbird.android;

import com.sendbird.android.model.Channel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChannelListQuery {
    private final SendBird.SendBirdClient client;

    /**
     * The query text defaults to empty and limit to 0, and both are sent as they are unless the
     * setters change them.
     */
    private String query = "";
    private int limit;

    private boolean loading = false;

    private int page = 0;
    /**
     * Paging starts at page 1; after each response this holds the server's next value.
     */
    private int nextPage = 1;

    public ChannelListQuery(SendBird.SendBirdClient client) {
        this.client = client;
    }

    public ChannelListQuery setQuery(String query) {
        this.query = query;
        return this;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getQuery() {
        return query;
    }

    public int getCurrentPage() {
        return page;
    }

    public int getNextPage() {
        return nextPage;
    }


    /**
     * Example: after a response with next 0, hasNext is false and next() returns an empty list
     * without a request.
     */
    public boolean hasNext() {
        return nextPage > 0;
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    protected synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * The lock covers only sending the request; the response arrives later in the callback,
     * outside the lock.
     */
    public synchronized void next(final ChannelListQueryResult handler) {
        if (hasNext() == false) {
            // When paging is finished, the handler is called at once on the caller's thread, and
            // loading is left unchanged.
            handler.onResult(new ArrayList<Channel>());
            return;
        }

        setLoading(true);

        client.channelList(nextPage, query, limit, new APIClient.APIClientEventHandler() {
            @Override
            public void onResult(JsonElement json, SendBirdException e) {
                if (e != null) {
                    client.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError(e);
                            // Loading is cleared after the handler returns, so isLoading still
                            // reports true inside onError.
                            setLoading(false);
                        }
                    });

                    return;
                }

                JsonObject data = json.getAsJsonObject();

                // page and nextPage are updated on the callback thread, before the handler is
                // scheduled.
                ChannelListQuery.this.page = data.get("page").getAsInt();
                ChannelListQuery.this.nextPage = data.get("next").getAsInt();

                JsonArray jsonArray = data.get("channels").getAsJsonArray();
                final List<Channel> channels = new ArrayList<Channel>();

                // Channels are built in array order, so the handler sees the server's ordering.
                for (int i = 0; i < jsonArray.size(); i ++) {
                    Channel channel = Channel.build(jsonArray.get(i));

                    channels.add(channel);
                }

                client.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(channels);

                        setLoading(false);
                    }
                });
            }
        });
    }

    public interface ChannelListQueryResult {
        void onResult(Collection<Channel> channels);
        void onError(Exception e);
    }
}
