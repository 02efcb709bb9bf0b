// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.modules.interaction;

import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import org.joml.Vector3d;
import org.joml.Vector3i;

/** Door rules used by interactions. */
public final class DoorBlockUtils {
    private DoorBlockUtils() {
    }

    /** True when the block at pos is a door whose family has that state. */
    public static boolean canOpenDoor(ChunkStore chunkStore, Vector3i pos, String state) {
        BlockType type = chunkStore.getBlockType(pos.x, pos.y, pos.z);
        return type != null && type.isDoor() && type.getBlockForState(state) != null;
    }

    /**
     * True when the player stands on the side the door faces. A door of yaw 0 faces -Z and one of
     * yaw 90 faces -X, as a player's look does; a null yaw counts as 0.
     */
    public static boolean isInFrontOfDoor(Vector3i pos, Integer yawDegrees, Vector3d playerPos) {
        double yaw = Math.toRadians(yawDegrees == null ? 0 : yawDegrees);
        double dx = playerPos.x - (pos.x + 0.5);
        double dz = playerPos.z - (pos.z + 0.5);
        return dx * -Math.sin(yaw) + dz * -Math.cos(yaw) > 0;
    }
}
