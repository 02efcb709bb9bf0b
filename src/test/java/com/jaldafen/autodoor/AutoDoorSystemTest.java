/*
 * Checks door behaviour in the world through console lines. setblock places a block, join and move
 * put a player at a position with an optional yaw, and wait lets time pass. block prints a block's
 * id and state, and each door state change is logged as "door x,y,z -> State". Each test is a
 * single Console.run, so all lines are typed first and the whole output is checked afterwards with
 * assertInOrder. The wait lines give the door logic time to act between moves. The default ranges
 * are Open 2.8 and Close 4.5.
 */
package com.jaldafen.autodoor;

import static com.jaldafen.autodoor.Console.assertInOrder;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Doors opening and closing as players walk about the stand-in server's world. */
class AutoDoorSystemTest {
    private static final String DOOR = "setblock 3 64 0 Furniture_Village_Door";
    /** The door at 3,64,0, and Alice two and a half blocks west of it, looking east at it. */
    private static final String[] WALK_UP = {DOOR, "join Alice 0 64 0", "move Alice 1 64 0.5 -90", "wait 400"};
    /**
     * x -5 puts Alice well past the 4.5 close range from the door at x 3, with the same yaw as
     * WALK_UP.
     */
    private static final String WALK_AWAY = "move Alice -5 64 0.5 -90";

    @TempDir
    Path dir;

    private String run(String... lines) throws Exception {
        return Console.run(dir, lines);
    }

    /**
     * Puts a shared prefix such as WALK_UP ahead of the test's own lines.
     */
    private static String[] lines(String[] first, String... rest) {
        List<String> all = new ArrayList<>(List.of(first));
        all.addAll(List.of(rest));
        return all.toArray(String[]::new);
    }

    @Test
    void doorOpensForAPlayerWalkingUpToItOnTheSideAndDirectionSet() throws Exception {
        // The doors differ only in their trailing setblock argument. With 0 the door opens In and
        // with 1 it opens Out, and "direction towards" makes a door placed with 1 open In. The
        // block above, 3,65,0, takes the same state as the lower half.
        String out = run("setblock 3 64 0 Furniture_Village_Door 0", "setblock 3 64 10 Furniture_Village_Door 1",
                "setblock 3 64 20 Furniture_Village_Door 1", "join Alice 0 64 0",
                "move Alice 1 64 0.5 -90", "wait 400", "block 3 64 0", "block 3 65 0",
                "move Alice 1 64 10.5 -90", "wait 400", "block 3 64 10",
                "/autodoor direction towards", "move Alice 1 64 20.5 -90", "wait 400", "block 3 64 20");
        assertInOrder(out, "door 3,64,0 -> OpenDoorIn",
                "3,64,0 *Furniture_Village_Door_State_OpenDoorIn state=OpenDoorIn",
                "3,65,0 *Furniture_Village_Door_State_OpenDoorIn state=OpenDoorIn",
                "3,64,10 *Furniture_Village_Door_State_OpenDoorOut state=OpenDoorOut",
                "3,64,20 *Furniture_Village_Door_State_OpenDoorIn state=OpenDoorIn");
    }

    @Test
    void doorBeyondRangeOrBehindThePlayerStaysShutUnlessFacingIsOff() throws Exception {
        // From x -1, Alice is beyond the 2.8 open range. At x 1 with yaw 90, the reverse of the
        // usual -90, the door is behind her, so it opens only once facing is off.
        String out = run(DOOR, "join Alice -1 64 0.5 -90", "wait 400", "block 3 64 0",
                "move Alice 1 64 0.5 90", "wait 400", "block 3 64 0",
                "/autodoor set facing off", "wait 700", "block 3 64 0");
        assertInOrder(out, "state=default", "state=default", "Updated facing = off", "state=OpenDoorIn");
    }

