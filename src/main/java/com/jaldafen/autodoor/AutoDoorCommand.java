/*
 * Defines the `/autodoor` command tree. The root prints a help listing, and nine subcommands read
 * or change either the shared settings object from `AutoDoorPlugin.getConfig()` or the per-player
 * switch held by `DoorTrackers`. Subcommands that take values enable extra arguments and re-split
 * the raw input with `tokenize`, reading positional values from index 2 onward. Admin subcommands
 * that change settings call `saveConfig` only after the change was accepted. Input that is
 * rejected returns or is caught before saving, so nothing is written to disk for it.
 */
package com.jaldafen.autodoor;

import com.hypixel.hytale.protocol.GameMode;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.CommandBase;

import java.awt.Color;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Root command. Each subcommand is registered in the constructor, and each one sets its own
 * permission rule rather than inheriting one from here.
 */
public class AutoDoorCommand extends CommandBase {

    /**
     * Permission node passed to `requirePermission` by every admin subcommand. The root, toggle
     * and status use `setPermissionGroup(GameMode.Adventure)` instead, and the node string is also
     * echoed in the help listing.
     */
    public static final String ADMIN_PERMISSION = "jaldafen.autodoor.admin";

    public AutoDoorCommand() {
        super("autodoor", "Manage AutoDoor settings");
        this.setPermissionGroup(GameMode.Adventure);
        this.addSubCommand(new ToggleSubCommand());
        this.addSubCommand(new StatusSubCommand());
        this.addSubCommand(new EnableSubCommand());
        this.addSubCommand(new DisableSubCommand());
        this.addSubCommand(new SetRangeSubCommand());
        this.addSubCommand(new DirectionSubCommand());
        this.addSubCommand(new SetOptionSubCommand());
        this.addSubCommand(new ExcludeSubCommand());
        this.addSubCommand(new ReloadSubCommand());
    }

    @Override
    protected void executeSync(@Nonnull CommandContext context) {
        // The limits quoted in this help text (max 8 / 12) are only text. Nothing in this class
        // checks them; any range check happens inside the config setters.
        context.sendMessage(Message.raw("=== JaldafenAutoDoor Commands ===").color(Color.YELLOW));
        context.sendMessage(Message.raw("/autodoor toggle - Toggle AutoDoor for yourself").color(Color.WHITE));
        context.sendMessage(Message.raw("/autodoor status - Show current settings & protections").color(Color.WHITE));
        context.sendMessage(Message.raw("--- Admin (" + ADMIN_PERMISSION + ") ---").color(Color.GRAY));
        context.sendMessage(Message.raw("/autodoor enable | disable - Global toggle").color(Color.WHITE));
        context.sendMessage(
                Message.raw("/autodoor setrange <open> <close> - Set distances (max 8 / 12)").color(Color.WHITE));
        context.sendMessage(
                Message.raw("/autodoor direction <towards|away> - Set door swing direction").color(Color.WHITE));
        context.sendMessage(Message.raw("/autodoor set <option> <value> - Configure protections & delays")
                .color(Color.WHITE));
        context.sendMessage(
                Message.raw("/autodoor exclude <add|remove|list> [blockId] - Manage excluded doors").color(Color.WHITE));
        context.sendMessage(Message.raw("/autodoor reload - Reload configuration from disk").color(Color.WHITE));
    }

    // ========== Player-level ==========

    private static class ToggleSubCommand extends CommandBase {
        public ToggleSubCommand() {
            super("toggle", "Toggle AutoDoor on or off for yourself");
            this.setPermissionGroup(GameMode.Adventure);
        }

