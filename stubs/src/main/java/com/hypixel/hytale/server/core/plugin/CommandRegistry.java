// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The root commands plugins registered, by name. */
public class CommandRegistry {
    private final Map<String, CommandBase> commands = new ConcurrentHashMap<>();

    public void registerCommand(CommandBase command) {
        commands.put(command.getName(), command);
    }

    public CommandBase get(String name) {
        return commands.get(name);
    }
}
