// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

/** A set of component types; the empty one asks for none, so it matches every entity. */
public class Archetype<S> implements Query<S> {
    public static <S> Archetype<S> empty() {
        return new Archetype<>();
    }

    @Override
    public boolean test(Ref<S> ref) {
        return true;
    }
}
