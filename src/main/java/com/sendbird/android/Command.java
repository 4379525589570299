package com.sendbird.android;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * One command of the chat protocol: a four-letter name followed by its JSON payload, for example
 * MESG{"message":"hi"}.
 */
public class Command {
    private final String command;
    private final JsonElement jsonElement;

    private Command(String command, JsonElement jsonElement) {
        this.command = command;
        this.jsonElement = jsonElement;
    }

    /**
     * A payload that is not JSON gives a JsonNull element, which the model builders turn into null.
     */
    public static Command parse(String payload) {
        JsonElement json;
        try {
            // The name takes the first four characters and the JSON the rest, so "MESG{...}"
            // parses "{...}". A payload shorter than four characters makes substring throw
            // StringIndexOutOfBoundsException, which this catch does not take.
            json = JsonParser.parseString(payload.substring(4));
        } catch (JsonParseException e) {
            // Callers get a Command in either case and find out only later, through JsonNull, that
            // the payload was unreadable.
            json = JsonNull.INSTANCE;
        }
        return new Command(payload.substring(0, 4), json);
    }

    public String getCommand() {
        return command;
    }

    public JsonElement getJsonElement() {
        return jsonElement;
    }
}
