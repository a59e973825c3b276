package dev.syvolor.frameguard.controller;

/**
 * The resolved target with what it was resolved from. targetFrameMs is 1000 / targetFps, and NaN
 * while no target is available.
 */
public record TargetStatus(
        int targetFps,
        double targetFrameMs,
        TargetSource source,
        boolean available,
        int minecraftLimitFps,
        boolean minecraftLimitUnlimited,
        int detectedRefreshRateHz,
        boolean vsyncEnabled
) {
    /**
     * The top of Minecraft's frame-rate limit slider, which the game treats as unlimited.
     */
    public static final int UNLIMITED_FPS = 260;
    static final int FALLBACK_FPS = 60;

    /**
     * Holds until the game is first read: 60 FPS with nothing known about the game or display.
     */
    public static TargetStatus startupFallback() {
        return of(FALLBACK_FPS, TargetSource.STARTUP_FALLBACK, 0, 0, false);
    }

    public static TargetStatus unavailable(int limitFps, int refreshRateHz, boolean vsync) {
        return new TargetStatus(0, Double.NaN, TargetSource.UNAVAILABLE, false, limitFps,
                limitFps >= UNLIMITED_FPS, refreshRateHz, vsync);
    }

    static TargetStatus of(int fps, TargetSource source, int limitFps, int refreshRateHz, boolean vsync) {
        return new TargetStatus(fps, 1000.0 / fps, source, true, limitFps,
                limitFps >= UNLIMITED_FPS, refreshRateHz, vsync);
    }
}
