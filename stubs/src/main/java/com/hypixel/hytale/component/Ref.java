// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.component;

import java.util.HashMap;
import java.util.Map;

/** A handle to one entity (or chunk section) and the components it carries. */
public class Ref<S> {
    final Map<ComponentType<S, ?>, Object> components = new HashMap<>();

    public <T> Ref<S> add(ComponentType<S, T> type, T component) {
        components.put(type, component);
        return this;
    }

    /** The stand-in never removes an entity or a section, so a handle stays valid. */
    public boolean isValid() {
        return true;
    }
}