    /**
     * Each row gives a block, a line typed before Alice walks up that should keep the door shut,
     * and a line that should release it. The trapdoor stays shut after its exclusion is removed
     * because trapdoors are ignored by default. The exclusion "village_door" catches
     * Furniture_Village_Door. A door made by setblock counts as not player-placed.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = '|', value = {
        "global switch | Furniture_Village_Door | /autodoor disable | /autodoor enable",
        "own toggle | Furniture_Village_Door | as Alice /autodoor toggle | as Alice /autodoor toggle",
        "sneaking | Furniture_Village_Door | sneak Alice on | /autodoor set sneak off",
        "trapdoor | Furniture_Ancient_Trapdoor | /autodoor exclude remove Furniture_Ancient_Trapdoor | /autodoor set trapdoors off",
        "fence gate | Wood_Fence_Gate | /autodoor set fencegates on | /autodoor set fencegates off",
        "dungeon door | Furniture_Dungeon_Door | /autodoor set dungeon on | /autodoor set dungeon off",
        "exclusion | Furniture_Village_Door | /autodoor exclude add village_door | /autodoor exclude remove village_door",
        "generated door | Furniture_Village_Door | /autodoor set placedonly on | /autodoor set placedonly off"})
    void ruleKeepsTheDoorShutUntilSwitchedOff(String rule, String block, String keepShut, String release)
            throws Exception {
        String out = run(lines(new String[] {"setblock 3 64 0 " + block, "join Alice 0 64 0", keepShut},
                "move Alice 1 64 0.5 -90", "wait 400", "block 3 64 0", release, "wait 700", "block 3 64 0"));
        assertInOrder(out, "state=default", "state=OpenDoorIn");
    }

    @Test
    void doorClosesOnceNobodyIsNearForTheDelayAndAReturnResetsIt() throws Exception {
        // Trace: the door opens, Alice leaves for 600 ms (under the 1000 ms delay), then returns
        // for 300 ms. She leaves again, and 600 ms later the door is still open because her return
        // reset the timer. After another 900 ms (1500 ms since she left), both halves close.
        String out = run(lines(WALK_UP, "/autodoor set closedelay 1000", WALK_AWAY, "wait 600",
                "move Alice 1 64 0.5 -90", "wait 300", WALK_AWAY, "wait 600", "block 3 64 0", "wait 900",
                "block 3 64 0", "block 3 65 0"));
        assertInOrder(out, "door 3,64,0 -> OpenDoorIn", "Updated closedelay = 1000", "state=OpenDoorIn",
                "door 3,64,0 -> CloseDoorIn", "3,64,0 Furniture_Village_Door state=default",
                "3,65,0 Furniture_Village_Door state=default");
    }

    @Test
    void closeStateMatchesTheSideTheDoorOpenedTo() throws Exception {
        // A door that opened Out closes with CloseDoorOut, not CloseDoorIn.
        String out = run("setblock 3 64 0 Furniture_Village_Door 1", "join Alice 0 64 0",
                "move Alice 1 64 0.5 -90", "wait 400", WALK_AWAY, "wait 800");
        assertInOrder(out, "door 3,64,0 -> OpenDoorOut", "door 3,64,0 -> CloseDoorOut");
    }

    @Test
    void withAutoCloseOffTheDoorStaysOpenAndIsNoLongerTracked() throws Exception {
        // With autoclose off, the open door is dropped from tracking, so turning autoclose back on
        // later does not close it.
        String out = run(lines(WALK_UP, "/autodoor set autoclose off", WALK_AWAY, "wait 800",
                "/autodoor set autoclose on", "wait 800", "block 3 64 0"));
        assertInOrder(out, "door 3,64,0 -> OpenDoorIn", "Updated autoclose = on", "state=OpenDoorIn");
        assertFalse(out.contains("CloseDoor"));
    }

    @Test
    void doorClosedByHandOrReplacedIsDroppedUntouched() throws Exception {
        // Alice switches herself off so she cannot reopen her door. Her door is then set to
        // CloseDoorOut and OpenDoorOut by hand, which is also logged, and Bob's door is replaced
        // with stone. After both players leave, neither door is touched: there is no CloseDoorIn
        // and no "no state" error.
        String out = run(lines(WALK_UP, "setblock 3 64 5 Furniture_Village_Door", "join Bob 1 64 5.5 -90", "wait 400",
                "as Alice /autodoor toggle", "state 3 64 0 CloseDoorOut", "wait 200", "state 3 64 0 OpenDoorOut",
                "setblock 3 64 5 Rock_Stone", WALK_AWAY, "move Bob -5 64 5.5", "wait 800", "block 3 64 0",
                "block 3 64 5"));
        assertInOrder(out, "door 3,64,0 -> OpenDoorIn", "door 3,64,5 -> OpenDoorIn", "door 3,64,0 -> CloseDoorOut",
                "door 3,64,0 -> OpenDoorOut", "3,64,0 *Furniture_Village_Door_State_OpenDoorOut state=OpenDoorOut",
                "3,64,5 Rock_Stone state=default");
        assertFalse(out.contains("-> CloseDoorIn") || out.contains("no state"));
    }

    @Test
    void onlyAutoOpenedDecidesWhetherADoorOpenedByHandIsClosed() throws Exception {
        // The first OpenDoorOut comes from the hand "state" line. With onlyauto at its default on,
        // that door stays open after Alice leaves; once onlyauto is off, the same walk closes it.
        String out = run(DOOR, "state 3 64 0 OpenDoorOut", "join Alice 0 64 0", "move Alice 1 64 0.5 -90",
                "wait 400", WALK_AWAY, "wait 800", "block 3 64 0",
                "/autodoor set onlyauto off", "move Alice 1 64 0.5 -90", "wait 400", WALK_AWAY, "wait 800",
                "block 3 64 0");
        assertInOrder(out, "door 3,64,0 -> OpenDoorOut", "state=OpenDoorOut", "Updated onlyauto = off",
                "door 3,64,0 -> CloseDoorOut", "3,64,0 Furniture_Village_Door state=default");
    }
}
