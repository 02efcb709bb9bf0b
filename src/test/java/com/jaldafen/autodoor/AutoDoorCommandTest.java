/*
 * Drives the plugin end to end through Console, which runs a server in its own process in a fresh
 * directory, types console lines into it, and hands back everything it printed. Each test then
 * checks that output with assertInOrder and reads the files the plugin wrote under
 * mods/Jaldafen_AutoDoor. One-shot tests use Console.run, which sends every line and then closes
 * the input. Tests that must inspect the saved config mid-run keep a Console open, wait for a
 * reply with await, read the file, and only then send more lines and call stop.
 */
package com.jaldafen.autodoor;

import static com.jaldafen.autodoor.Console.assertInOrder;
import static com.jaldafen.autodoor.Console.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Start, shutdown, config and the /autodoor command tree, typed at the stand-in server's console. */
class AutoDoorCommandTest {
    /**
     * JUnit gives each test its own empty directory, so every server starts without a config and
     * writes the defaults.
     */
    @TempDir
    Path dir;

    /**
     * Re-reads and parses AutoDoor.json on every call, so each call sees what is on disk at that
     * moment; it throws if the file is absent or is not a JSON object.
     */
    private JsonObject config() throws Exception {
        return JsonParser.parseString(read(dir, "AutoDoor.json")).getAsJsonObject();
    }

    @Test
    void startWritesConfigAndShutdownExitsCleanly() throws Exception {
        // The server prints Ready on start; "stop" is typed after that, and closing the input then
        // lets the process exit.
        String out = Console.run(dir, "stop");
        assertInOrder(out, "[INFO] [AutoDoor] Ready! Open=2.8, Close=4.5", "[INFO] [AutoDoor] Plugin disabled.");
        // With no file present, the defaults are written without the auto-fix warning.
        assertFalse(out.contains("auto-fixed"));
        assertEquals(16, config().size());
        assertEquals(2.8, config().get("OpenRange").getAsDouble());
    }

    @Test
    void outOfRangeConfigIsFixedOnStartAndMissingKeysTakeDefaults() throws Exception {
        // Console.file with an empty name resolves to the plugin folder, which must exist before
        // the preset file can be written into it.
        Files.createDirectories(Console.file(dir, ""));
        // Only two keys are given, and both are outside their bounds: 20.0 is above the 8.0 limit
        // for OpenRange, and 5 is below the 1000 the fixed CombatCooldownMs must become.
        Files.writeString(Console.file(dir, "AutoDoor.json"), "{\"OpenRange\": 20.0, \"CombatCooldownMs\": 5}");
        // No lines are sent, so the input closes at once and the server exits right after
        // starting.
        String out = Console.run(dir);
        assertInOrder(out, "[WARNING] [AutoDoor] Configuration had out-of-range values and was auto-fixed.",
                "Ready! Open=8.0, Close=9.5");
        assertEquals(8.0, config().get("OpenRange").getAsDouble());
        // The expected CloseRange is 1.5 above the clamped OpenRange (8.0 → 9.5).
        assertEquals(9.5, config().get("CloseRange").getAsDouble());
        assertEquals(1000, config().get("CombatCooldownMs").getAsInt());
        // Keys absent from the file take their defaults and are written back out.
        assertEquals(400, config().get("CloseDelayMs").getAsInt());
        assertEquals("Furniture_Ancient_Trapdoor", config().get("BlockExclusions").getAsString());
    }

    @Test
    void rootPrintsHelp() throws Exception {
        assertInOrder(Console.run(dir, "/autodoor"), "=== JaldafenAutoDoor Commands ===",
                "--- Admin (jaldafen.autodoor.admin) ---", "/autodoor reload - Reload configuration from disk");
    }

    /**
     * The first status is typed at the console, which is not a player; replies to Alice carry an
     * "[Alice] " prefix.
     */
    @Test
    void statusShowsPersonalLineOnlyToPlayers() throws Exception {
        String out = Console.run(dir, "/autodoor status", "join Alice 0 64 0", "as Alice /autodoor status");
        assertInOrder(out, "=== AutoDoor Status ===\nGlobal: ENABLED\nRanges: Open 2.8 / Close 4.5 blocks",
                "Exclusions: Furniture_Ancient_Trapdoor", "[Alice] Global: ENABLED\n[Alice] Personal: ENABLED");
        // The leading newline means only an unprefixed Personal line would match, so this fails
        // only if the console was shown a personal line.
        assertFalse(out.contains("\nPersonal:"));
    }

