// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.protocol.GameMode;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.CommandSender;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** A command with optional subcommands, a required permission node and an argument rule. */
public abstract class CommandBase {
    private final String name;
    private final Map<String, CommandBase> subCommands = new LinkedHashMap<>();
    private String permission;
    private boolean allowsExtraArguments;

    protected CommandBase(String name, String description) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addSubCommand(CommandBase command) {
        subCommands.put(command.name, command);
    }

    public void requirePermission(String node) {
        this.permission = node;
    }

    /** Opens the command to players of that mode; every player of the stand-in is in Adventure. */
    public void setPermissionGroup(GameMode gameMode) {
    }

    public void setAllowsExtraArguments(boolean allowsExtraArguments) {
        this.allowsExtraArguments = allowsExtraArguments;
    }

    protected abstract void executeSync(CommandContext context);

    /** Runs the typed line (its first word names this command) for the sender, as the host does. */
    public void dispatch(CommandSender sender, String input) {
        String[] words = input.trim().split("\\s+");
        CommandBase command = this;
        int used = 1;
        if (words.length > 1 && subCommands.containsKey(words[1].toLowerCase(Locale.ROOT))) {
            command = subCommands.get(words[1].toLowerCase(Locale.ROOT));
            used = 2;
        }
        if (command.permission != null && !sender.hasPermission(command.permission)) {
            sender.sendMessage(Message.raw("You do not have permission to use this command."));
        } else if (words.length > used && !command.allowsExtraArguments) {
            sender.sendMessage(Message.raw("Too many arguments for /" + name + (used == 2 ? " " + command.name : "")));
        } else {
            command.executeSync(new CommandContext(sender, input));
        }
    }
}
