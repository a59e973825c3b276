// Stand-in for Minecraft's FramerateLimitTracker: only what FrameGuard and the host example use.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public class FramerateLimitTracker {
    private final Options options;
    private final Minecraft minecraft;

    public FramerateLimitTracker(Options options, Minecraft minecraft) {
        this.options = options;
        this.minecraft = minecraft;
    }

    public int getFramerateLimit() {
        return switch (getThrottleReason()) {
            case WINDOW_ICONIFIED -> 10;
            case OUT_OF_LEVEL_MENU -> 60;
            default -> options.framerateLimit().get();
        };
    }

    /**
     * This stub never gives LONG_AFK, unlike the game, which can give it after the player has been
     * inactive for a while.
     */
    public FramerateThrottleReason getThrottleReason() {
        if (minecraft.getWindow().isMinimized()) {
            return FramerateThrottleReason.WINDOW_ICONIFIED;
        }
        return minecraft.level == null ? FramerateThrottleReason.OUT_OF_LEVEL_MENU : FramerateThrottleReason.NONE;
    }

    public enum FramerateThrottleReason {
        NONE,
        WINDOW_ICONIFIED,
        LONG_AFK,
        OUT_OF_LEVEL_MENU
    }
}
