// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;

import java.util.UUID;

/** Whoever runs a command: a player or the console. */
public interface CommandSender {
    UUID getUuid();

    boolean hasPermission(String node);

    void sendMessage(Message message);
}
