// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

/** Block changes made by interactions. */
public final class BlockOperations {
    private BlockOperations() {
    }

    /** Sets the door at a cell (both of its cells) to the form its family has for that state. */
    public static void setBlockInteractionState(ChunkStore chunkStore, Ref<ChunkStore> sectionRef, int x, int y,
            int z, BlockType blockType, String state, boolean byPlayer) {
        BlockType target = blockType.getBlockForState(state);
        if (target == null) {
            System.out.println("no state " + state + " for " + blockType.getId());
            return;
        }
        BlockSection section = chunkStore.getStore().getComponent(sectionRef, BlockSection.getComponentType());
        chunkStore.setBlock(x, y, z, target, section.getRotationIndex(x, y, z));
        System.out.println("door " + x + "," + y + "," + z + " -> " + state);
    }

    /** The refresh sent to clients; the stand-in has none. */
    public static void updateBlockArea(ChunkStore chunkStore, ChunkSection chunkSection, BlockSection blockSection,
            BlockType blockType, int rotationIndex, int x, int y, int z) {
    }
}
