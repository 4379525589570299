/*
 * Fetches three member counts for one channel URL through the client and passes them to the
 * handler on the UI thread. The loading flag is set before the request and cleared only after the
 * handler has run, on both the success path and the error path.
 */
package com.sendbird.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MemberCountQuery {
    private final SendBird.SendBirdClient client;
    private String channelUrl;

    private boolean loading = false;

    public MemberCountQuery(SendBird.SendBirdClient client, String channelUrl) {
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
     * Every call sends a new request; nothing from earlier calls is cached.
     */
    public synchronized void get(final MemberCountQueryResult handler) {
        setLoading(true);

        client.memberCount(channelUrl, new APIClient.APIClientEventHandler() {
            @Override
            public void onResult(JsonElement json, SendBirdException e) {
                if (e != null) {
                    client.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError(e);
                            // Clearing after onError means isLoading is still true while the
                            // handler runs.
                            setLoading(false);
                        }
                    });

                    return;
                }

                JsonObject data = json.getAsJsonObject();

                // All three fields must be present: JsonObject.get returns null for a missing key,
                // and getAsInt on it throws, so the handler is not called.
                final int memberCount = data.get("member_count").getAsInt();
                final int onlineMemberCount = data.get("online_member_count").getAsInt();
                final int accumulatedMemberCount = data.get("accumulated_member_count").getAsInt();

                client.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(memberCount, onlineMemberCount, accumulatedMemberCount);
                        setLoading(false);
                    }
                });
            }
        });
    }

    public interface MemberCountQueryResult {
        void onResult(int memberCount, int onlineMemberCount, int accumulatedMemberCount);
        void onError(SendBirdException e);
    }
}
