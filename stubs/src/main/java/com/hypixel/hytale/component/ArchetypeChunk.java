// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.component;

import java.util.List;

/** A run of entities handed to a system, addressed by index. */
public class ArchetypeChunk<S> {
    private final List<Ref<S>> refs;

    public ArchetypeChunk(List<Ref<S>> refs) {
        this.refs = refs;
    }

    public int size() {
        return refs.size();
    }

    public <T> T getComponent(int index, ComponentType<S, T> type) {
        return type.get(refs.get(index));
    }

    public Ref<S> getReferenceTo(int index) {
        return refs.get(index);
    }
}
