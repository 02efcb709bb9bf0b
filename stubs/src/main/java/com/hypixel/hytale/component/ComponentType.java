// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

/** Identifies one kind of component; as a query it matches entities that carry it. */
public class ComponentType<S, T> implements Query<S> {
    @SuppressWarnings("unchecked")
    T get(Ref<S> ref) {
        return (T) ref.components.get(this);
    }

    @Override
    public boolean test(Ref<S> ref) {
        return ref.components.containsKey(this);
    }
}
