// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.logger;

import java.util.logging.Level;

/** Prints each log line to the console as "[LEVEL] text". */
public class HytaleLogger {
    public static HytaleLogger forEnclosingClass() {
        return new HytaleLogger();
    }

    public Api at(Level level) {
        return (format, args) -> System.out.println("[" + level.getName() + "] " + String.format(format, args));
    }

    public interface Api {
        void log(String format, Object... args);
    }
}
