// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.protocol;

/** A player's game mode; every player of the stand-in is in Adventure. */
public enum GameMode {
    Adventure
}
