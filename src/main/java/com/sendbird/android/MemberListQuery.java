/*
 * Fetches the members of one channel URL through the client, optionally only those online. It
 * builds each member from the reply's members array and hands the list to the handler on the UI
 * thread. The loading flag is set before the request and cleared after the handler runs.
 */
package com.sendbird.android;

import com.sendbird.android.model.MessagingChannel.Member;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemberListQuery {
    private final SendBird.SendBirdClient client;

    /**
     * Fixed at construction and sent with every request.
     */
    private boolean onlineOnly;

    private boolean loading = false;
    private String channelUrl = "";

    public MemberListQuery(SendBird.SendBirdClient client, String channelUrl, boolean onlineOnly) {
        this.client = client;
        this.channelUrl = channelUrl;
        this.onlineOnly = onlineOnly;
    }

    /**
     * Defaults to listing all members, not only online ones.
     */
    public MemberListQuery(SendBird.SendBirdClient client, String channelUrl) {
        this(client, channelUrl, false);
    }

    public synchronized boolean isLoading() {
        return loading;
    }

    protected synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Each call sends a new request; results are not cached between calls.
     */
    public synchronized void get(final MemberListQueryResult handler) {
        setLoading(true);

        client.memberList(channelUrl, onlineOnly, new APIClient.APIClientEventHandler() {
            @Override
            public void onResult(JsonElement json, SendBirdException e) {
                if (e != null) {
                    client.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError(e);
                            setLoading(false);
                        }
                    });

                    return;
                }

                JsonObject data = json.getAsJsonObject();
                // The members array is required; each element is built in order with Member.build.
                JsonArray members = data.get("members").getAsJsonArray();

                final List<Member> memberList = new ArrayList<Member>();
                for (int i = 0; i < members.size(); i ++) {
                    Member member = Member.build(members.get(i));

                    memberList.add(member);
                }

                client.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(memberList);

                        // Loading is cleared after the handler returns, on both the result path
                        // and the error path.
                        setLoading(false);
                    }
                });
            }
        });
    }

    public interface MemberListQueryResult {
        void onResult(Collection<Member> members);
        void onError(SendBirdException e);
    }
}
