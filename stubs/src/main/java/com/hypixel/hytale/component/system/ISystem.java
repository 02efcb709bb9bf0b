// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.query.Query;

/** What a registry holds: a system that sees the entities its query matches. */
public interface ISystem<S> {
    Query<S> getQuery();
}
