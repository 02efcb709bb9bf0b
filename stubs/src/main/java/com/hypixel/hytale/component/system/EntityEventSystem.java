// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;

/** Handles events of one class fired on entities that match its query. */
public abstract class EntityEventSystem<S, E> implements ISystem<S> {
    private final Class<E> eventType;

    protected EntityEventSystem(Class<E> eventType) {
        this.eventType = eventType;
    }

    public Class<E> getEventType() {
        return eventType;
    }

    public SystemGroup<S> getGroup() {
        return null;
    }

    public abstract void handle(int index, ArchetypeChunk<S> chunk, Store<S> store, CommandBuffer<S> commandBuffer,
            E event);
}
