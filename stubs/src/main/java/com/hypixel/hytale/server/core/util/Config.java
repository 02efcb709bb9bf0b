// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

/** A plugin's JSON config file and the object decoded from it. */
public class Config<T> {
    private final Path file;
    private final BuilderCodec<T> codec;
    private T current;

    public Config(Path file, BuilderCodec<T> codec) {
        this.file = file;
        this.codec = codec;
    }

    /** The current object, read from the file on first use; the codec's defaults when there is no file. */
    public synchronized T get() {
        if (current == null) {
            current = read();
        }
        return current;
    }

    /** Writes every key of the current object. */
    public synchronized void save() {
        try {
            Files.createDirectories(file.getParent());
            String json = new GsonBuilder().setPrettyPrinting().create().toJson(codec.encode(get()));
            Files.writeString(file, json + "\n", StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the file into a fresh object that becomes current. */
    public synchronized CompletableFuture<T> load() {
        current = read();
        return CompletableFuture.completedFuture(current);
    }

    private T read() {
        try {
            return codec.decode(Files.exists(file)
                    ? JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
