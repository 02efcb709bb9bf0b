// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core;

import java.awt.Color;

/** A chat message; the stand-in prints its text and drops the colour. */
public class Message {
    private final String text;

    private Message(String text) {
        this.text = text;
    }

    public static Message raw(String text) {
        return new Message(text);
    }

    public Message color(Color color) {
        return this;
    }

    public String getText() {
        return text;
    }
}
