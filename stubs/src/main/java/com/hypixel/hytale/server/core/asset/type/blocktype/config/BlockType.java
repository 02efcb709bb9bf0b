// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A block asset. A door family is a default (closed) form plus one form for each open state;
 * CloseDoorIn and CloseDoorOut lead back to the default form.
 */
public class BlockType {
    private static final AssetMap ASSETS = new AssetMap();

    static {
        ASSETS.register("Rock_Stone", false, null, null);
        for (String door : List.of("Furniture_Village_Door", "Furniture_Ancient_Trapdoor", "Furniture_Dungeon_Door",
                "Wood_Fence_Gate")) {
            BlockType closed = ASSETS.register(door, true, null, null);
            closed.states.put("CloseDoorIn", closed);
            closed.states.put("CloseDoorOut", closed);
            for (String open : List.of("OpenDoorIn", "OpenDoorOut")) {
                closed.states.put(open, ASSETS.register("*" + door + "_State_" + open, true, closed, open));
            }
        }
    }

    private final String id;
    private final int index;
    private final boolean door;
    private final BlockType family;
    private final String state;
    private final Map<String, BlockType> states = new HashMap<>();

    private BlockType(String id, int index, boolean door, BlockType family, String state) {
        this.id = id;
        this.index = index;
        this.door = door;
        this.family = family == null ? this : family;
        this.state = state;
    }

    public static AssetMap getAssetMap() {
        return ASSETS;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public boolean isDoor() {
        return door;
    }

    /** The state name of b in this block's family; null for the default form or another family. */
    public String getStateForBlock(BlockType b) {
        return b.family == family ? b.state : null;
    }

    /** The form this block's family has for a state, null when it has none. */
    public BlockType getBlockForState(String stateName) {
        return family.states.get(stateName);
    }

    /** Block types by numeric id (0 is empty) and by name. */
    public static class AssetMap {
        private final List<BlockType> byIndex = new ArrayList<>();
        private final Map<String, BlockType> byId = new HashMap<>();

        private AssetMap() {
            byIndex.add(null);
        }

        private BlockType register(String id, boolean door, BlockType family, String state) {
            BlockType type = new BlockType(id, byIndex.size(), door, family, state);
            byIndex.add(type);
            byId.put(id, type);
            return type;
        }

        public BlockType getAsset(int index) {
            return index > 0 && index < byIndex.size() ? byIndex.get(index) : null;
        }

        public BlockType getAsset(String id) {
            return byId.get(id);
        }
    }
}
