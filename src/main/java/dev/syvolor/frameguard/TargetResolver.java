/*
 * Caches the frame-rate target and recomputes it at most every 250 ms, unless the policy or the
 * fixed FPS changes or invalidate() is called. Each recompute reads the game's frame-limit option,
 * the throttle tracker, the window refresh rate and vsync, and passes them to
 * TargetFrameRate.resolve. On failure it marks the target unavailable, keeps the last known values
 * and logs only once.
 */
package dev.syvolor.frameguard;

import com.mojang.blaze3d.platform.FramerateLimitTracker;

import dev.syvolor.frameguard.config.FrameGuardConfig;
import dev.syvolor.frameguard.controller.TargetFrameRate;
import dev.syvolor.frameguard.controller.TargetStatus;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;

final class TargetResolver {
    static final long REFRESH_INTERVAL_NS = 250_000_000L;
    private final AtomicBoolean failureLogged = new AtomicBoolean();
    private TargetStatus current = TargetStatus.startupFallback();
    /**
     * Long.MIN_VALUE marks "never refreshed"; it is checked before the subtraction below, so that
     * subtraction cannot overflow.
     */
    private long lastRefreshNs = Long.MIN_VALUE;
    private FrameGuardConfig.TargetPolicy lastPolicy;
    private int lastConfiguredFps;
    private int lastOptionsLimit;
    private int lastGameplayLimit;

    TargetStatus resolve(Minecraft client, FrameGuardConfig config, long nowNs) {
        int configuredFps = config.effectiveFixedTargetFps();
        boolean configChanged = lastPolicy != config.targetPolicy
                || lastConfiguredFps != configuredFps;
        // For example, after a refresh at 1,000 ms, a call at 1,200 ms returns the cached target
        // and a call at 1,250 ms recomputes.
        if (!configChanged && lastRefreshNs != Long.MIN_VALUE
                && nowNs - lastRefreshNs < REFRESH_INTERVAL_NS) return current;

        lastRefreshNs = nowNs;
        lastPolicy = config.targetPolicy;
        lastConfiguredFps = configuredFps;
        try {
            int optionsLimit = client.options.framerateLimit().get();
            FramerateLimitTracker tracker = client.getFramerateLimitTracker();
            FramerateLimitTracker.FramerateThrottleReason throttleReason =
                    tracker.getThrottleReason();
            // An option change is taken directly; otherwise the tracker's limit is only trusted
            // while it is not throttling, and the last unthrottled value is kept meanwhile.
            if (lastOptionsLimit != 0 && optionsLimit != lastOptionsLimit) {
                // The first resolve, while lastOptionsLimit is still 0, never takes this branch.
                lastGameplayLimit = optionsLimit;
            } else if (throttleReason == FramerateLimitTracker.FramerateThrottleReason.NONE) {
                lastGameplayLimit = tracker.getFramerateLimit();
            }
            lastOptionsLimit = optionsLimit;
            // A value of 0 means no usable tracker limit yet, so the option value is used instead.
            int gameLimit = lastGameplayLimit > 0 ? lastGameplayLimit : optionsLimit;
            int refreshRate = client.getWindow().getRefreshRate();
            boolean vsync = client.options.enableVsync().get();
            current = TargetFrameRate.resolve(config.targetPolicy == FrameGuardConfig.TargetPolicy.AUTO,
                    configuredFps, gameLimit, refreshRate, vsync, false);
        } catch (Throwable failure) {
            // Keeps the last known limit, refresh rate and vsync so that diagnostics still show
            // them.
            current = TargetStatus.unavailable(current.minecraftLimitFps(), current.detectedRefreshRateHz(),
                    current.vsyncEnabled());
            if (failureLogged.compareAndSet(false, true)) {
                FrameGuardClient.LOGGER.error("Target-FPS observation failed open; governor decisions are suspended", failure);
            }
        }
        return current;
    }

    TargetStatus current() { return current; }
    /**
     * Forces the next resolve to recompute, whatever time has passed.
     */
    void invalidate() { lastRefreshNs = Long.MIN_VALUE; }
}
