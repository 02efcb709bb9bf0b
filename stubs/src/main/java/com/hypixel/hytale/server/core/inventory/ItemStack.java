// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.inventory;

/** An item held by a player; a block item names the block it places. */
public class ItemStack {
    private final String blockKey;

    public ItemStack(String blockKey) {
        this.blockKey = blockKey;
    }

    public boolean isEmpty() {
        return blockKey == null;
    }

    public String getBlockKey() {
        return blockKey;
    }
}
