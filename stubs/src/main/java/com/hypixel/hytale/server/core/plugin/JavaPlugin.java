// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.server.core.util.Config;

import java.nio.file.Path;

/** Base class of a plugin: its data directory, configs and registries. */
public abstract class JavaPlugin {
    private final JavaPluginInit init;

    public JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    public Path getDataDirectory() {
        return init.dataDirectory();
    }

    /** The config stored as {@code <dataDirectory>/<name>.json}. */
    protected <T> Config<T> withConfig(String name, BuilderCodec<T> codec) {
        return new Config<>(init.dataDirectory().resolve(name + ".json"), codec);
    }

    public CommandRegistry getCommandRegistry() {
        return init.commandRegistry();
    }

    public EntityStoreRegistry getEntityStoreRegistry() {
        return init.entityStoreRegistry();
    }

    protected void setup() {
    }

    protected void shutdown() {
    }
}
