package dev.syvolor.frameguard.controller;

/**
 * Where the target frame rate came from.
 */
public enum TargetSource {
    FIXED,
    GAME_LIMIT,
    DISPLAY_REFRESH,
    STARTUP_FALLBACK,
    UNAVAILABLE
}
