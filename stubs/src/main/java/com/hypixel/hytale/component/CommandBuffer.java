// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.component;

/** Deferred entity changes; the plugin queues none. */
public class CommandBuffer<S> {
}
