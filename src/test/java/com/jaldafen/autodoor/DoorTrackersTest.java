/*
 * Checks that doors placed by players are recorded and that combat holds doors shut. place and
 * break act as a player placing or breaking a block, damage deals an amount of a damage type with
 * an optional source, and spawn adds a mob. Results are read from the door states in the output
 * and from placed_doors.txt and disabled_players.txt in the plugin folder. Some tests run the
 * server twice in the same directory to show that records survive a restart.
 */
package com.jaldafen.autodoor;

import static com.jaldafen.autodoor.Console.assertInOrder;
import static com.jaldafen.autodoor.Console.read;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Placed-door and combat tracking, fed by blocks placed and broken and damage dealt at the console. */
class DoorTrackersTest {
    @TempDir
    Path dir;

    @Test
    void placedDoorsAreRecordedKeptOverARestartAndForgottenWhenBroken() throws Exception {
        // Only the door is recorded, one line per door as shown below; the stone is not.
        Console.run(dir, "join Alice -5 64 0", "place Alice 3 64 0 Furniture_Village_Door",
                "place Alice 3 64 4 Rock_Stone");
        assertEquals("default:3,64,0\n", read(dir, "placed_doors.txt"));

        // Both doors exist, but only the one recorded in the first run is player-placed. With
        // placedonly on and facing off, Alice stands within range of both, and only the recorded
        // door opens. Breaking it removes the block and the record.
        String out = Console.run(dir, "setblock 3 64 0 Furniture_Village_Door", "setblock 3 64 1 Furniture_Village_Door",
                "/autodoor set placedonly on", "/autodoor set facing off", "join Alice 1 64 1 -90", "wait 400",
                "block 3 64 0", "block 3 64 1", "break Alice 3 64 0", "block 3 64 0");
        assertInOrder(out, "door 3,64,0 -> OpenDoorIn", "3,64,1 Furniture_Village_Door state=default",
                "error: block 3 64 0: java.lang.IllegalArgumentException: no block at 3,64,0");
        // The file is emptied, not deleted.
        assertEquals("", read(dir, "placed_doors.txt"));
    }

    @Test
    void dataFilesThatCannotBeReadAreNotOverwritten() throws Exception {
        // The accented text encoded as ISO-8859-1 bytes is not valid UTF-8, so the file cannot be
        // read as UTF-8 text.
        byte[] disabled = (UUID.nameUUIDFromBytes("Bob".getBytes()) + "\n# joueurs d\u00e9sactiv\u00e9s\n")
                .getBytes(StandardCharsets.ISO_8859_1);
        Files.createDirectories(Console.file(dir, ""));
        Files.write(Console.file(dir, "disabled_players.txt"), disabled);
        Files.writeString(Console.file(dir, "placed_doors.txt"), "default:9,64,9\n");
        String out = Console.run(dir, "join Alice -5 64 0", "as Alice /autodoor toggle",
                "place Alice 3 64 0 Furniture_Village_Door");
        // After the load fails, toggling and placing still work in memory, but neither file is
        // rewritten.
        assertInOrder(out, "[WARNING] [AutoDoor] Could not load the opt-outs and placed doors",
                "[Alice] Personal AutoDoor: DISABLED");
        // Raw bytes are compared because reading this file as a UTF-8 string would fail.
        assertArrayEquals(disabled, Files.readAllBytes(Console.file(dir, "disabled_players.txt")));
        assertEquals("default:9,64,9\n", read(dir, "placed_doors.txt"));
    }

    /**
     * Hitting holds back both the player who hits and the one hit, even when the target is a mob
     * or the damage has no source. Fall damage, zero damage and combat turned off do not hold
     * anyone back.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = '|', value = {
        "attacker held back | damage Bob 5 Physical Alice | Alice | default",
        "victim held back | damage Bob 5 Physical Alice | Bob | default",
        "hitting a mob | damage Wolf 5 Physical Alice | Alice | default",
        "damage with no attacker | damage Bob 5 Physical | Bob | default",
        "fall damage | damage Bob 5 Fall | Bob | OpenDoorIn",
        "no damage | damage Bob 0 Physical Alice | Alice | OpenDoorIn",
        "combat off | /autodoor set combat off; damage Bob 5 Physical Alice | Alice | OpenDoorIn"})
    void combatHoldsDoorsShutForItsCooldown(String rule, String damage, String walker, String state) throws Exception {
        // The lines are joined into one string and split on "; " so that a row can put two lines
        // in its damage column. Reading the door 400 ms and then 1400 ms after the hit, against a
        // 1000 ms cooldown, means the door is open by the second reading in every row.
        String[] lines = ("setblock 3 64 0 Furniture_Village_Door; /autodoor set combatcd 1000; join Alice -5 64 0; "
                + "join Bob -5 64 2; spawn Wolf -5 64 4; " + damage + "; move " + walker + " 1 64 0.5 -90; wait 400; "
                + "block 3 64 0; wait 1000; block 3 64 0").split("; ");
        assertInOrder(Console.run(dir, lines), "state=" + state, "state=OpenDoorIn");
    }
}
