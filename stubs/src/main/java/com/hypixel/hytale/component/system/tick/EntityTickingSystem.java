// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.component.system.tick;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.ISystem;

/** Called every tick for each entity that matches its query. */
public abstract class EntityTickingSystem<S> implements ISystem<S> {
    public boolean isParallel(int archetypeChunkSize, int taskCount) {
        return false;
    }

    public abstract void tick(float dt, int index, ArchetypeChunk<S> chunk, Store<S> store,
            CommandBuffer<S> commandBuffer);
}
