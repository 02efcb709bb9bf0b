// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3f;

/** Where a player's head looks: y is the yaw in radians, 0 toward -Z and -PI/2 toward +X. */
public class HeadRotation {
    private static final ComponentType<EntityStore, HeadRotation> TYPE = new ComponentType<>();
    private final Vector3f rotation = new Vector3f();

    public static ComponentType<EntityStore, HeadRotation> getComponentType() {
        return TYPE;
    }

    public Vector3f getRotation() {
        return rotation;
    }
}
