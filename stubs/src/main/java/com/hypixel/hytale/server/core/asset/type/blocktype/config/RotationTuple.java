// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

/** A block rotation: index 0..3 is a yaw of 0, 90, 180 or 270 degrees. */
public record RotationTuple(int yaw) {
    public static RotationTuple get(int index) {
        return new RotationTuple(Math.floorMod(index, 4) * 90);
    }
}
