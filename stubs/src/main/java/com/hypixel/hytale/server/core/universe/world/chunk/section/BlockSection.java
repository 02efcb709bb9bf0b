// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** The blocks of one 32-cube section, addressed by world coordinates. */
public class BlockSection {
    public static final int SIZE = 32;
    private static final ComponentType<ChunkStore, BlockSection> TYPE = new ComponentType<>();
    private final int[] ids = new int[SIZE * SIZE * SIZE];
    private final byte[] fillers = new byte[ids.length];
    private final byte[] rotations = new byte[ids.length];

    public static ComponentType<ChunkStore, BlockSection> getComponentType() {
        return TYPE;
    }

    private static int index(int x, int y, int z) {
        return Math.floorMod(x, SIZE) + SIZE * (Math.floorMod(z, SIZE) + SIZE * Math.floorMod(y, SIZE));
    }

    /** The block id at a cell, 0 when empty. */
    public int get(int x, int y, int z) {
        return ids[index(x, y, z)];
    }

    /** 0 on a block's own cell, nonzero on the extra cells of a multi-block. */
    public int getFiller(int x, int y, int z) {
        return fillers[index(x, y, z)];
    }

    public int getRotationIndex(int x, int y, int z) {
        return rotations[index(x, y, z)];
    }

    public void set(int x, int y, int z, int id, int rotation, int filler) {
        int i = index(x, y, z);
        ids[i] = id;
        rotations[i] = (byte) rotation;
        fillers[i] = (byte) filler;
    }
}