        @Override
        protected void executeSync(@Nonnull CommandContext context) {
            // The personal switch is keyed by the sender's UUID, so non-player senders are turned
            // away and pointed to the global subcommands.
            if (!context.isPlayer()) {
                context.sendMessage(Message
                        .raw("Only players can use /autodoor toggle. Use enable/disable for global toggle.")
                        .color(Color.RED));
                return;
            }
            UUID uuid = context.sender().getUuid();
            // `togglePlayer` returns the state after flipping, and that value alone drives both
            // the text and the colour of the reply.
            boolean nowEnabled = DoorTrackers.togglePlayer(uuid);
            context.sendMessage(Message.raw("Personal AutoDoor: " + (nowEnabled ? "ENABLED" : "DISABLED"))
                    .color(nowEnabled ? Color.GREEN : Color.ORANGE));
        }
    }

    private static class StatusSubCommand extends CommandBase {
        public StatusSubCommand() {
            super("status", "Show current AutoDoor settings");
            this.setPermissionGroup(GameMode.Adventure);
        }

        @Override
        protected void executeSync(@Nonnull CommandContext context) {
            // Reads the live config object, so the report shows in-memory values as last set by a
            // subcommand or loaded by reload.
            AutoDoorConfig cfg = AutoDoorPlugin.getConfig();

            context.sendMessage(Message.raw("=== AutoDoor Status ===").color(Color.YELLOW));
            context.sendMessage(Message.raw("Global: " + (cfg.isEnabled() ? "ENABLED" : "DISABLED"))
                    .color(cfg.isEnabled() ? Color.GREEN : Color.RED));

            // The personal line is printed only for players, since only they have a UUID to look
            // up in `DoorTrackers`.
            if (context.isPlayer()) {
                boolean mine = DoorTrackers.isPlayerEnabled(context.sender().getUuid());
                context.sendMessage(Message.raw("Personal: " + (mine ? "ENABLED" : "DISABLED"))
                        .color(mine ? Color.GREEN : Color.ORANGE));
            }

            // `Locale.ROOT` keeps the decimal point as a dot whatever the server locale, and
            // `%.1f` prints one decimal, e.g. an open range of 8 shows as 8.0 and 2.5 as 2.5.
            context.sendMessage(
                    Message.raw(String.format(Locale.ROOT,
                            "Ranges: Open %.1f / Close %.1f blocks  |  Direction: %s", cfg.getOpenRange(),
                            cfg.getCloseRange(), cfg.isOpenTowardsPlayer() ? "Towards" : "Away"))
                            .color(Color.CYAN));
            context.sendMessage(
                    Message.raw("AutoClose: " + onOff(cfg.isAutoClose()) + " (delay " + cfg.getCloseDelayMs()
                            + "ms)  |  OnlyAutoOpened: " + onOff(cfg.isOnlyCloseAutoOpened())).color(Color.CYAN));
            // The cooldown is shown in whole seconds by integer division, which truncates: 1500 ms
            // shows as 1s and 999 ms as 0s.
            context.sendMessage(
                    Message.raw("SneakBlock: " + onOff(cfg.isIgnoreWhileSneaking()) + "  |  CombatBlock: "
                            + onOff(cfg.isDisableInCombat()) + " (" + (cfg.getCombatCooldownMs() / 1000) + "s)")
                            .color(Color.CYAN));
            context.sendMessage(
                    Message.raw("DungeonFilter: " + onOff(cfg.isIgnoreDungeonDoors()) + "  |  Trapdoors: "
                            + (cfg.isIgnoreTrapdoors() ? "IGNORED" : "ALLOWED") + "  |  FenceGates: "
                            + (cfg.isIgnoreFenceGates() ? "IGNORED" : "ALLOWED") + "  |  FacingOnly: "
                            + onOff(cfg.isRequireFacingDoor()) + "  |  PlacedOnly: "
                            + onOff(cfg.isOnlyPlayerPlacedDoors()))
                            .color(Color.CYAN));

            // An empty exclusion list prints no line here, unlike `exclude list`, which prints
            // "(none)".
            List<String> exclusions = cfg.getBlockExclusionsList();
            if (!exclusions.isEmpty()) {
                context.sendMessage(Message.raw("Exclusions: " + String.join(", ", exclusions)).color(Color.GRAY));
            }
        }
    }

    // ========== Admin-level ==========

