// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Ref;

import java.util.Arrays;

/** Decides which entities a system sees. */
public interface Query<S> {
    boolean test(Ref<S> ref);

    @SafeVarargs
    static <S> Query<S> and(Query<S>... queries) {
        return ref -> Arrays.stream(queries).allMatch(q -> q.test(ref));
    }

    static <S> Query<S> any() {
        return ref -> true;
    }
}
