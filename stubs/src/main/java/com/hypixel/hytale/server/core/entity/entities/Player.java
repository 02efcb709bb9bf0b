// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandSender;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The component that makes an entity a player; players can send commands and get messages. */
public class Player implements CommandSender {
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();

    public Player(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    public void grantPermission(String node) {
        permissions.add(node);
    }

    @Override
    public void sendMessage(Message message) {
        System.out.println("[" + name + "] " + message.getText());
    }
}