    private static class EnableSubCommand extends CommandBase {
        public EnableSubCommand() {
            super("enable", "Enable AutoDoor globally");
            this.requirePermission(ADMIN_PERMISSION);
        }

        @Override
        protected void executeSync(@Nonnull CommandContext context) {
            AutoDoorConfig cfg = AutoDoorPlugin.getConfig();
            // Sets and saves even when the flag is already true, so repeating the command rewrites
            // the same value to disk.
            cfg.setEnabled(true);
            AutoDoorPlugin.getInstance().saveConfig();
            context.sendMessage(Message.raw("AutoDoor globally ENABLED.").color(Color.GREEN));
        }
    }

    private static class DisableSubCommand extends CommandBase {
        public DisableSubCommand() {
            super("disable", "Disable AutoDoor globally");
            this.requirePermission(ADMIN_PERMISSION);
        }

        @Override
        protected void executeSync(@Nonnull CommandContext context) {
            AutoDoorConfig cfg = AutoDoorPlugin.getConfig();
            cfg.setEnabled(false);
            AutoDoorPlugin.getInstance().saveConfig();
            context.sendMessage(Message.raw("AutoDoor globally DISABLED.").color(Color.RED));
        }
    }

    private static class SetRangeSubCommand extends CommandBase {
        public SetRangeSubCommand() {
            super("setrange", "Set open and close ranges");
            this.requirePermission(ADMIN_PERMISSION);
            // Extra arguments are allowed so the raw values reach `executeSync`; no arguments are
            // declared, and `tokenize` picks them out by position.
            this.setAllowsExtraArguments(true);
        }

        @Override
        protected void executeSync(@Nonnull CommandContext context) {
            String[] tokens = tokenize(context);
            // Needs the command word, the subcommand and two numbers. For example, "/autodoor
            // setrange 3 6" gives open 3.0 and close 6.0, and any tokens after the fourth are
            // ignored.
            if (tokens.length < 4) {
                context.sendMessage(Message
                        .raw("Usage: /autodoor setrange <openRange 0.8-8.0> <closeRange <=12.0>").color(Color.RED));
                return;
            }
            try {
                // `parseDouble` failures are `NumberFormatException`, a subclass of
                // `IllegalArgumentException`, so the same catch handles both bad numbers and
                // setter rejections.
                double open = Double.parseDouble(tokens[2]);
                double close = Double.parseDouble(tokens[3]);
                AutoDoorConfig cfg = AutoDoorPlugin.getConfig();
                // Open is applied before close, which is checked against it. If `setCloseRange`
                // throws, the previous open range is put back, so a rejected pair changes nothing.
                final double previousOpen = cfg.getOpenRange();
                cfg.setOpenRange(open);
                try {
                    cfg.setCloseRange(close);
                } catch (IllegalArgumentException e) {
                    cfg.setOpenRange(previousOpen);
                    throw e;
                }
                AutoDoorPlugin.getInstance().saveConfig();
                context.sendMessage(
                        Message.raw("Ranges updated: Open=" + open + ", Close=" + close).color(Color.GREEN));
            } catch (IllegalArgumentException e) {
                // The reply carries the exception's own message, so setter errors and parse errors
                // reach the user verbatim.
                context.sendMessage(Message.raw("Invalid range: " + e.getMessage()).color(Color.RED));
            }
        }
    }

    private static class DirectionSubCommand extends CommandBase {
        public DirectionSubCommand() {
            super("direction", "Set door open direction");
            this.requirePermission(ADMIN_PERMISSION);
            this.setAllowsExtraArguments(true);
        }

