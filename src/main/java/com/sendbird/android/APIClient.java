package com.sendbird.android;

import com.google.gson.JsonElement;

/**
 * The client side of the chat service's API: each call answers through an APIClientEventHandler.
 */
public class APIClient {

    /**
     * Receives the answer of one call: its JSON, or the exception that ended it.
     */
    public interface APIClientEventHandler {
        void onResult(JsonElement json, SendBirdException e);
    }
}
