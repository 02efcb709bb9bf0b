// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.modules.entity;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** The module that owns the entity component types. */
public class EntityModule {
    private static final EntityModule INSTANCE = new EntityModule();
    private final ComponentType<EntityStore, Player> playerComponentType = new ComponentType<>();

    public static EntityModule get() {
        return INSTANCE;
    }

    public ComponentType<EntityStore, Player> getPlayerComponentType() {
        return playerComponentType;
    }
}