    @Test
    void toggleFlipsThePlayersSwitchAndKeepsItAfterRestart() throws Exception {
        // The toggle typed at the console is refused, and only Alice's own switch flips.
        String out = Console.run(dir, "join Alice 0 64 0", "as Alice /autodoor toggle", "/autodoor toggle");
        assertInOrder(out, "[Alice] Personal AutoDoor: DISABLED",
                "Only players can use /autodoor toggle. Use enable/disable for global toggle.");
        // The test expects the player's id to be the name-based UUID of "Alice", stored one per
        // line.
        String alice = UUID.nameUUIDFromBytes("Alice".getBytes()).toString();
        assertEquals(alice + "\n", read(dir, "disabled_players.txt"));

        // The second run uses the same directory, so status shows the opt-out kept from the first
        // run before the toggle turns it back on.
        out = Console.run(dir, "join Alice 0 64 0", "as Alice /autodoor status", "as Alice /autodoor toggle");
        assertInOrder(out, "[Alice] Personal: DISABLED", "[Alice] Personal AutoDoor: ENABLED");
        // Turning the switch back on leaves an empty file; read would throw if the file had been
        // deleted.
        assertEquals("", read(dir, "disabled_players.txt"));
    }

    @Test
    void adminChangesShowInStatusAndAreSavedAtOnce() throws Exception {
        Console console = new Console(dir).send("/autodoor disable", "/autodoor setrange 3 6",
                "/autodoor direction TOWARDS", "/autodoor exclude add Wood_Fence_Gate", "/autodoor exclude list");
        // Waiting for the reply to the last command means every save before it is on disk when
        // config() reads the file, given that the server handles lines in order.
        console.await("Excluded doors:");
        JsonObject saved = config();
        assertFalse(saved.get("Enabled").getAsBoolean());
        assertEquals(3.0, saved.get("OpenRange").getAsDouble());
        assertEquals(6.0, saved.get("CloseRange").getAsDouble());
        assertTrue(saved.get("OpenTowardsPlayer").getAsBoolean());
        // Exclusions are stored as one comma-joined string in the order they were added, while the
        // list reply separates them with ", ".
        assertEquals("Furniture_Ancient_Trapdoor,Wood_Fence_Gate", saved.get("BlockExclusions").getAsString());
        // The lower-case id still removes Furniture_Ancient_Trapdoor, so exclusion matching
        // ignores case, and the reply echoes the id as typed.
        String out = console.send("/autodoor status", "/autodoor enable", "/autodoor exclude remove furniture_ancient_trapdoor",
                "/autodoor status").stop();
        assertInOrder(out, "AutoDoor globally DISABLED.", "Ranges updated: Open=3.0, Close=6.0",
                "Door direction set to: TOWARDS", "Added exclusion: Wood_Fence_Gate",
                "Excluded doors: Furniture_Ancient_Trapdoor, Wood_Fence_Gate",
                "Global: DISABLED", "Ranges: Open 3.0 / Close 6.0 blocks  |  Direction: Towards",
                "Exclusions: Furniture_Ancient_Trapdoor, Wood_Fence_Gate",
                "AutoDoor globally ENABLED.", "Removed exclusion: furniture_ancient_trapdoor",
                "Global: ENABLED", "Exclusions: Wood_Fence_Gate");
        assertTrue(config().get("Enabled").getAsBoolean());
        assertEquals("Wood_Fence_Gate", config().get("BlockExclusions").getAsString());
    }

    @Test
    void everySetOptionIsSavedAndShown() throws Exception {
        // "off", "OFF", "no", "0" and "false" all count as off. closedelay 99999 is accepted and
        // echoed, yet status and the file hold 10000, so the value is capped there.
        String out = Console.run(dir, "/autodoor set autoclose off", "/autodoor set closedelay 1500",
                "/autodoor set sneak OFF", "/autodoor set combat no", "/autodoor set combatcd 3000",
                "/autodoor set dungeon 0", "/autodoor set trapdoors false", "/autodoor set fencegates off",
                "/autodoor set facing off", "/autodoor set placedonly on", "/autodoor set onlyauto off",
                "/autodoor set closedelay 99999", "/autodoor status");
        assertInOrder(out, "Updated autoclose = off", "Updated onlyauto = off", "Updated closedelay = 99999",
                "AutoClose: OFF (delay 10000ms)  |  OnlyAutoOpened: OFF", "SneakBlock: OFF  |  CombatBlock: OFF (3s)",
                "DungeonFilter: OFF  |  Trapdoors: ALLOWED  |  FenceGates: ALLOWED  |  FacingOnly: OFF  |  PlacedOnly: ON");
        JsonObject saved = config();
        // Each of these keys is expected to be false after the commands above; trapdoors false,
        // for example, clears IgnoreTrapdoors.
        for (String key : new String[] {"AutoClose", "IgnoreWhileSneaking", "DisableInCombat", "IgnoreDungeonDoors",
                "IgnoreTrapdoors", "IgnoreFenceGates", "RequireFacingDoor", "OnlyCloseAutoOpened"}) {
            assertFalse(saved.get(key).getAsBoolean(), key);
        }
        assertTrue(saved.get("OnlyPlayerPlacedDoors").getAsBoolean());
        assertEquals(10000, saved.get("CloseDelayMs").getAsInt());
        // A cooldown of 3000 ms is shown in status as "(3s)".
        assertEquals(3000, saved.get("CombatCooldownMs").getAsInt());
    }