        @Override
        protected void executeSync(@Nonnull CommandContext context) {
            String[] tokens = tokenize(context);
            if (tokens.length < 3) {
                context.sendMessage(Message.raw("Usage: /autodoor direction <towards|away>").color(Color.RED));
                return;
            }
            // Lower-casing with `Locale.ROOT` accepts "TOWARDS" or "Away". The confirmation echoes
            // the word back in upper case.
            String dir = tokens[2].toLowerCase(Locale.ROOT);
            AutoDoorConfig cfg = AutoDoorPlugin.getConfig();
            // Anything other than the two words returns before saving, leaving the setting
            // unchanged.
            if ("towards".equals(dir))
                cfg.setOpenTowardsPlayer(true);
            else if ("away".equals(dir))
                cfg.setOpenTowardsPlayer(false);
            else {
                context.sendMessage(Message.raw("Use 'towards' or 'away'.").color(Color.RED));
                return;
            }
            AutoDoorPlugin.getInstance().saveConfig();
            context.sendMessage(Message.raw("Door direction set to: " + dir.toUpperCase(Locale.ROOT)).color(Color.GREEN));
        }
    }

    private static class SetOptionSubCommand extends CommandBase {
        public SetOptionSubCommand() {
            super("set", "Configure AutoDoor safety and behavior options");
            this.requirePermission(ADMIN_PERMISSION);
            this.setAllowsExtraArguments(true);
        }

        @Override
        protected void executeSync(@Nonnull CommandContext context) {
            String[] tokens = tokenize(context);
            // tokens: [autodoor, set, <option>, <value>]
            if (tokens.length < 4) {
                context.sendMessage(Message.raw("Usage: /autodoor set <option> <value>").color(Color.YELLOW));
                context.sendMessage(Message
                        .raw("Options: autoclose, closedelay, sneak, combat, combatcd, dungeon, trapdoors, fencegates, facing, placedonly, onlyauto")
                        .color(Color.GRAY));
                return;
            }
            // Both option and value are lower-cased here, which is what lets `parseBool`'s
            // lower-case-only comparisons accept "ON" or "True".
            String opt = tokens[2].toLowerCase(Locale.ROOT);
            String val = tokens[3].toLowerCase(Locale.ROOT);
            AutoDoorConfig cfg = AutoDoorPlugin.getConfig();
            try {
                switch (opt) {
                    case "autoclose" -> cfg.setAutoClose(parseBool(val));
                    // `parseInt` rejects decimals and out-of-int values such as "1.5" by throwing
                    // `NumberFormatException`, which is caught below and reported as an invalid
                    // value.
                    case "closedelay" -> cfg.setCloseDelayMs(Integer.parseInt(val));
                    case "sneak" -> cfg.setIgnoreWhileSneaking(parseBool(val));
                    case "combat" -> cfg.setDisableInCombat(parseBool(val));
                    case "combatcd" -> cfg.setCombatCooldownMs(Integer.parseInt(val));
                    case "dungeon" -> cfg.setIgnoreDungeonDoors(parseBool(val));
                    case "trapdoors" -> cfg.setIgnoreTrapdoors(parseBool(val));
                    case "fencegates" -> cfg.setIgnoreFenceGates(parseBool(val));
                    case "facing" -> cfg.setRequireFacingDoor(parseBool(val));
                    case "placedonly" -> cfg.setOnlyPlayerPlacedDoors(parseBool(val));
                    case "onlyauto" -> cfg.setOnlyCloseAutoOpened(parseBool(val));
                    // Returning from inside the `try` skips the save and the success message, so
                    // an unknown option changes nothing.
                    default -> {
                        context.sendMessage(Message.raw("Unknown option: " + opt).color(Color.RED));
                        return;
                    }
                }
                // Reached only when a setter returned normally, so every accepted option is
                // persisted immediately.
                AutoDoorPlugin.getInstance().saveConfig();
                context.sendMessage(Message.raw("Updated " + opt + " = " + val).color(Color.GREEN));
            } catch (IllegalArgumentException e) {
                context.sendMessage(Message.raw("Invalid value for " + opt + ": " + val).color(Color.RED));
            }
        }
    }

    private static class ExcludeSubCommand extends CommandBase {
        public ExcludeSubCommand() {
            super("exclude", "Add, remove, or list excluded door IDs");
            this.requirePermission(ADMIN_PERMISSION);
            this.setAllowsExtraArguments(true);
        }

