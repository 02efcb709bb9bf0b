// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.event.events.ecs;

/** An event a system may cancel, so that the host does not carry it out. */
public abstract class CancellableEvent {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
