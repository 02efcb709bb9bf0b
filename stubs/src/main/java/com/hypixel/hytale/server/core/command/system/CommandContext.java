// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;

/** One run of a command: who sent it and what was typed. */
public class CommandContext {
    private final CommandSender sender;
    private final String input;

    public CommandContext(CommandSender sender, String input) {
        this.sender = sender;
        this.input = input;
    }

    public void sendMessage(Message message) {
        sender.sendMessage(message);
    }

    public boolean isPlayer() {
        return sender instanceof Player;
    }

    public CommandSender sender() {
        return sender;
    }

    /** The typed line without its leading slash. */
    public String getInputString() {
        return input;
    }
}
