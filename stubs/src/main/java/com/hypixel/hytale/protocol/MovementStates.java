// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.protocol;

/** How a player is moving. */
public class MovementStates {
    public boolean crouching;
}
