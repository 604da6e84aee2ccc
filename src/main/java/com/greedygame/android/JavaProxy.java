/*
 * Declares the native callbacks through which campaign found, availability by campaign id,
 * unavailability and errors reach the game engine.
 */
package com.greedygame.android;

/**
 * The bridge to the engine's native plugin: each call reaches the game's native side, and throws
 * UnsatisfiedLinkError when no native library is loaded.
 */
public class JavaProxy {
    public static native void onFound();

    public static native void onAvailable(String campaignId);

    public static native void onUnavailable();

    public static native void onError(String error);
}
