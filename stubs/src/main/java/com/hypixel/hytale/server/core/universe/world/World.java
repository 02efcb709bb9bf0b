// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/** One world: its blocks, its entities, and the systems that tick them and handle their events. */
public class World {
    private final String name;
    private final ChunkStore chunkStore = new ChunkStore();
    private final Store<EntityStore> entityStore = new Store<>(new EntityStore(this));
    private final List<ISystem<EntityStore>> systems;

    public World(String name, List<ISystem<EntityStore>> systems) {
        this.name = name;
        this.systems = systems;
    }

    public String getName() {
        return name;
    }

    public ChunkStore getChunkStore() {
        return chunkStore;
    }

    public Store<EntityStore> getEntityStore() {
        return entityStore;
    }

    public Collection<PlayerRef> getPlayerRefs() {
        return entityStore.getRefs().stream()
                .map(ref -> entityStore.getComponent(ref, PlayerRef.getComponentType()))
                .filter(Objects::nonNull)
                .toList();
    }

    /** Calls every ticking system for each entity its query matches. */
    public void tick(float dt) {
        for (ISystem<EntityStore> system : systems) {
            if (system instanceof EntityTickingSystem<EntityStore> ticking) {
                ArchetypeChunk<EntityStore> chunk = new ArchetypeChunk<>(matching(system));
                for (int i = 0; i < chunk.size(); i++) {
                    ticking.tick(dt, i, chunk, entityStore, new CommandBuffer<>());
                }
            }
        }
    }

    /** Hands an event fired on an entity to every event system of its class whose query matches. */
    public void fire(Ref<EntityStore> entity, Object event) {
        for (ISystem<EntityStore> system : systems) {
            if (system instanceof EntityEventSystem<EntityStore, ?> handler
                    && handler.getEventType().isInstance(event) && system.getQuery().test(entity)) {
                handle(handler, entity, event);
            }
        }
    }

    private <E> void handle(EntityEventSystem<EntityStore, E> system, Ref<EntityStore> entity, Object event) {
        system.handle(0, new ArchetypeChunk<>(List.of(entity)), entityStore, new CommandBuffer<>(),
                system.getEventType().cast(event));
    }

    private List<Ref<EntityStore>> matching(ISystem<EntityStore> system) {
        return entityStore.getRefs().stream().filter(system.getQuery()::test).toList();
    }
}
