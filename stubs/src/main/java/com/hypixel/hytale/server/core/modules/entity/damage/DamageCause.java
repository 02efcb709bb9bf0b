// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.modules.entity.damage;

/** What kind of damage it is, by id. */
public class DamageCause {
    public static final DamageCause FALL = new DamageCause("Fall");

    private final String id;

    private DamageCause(String id) {
        this.id = id;
    }

    public static DamageCause of(String id) {
        return FALL.id.equalsIgnoreCase(id) ? FALL : new DamageCause(id);
    }

    public String getId() {
        return id;
    }
}