    @Test
    void badInputIsAnsweredAndWritesNothing() throws Exception {
        // Waiting for Ready makes sure the default file exists before it is read as the baseline.
        Console console = new Console(dir).await("Ready!");
        String before = read(dir, "AutoDoor.json");
        // Each command is wrong in its own way: the open range is out of bounds, an argument is
        // missing, a number does not parse, close ≤ open, a value or option is unknown, closedelay
        // is not an integer, the direction is unknown, the exclusion id is empty, the id differs
        // from an existing one only in case, the id is not listed, or the subcommand is unknown.
        String out = console.send("/autodoor setrange 20 30", "/autodoor setrange 3", "/autodoor setrange a b",
                "/autodoor setrange 5 4", "/autodoor set sneak maybe", "/autodoor set nosuch on",
                "/autodoor set closedelay 1.5", "/autodoor set sneak", "/autodoor direction up",
                "/autodoor exclude add", "/autodoor exclude add Furniture_ancient_trapdoor",
                "/autodoor exclude remove Nothing_Here", "/autodoor exclude swap Wood", "/autodoor status").stop();
        // For "a b", the NumberFormatException message is passed through after "Invalid range: ".
        assertInOrder(out, "Invalid range: OpenRange must be between 0.8 and 8.0",
                "Usage: /autodoor setrange <openRange 0.8-8.0> <closeRange <=12.0>",
                "Invalid range: For input string: \"a\"",
                "Invalid range: CloseRange must be > OpenRange and <= 12.0",
                "Invalid value for sneak: maybe", "Unknown option: nosuch", "Invalid value for closedelay: 1.5",
                "Usage: /autodoor set <option> <value>", "Use 'towards' or 'away'.",
                "Usage: /autodoor exclude <add|remove|list> [blockId]", "Already excluded: Furniture_ancient_trapdoor",
                "Not found in exclusions: Nothing_Here", "Usage: /autodoor exclude <add|remove|list> [blockId]",
                "Ranges: Open 2.8 / Close 4.5 blocks  |  Direction: Away");
        assertFalse(out.contains("Updated"));
        // The file is unchanged byte for byte, so no rejected command saves anything.
        assertEquals(before, read(dir, "AutoDoor.json"));
    }

    @Test
    void reloadReadsEditsAndFixesInvalidValues() throws Exception {
        Console console = new Console(dir).await("Ready!");
        // The replacements depend on the saved file's exact formatting, with one space after each
        // colon. If that formatting changes, nothing is replaced, and the test fails on the
        // expected ranges.
        String edited = read(dir, "AutoDoor.json").replace("\"OpenRange\": 2.8", "\"OpenRange\": 5.0")
                .replace("\"CloseDelayMs\": 400", "\"CloseDelayMs\": -20");
        Files.writeString(Console.file(dir, "AutoDoor.json"), edited);
        String out = console.send("/autodoor reload", "/autodoor status").stop();
        // Expected fixes: CloseDelayMs -20 is raised to 0, and CloseRange 4.5, which is not above
        // the new OpenRange 5.0, becomes 6.5.
        assertInOrder(out, "[WARNING] [AutoDoor] Reloaded config had invalid values and was auto-fixed.",
                "[INFO] [AutoDoor] Configuration reloaded from disk.", "AutoDoor configuration reloaded from disk.",
                "Ranges: Open 5.0 / Close 6.5 blocks", "AutoClose: ON (delay 0ms)");
        // The fixed values are written back to disk as well as applied.
        assertEquals(6.5, config().get("CloseRange").getAsDouble());
        assertEquals(0, config().get("CloseDelayMs").getAsInt());
    }

    @Test
    void adminSubcommandsNeedTheNodeButToggleAndStatusDoNot() throws Exception {
        // await only confirms that startup has finished; the join is queued behind it.
        Console console = new Console(dir).send("join Alice 0 64 0").await("Ready!");
        String before = read(dir, "AutoDoor.json");
        // Seven admin subcommands, each sent by Alice before she holds the permission node.
        String[] admin = {"enable", "disable", "setrange 3 6", "direction towards", "set sneak off",
            "exclude add Wood_Fence_Gate", "reload"};
        for (String command : admin) {
            console.send("as Alice /autodoor " + command);
        }
        // "perm" grants Alice the node, after which the same disable goes through.
        console.send("as Alice /autodoor status", "perm Alice jaldafen.autodoor.admin", "as Alice /autodoor disable");
        String out = console.stop();
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of denials. Exactly seven are expected, which shows that status and the final
        // disable were not refused.
        assertEquals(admin.length, out.split("\\[Alice] You do not have permission to use this command.", -1).length - 1);
        assertInOrder(out, "[Alice] Personal: ENABLED", "[Alice] AutoDoor globally DISABLED.");
        assertFalse(out.contains("Ranges updated") || out.contains("reloaded"));
        // Only the permitted disable changed the file; every other byte matches the baseline.
        assertEquals(before.replace("\"Enabled\": true", "\"Enabled\": false"), read(dir, "AutoDoor.json"));
    }
}
