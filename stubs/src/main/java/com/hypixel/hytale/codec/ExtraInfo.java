// Part of the game-server stand-in (stubs/): not the real server.
package com.hypixel.hytale.codec;

/** Context handed to field setters and getters while decoding or encoding. */
public class ExtraInfo {
}
