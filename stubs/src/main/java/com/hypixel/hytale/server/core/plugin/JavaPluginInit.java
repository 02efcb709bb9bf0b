// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

/** What the host hands a plugin when it constructs it. */
public record JavaPluginInit(Path dataDirectory, CommandRegistry commandRegistry,
        EntityStoreRegistry entityStoreRegistry) {
}
