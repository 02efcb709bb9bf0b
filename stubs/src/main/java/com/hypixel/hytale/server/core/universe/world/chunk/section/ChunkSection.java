// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** The section's link to its chunk, used by client refreshes; the stand-in has no clients. */
public class ChunkSection {
    private static final ComponentType<ChunkStore, ChunkSection> TYPE = new ComponentType<>();

    public static ComponentType<ChunkStore, ChunkSection> getComponentType() {
        return TYPE;
    }
}
