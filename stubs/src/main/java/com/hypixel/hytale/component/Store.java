// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the entities of one world (or the sections of its chunks). */
public class Store<S> {
    private final S externalData;
    private final List<Ref<S>> refs = new CopyOnWriteArrayList<>();

    public Store(S externalData) {
        this.externalData = externalData;
    }

    public Ref<S> addEntity(Ref<S> ref) {
        refs.add(ref);
        return ref;
    }

    public List<Ref<S>> getRefs() {
        return refs;
    }

    public <T> T getComponent(Ref<S> ref, ComponentType<S, T> type) {
        return ref != null ? type.get(ref) : null;
    }

    public S getExternalData() {
        return externalData;
    }
}
