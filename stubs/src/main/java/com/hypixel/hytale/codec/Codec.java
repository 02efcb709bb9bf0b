// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.codec;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;

/** Turns one value into JSON and back. */
public class Codec<T> {
    public static final Codec<Boolean> BOOLEAN = new Codec<>(JsonElement::getAsBoolean, JsonPrimitive::new);
    public static final Codec<Double> DOUBLE = new Codec<>(JsonElement::getAsDouble, JsonPrimitive::new);
    public static final Codec<Integer> INTEGER = new Codec<>(JsonElement::getAsInt, JsonPrimitive::new);
    public static final Codec<String> STRING = new Codec<>(JsonElement::getAsString, JsonPrimitive::new);

    private final Function<JsonElement, T> decoder;
    private final Function<T, JsonElement> encoder;

    private Codec(Function<JsonElement, T> decoder, Function<T, JsonElement> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public T decode(JsonElement json) {
        return decoder.apply(json);
    }

    public JsonElement encode(T value) {
        return encoder.apply(value);
    }
}
