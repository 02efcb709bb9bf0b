// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The entity systems plugins registered; they run in every world. */
public class EntityStoreRegistry {
    private final List<ISystem<EntityStore>> systems = new CopyOnWriteArrayList<>();

    public void registerSystem(ISystem<EntityStore> system) {
        systems.add(system);
    }

    public List<ISystem<EntityStore>> getSystems() {
        return systems;
    }
}
