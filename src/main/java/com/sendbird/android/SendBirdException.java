package com.sendbird.android;

/**
 * An error answered by the chat service.
 */
public class SendBirdException extends Exception {

    public SendBirdException(String message) {
        super(message);
    }
}