        @Override
        protected void executeSync(@Nonnull CommandContext context) {
            String[] tokens = tokenize(context);
            AutoDoorConfig cfg = AutoDoorPlugin.getConfig();
            // No mode, or "list" in any case, prints the list. The add and remove modes are
            // matched only after lower-casing below.
            if (tokens.length < 3 || "list".equalsIgnoreCase(tokens[2])) {
                List<String> list = cfg.getBlockExclusionsList();
                context.sendMessage(Message
                        .raw("Excluded doors: " + (list.isEmpty() ? "(none)" : String.join(", ", list)))
                        .color(Color.CYAN));
                return;
            }
            String mode = tokens[2].toLowerCase(Locale.ROOT);
            // Add and remove both need a block id as the fourth token; a mode without one gets the
            // usage line.
            if (tokens.length < 4) {
                context.sendMessage(Message.raw("Usage: /autodoor exclude <add|remove|list> [blockId]").color(Color.RED));
                return;
            }
            // The id keeps its original case. Whether "Door" and "door" count as the same entry is
            // decided by `addExclusion` and `removeExclusion`, not here.
            String id = tokens[3];
            if ("add".equals(mode)) {
                // A false result means nothing changed, e.g. a duplicate add, so the save is
                // skipped and only a notice is sent.
                if (cfg.addExclusion(id)) {
                    AutoDoorPlugin.getInstance().saveConfig();
                    context.sendMessage(Message.raw("Added exclusion: " + id).color(Color.GREEN));
                } else
                    context.sendMessage(Message.raw("Already excluded: " + id).color(Color.YELLOW));
            } else if ("remove".equals(mode)) {
                // The save happens only when an entry was actually removed; an unknown id leaves
                // the file untouched.
                if (cfg.removeExclusion(id)) {
                    AutoDoorPlugin.getInstance().saveConfig();
                    context.sendMessage(Message.raw("Removed exclusion: " + id).color(Color.GREEN));
                } else
                    context.sendMessage(Message.raw("Not found in exclusions: " + id).color(Color.YELLOW));
            } else {
                // An unrecognised mode with an id present gets the same usage line as a missing
                // id.
                context.sendMessage(Message.raw("Usage: /autodoor exclude <add|remove|list> [blockId]").color(Color.RED));
            }
        }
    }

    private static class ReloadSubCommand extends CommandBase {
        public ReloadSubCommand() {
            super("reload", "Reload AutoDoor configuration from disk");
            this.requirePermission(ADMIN_PERMISSION);
        }

        @Override
        protected void executeSync(@Nonnull CommandContext context) {
            // Nothing is saved first, and no result is checked. The success message follows
            // whenever `reloadConfig` returns without throwing.
            AutoDoorPlugin.getInstance().reloadConfig();
            context.sendMessage(Message.raw("AutoDoor configuration reloaded from disk.").color(Color.GREEN));
        }
    }

    // ========== Helpers ==========

    private static String[] tokenize(CommandContext context) {
        // A null input yields an empty array, so every length check fails and the caller shows
        // usage, or for exclude, the list. Trimming first stops leading spaces from producing an
        // empty first token, and `\s+` folds runs of spaces, e.g. "  autodoor  set sneak on"
        // splits into four tokens.
        String input = context.getInputString();
        return input != null ? input.trim().split("\\s+") : new String[0];
    }

    /**
     * Accepts only the exact lower-case spellings listed. Anything else, such as "y" or "enabled",
     * throws `IllegalArgumentException`, which the set subcommand catches and reports as an
     * invalid value.
     */
    private static boolean parseBool(String v) {
        if ("true".equals(v) || "on".equals(v) || "yes".equals(v) || "1".equals(v))
            return true;
        if ("false".equals(v) || "off".equals(v) || "no".equals(v) || "0".equals(v))
            return false;
        throw new IllegalArgumentException("Expected true/false");
    }

    private static String onOff(boolean b) {
        return b ? "ON" : "OFF";
    }
}
