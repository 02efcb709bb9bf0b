// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.component;

/** A named group that systems may join; the stand-in runs every group alike. */
public class SystemGroup<S> {
}
