// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.event.events.ecs.CancellableEvent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

/** Fired on an entity that takes damage. */
public class Damage extends CancellableEvent {
    private final Source source;
    private final DamageCause cause;
    private final float amount;

    public Damage(Source source, DamageCause cause, float amount) {
        this.source = source;
        this.cause = cause;
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    public Source getSource() {
        return source;
    }

    public DamageCause getCause() {
        return cause;
    }

    /** Where damage came from; the plain source is the world itself. */
    public static class Source {
    }

    /** Damage dealt by an entity. */
    public static class EntitySource extends Source {
        private final Ref<EntityStore> ref;

        public EntitySource(Ref<EntityStore> ref) {
            this.ref = ref;
        }

        public Ref<EntityStore> getRef() {
            return ref;
        }
    }
}
