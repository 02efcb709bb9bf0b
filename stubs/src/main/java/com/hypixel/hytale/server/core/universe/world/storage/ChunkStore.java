// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Vector3i;

/** The block side of a world: 32-cube sections, made where a block is first set. */
public class ChunkStore {
    private final Store<ChunkStore> store = new Store<>(this);
    private final Map<Vector3i, Ref<ChunkStore>> sections = new ConcurrentHashMap<>();

    private static Vector3i sectionKey(int x, int y, int z) {
        return new Vector3i(Math.floorDiv(x, BlockSection.SIZE), Math.floorDiv(y, BlockSection.SIZE),
                Math.floorDiv(z, BlockSection.SIZE));
    }

    public Ref<ChunkStore> getChunkSectionReferenceAtBlock(int x, int y, int z) {
        return sections.get(sectionKey(x, y, z));
    }

    public Store<ChunkStore> getStore() {
        return store;
    }

    /** The block type at a cell, null where it is empty. */
    public BlockType getBlockType(int x, int y, int z) {
        Ref<ChunkStore> ref = getChunkSectionReferenceAtBlock(x, y, z);
        return ref == null ? null : BlockType.getAssetMap().getAsset(section(ref).get(x, y, z));
    }

    /** Sets a block (null clears it); a door also takes the cell above it, with filler 1. */
    public void setBlock(int x, int y, int z, BlockType type, int rotation) {
        BlockType previous = getBlockType(x, y, z);
        setCell(x, y, z, type, rotation, 0);
        if (type != null && type.isDoor()) {
            setCell(x, y + 1, z, type, rotation, 1);
        } else if (previous != null && previous.isDoor()) {
            setCell(x, y + 1, z, null, 0, 0);
        }
    }

    private void setCell(int x, int y, int z, BlockType type, int rotation, int filler) {
        Ref<ChunkStore> ref = sections.computeIfAbsent(sectionKey(x, y, z), key -> new Ref<ChunkStore>()
                .add(BlockSection.getComponentType(), new BlockSection())
                .add(ChunkSection.getComponentType(), new ChunkSection()));
        section(ref).set(x, y, z, type == null ? 0 : type.getIndex(), rotation, filler);
    }

    private BlockSection section(Ref<ChunkStore> ref) {
        return store.getComponent(ref, BlockSection.getComponentType());
    }
}
