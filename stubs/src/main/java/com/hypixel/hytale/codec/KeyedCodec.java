// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.codec;

/** A codec bound to the key it is stored under. */
public class KeyedCodec<T> {
    private final String key;
    private final Codec<T> codec;

    public KeyedCodec(String key, Codec<T> codec) {
        this.key = key;
        this.codec = codec;
    }

    public String getKey() {
        return key;
    }

    public Codec<T> getCodec() {
        return codec;
    }
}
