package dev.syvolor.frameguard.controller;

/**
 * Chooses the target frame rate from the config and what the game reports.
 */
public final class TargetFrameRate {
    private TargetFrameRate() {}

    /**
     * A fixed policy gives the configured FPS. Auto follows the game's limit, or the display's
     * refresh rate where vsync caps lower or the limit is unlimited or unknown. Where neither is known the
     * target is unavailable, or the startup fallback when that is allowed.
     */
    public static TargetStatus resolve(boolean auto, int configuredFps, int gameLimit, int refreshRate,
            boolean vsync, boolean allowStartupFallback) {
        if (!auto) return TargetStatus.of(configuredFps, TargetSource.FIXED, gameLimit, refreshRate, vsync);
        boolean limited = gameLimit > 0 && gameLimit < TargetStatus.UNLIMITED_FPS;
        if (refreshRate > 0 && (!limited || vsync && refreshRate < gameLimit)) {
            return TargetStatus.of(refreshRate, TargetSource.DISPLAY_REFRESH, gameLimit, refreshRate, vsync);
        }
        if (limited) return TargetStatus.of(gameLimit, TargetSource.GAME_LIMIT, gameLimit, refreshRate, vsync);
        if (allowStartupFallback) {
            return TargetStatus.of(TargetStatus.FALLBACK_FPS, TargetSource.STARTUP_FALLBACK,
                    gameLimit, refreshRate, vsync);
        }
        return TargetStatus.unavailable(gameLimit, refreshRate, vsync);
    }
}
