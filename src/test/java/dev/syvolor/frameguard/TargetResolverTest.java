/*
 * Checks how TargetResolver picks the target frame rate from the config and the game's options,
 * and when it reuses its last answer. In auto mode a read within the refresh interval returns the
 * same cached TargetStatus, while invalidate, a config change or a passed interval force a fresh
 * read. A read that throws yields an unavailable status that still carries the last known game
 * limit. The last test shows that FrameGuardRuntime.applyConfig triggers the same re-read.
 */
package dev.syvolor.frameguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.syvolor.frameguard.config.FrameGuardConfig;
import dev.syvolor.frameguard.controller.TargetSource;
import dev.syvolor.frameguard.controller.TargetStatus;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class TargetResolverTest {
    @Test
    void autoFollowsTheGameWithinTheRefreshInterval() {
        TestHost.fresh();
        Minecraft client = Minecraft.getInstance();
        TargetResolver resolver = new TargetResolver();
        FrameGuardConfig auto = FrameGuardConfig.defaults();
        TestHost.run("option framerateLimit 100");
        TargetStatus first = resolver.resolve(client, auto, 0L);
        assertEquals(100, first.targetFps());
        assertEquals(TargetSource.GAME_LIMIT, first.source());

        TestHost.run("option framerateLimit 144");
        // 200 ms after the first read the cached object comes back unchanged despite the new
        // limit; by 250 ms it re-reads and sees 144, so the interval lies between those two.
        assertSame(first, resolver.resolve(client, auto, 200_000_000L));
        assertEquals(144, resolver.resolve(client, auto, 250_000_000L).targetFps());

        // Vsync at a 60 Hz display caps lower than the limit; invalidate forces the re-read.
        TestHost.run("option enableVsync on");
        resolver.invalidate();
        TargetStatus vsync = resolver.resolve(client, auto, 260_000_000L);
        assertEquals(60, vsync.targetFps());
        assertEquals(TargetSource.DISPLAY_REFRESH, vsync.source());

        // A limit of 260 counts as unlimited, so with vsync off the target falls to the 75 Hz
        // refresh.
        TestHost.run("option enableVsync off", "option framerateLimit 260", "refresh 75");
        TargetStatus unlimited = resolver.resolve(client, auto, 600_000_000L);
        assertEquals(75, unlimited.targetFps());
        assertEquals(true, unlimited.minecraftLimitUnlimited());

        // A changed fixed target is read at once; a minimized window's throttled limit is ignored.
        FrameGuardConfig fixed = FrameGuardConfig.defaults();
        fixed.targetPolicy = FrameGuardConfig.TargetPolicy.FIXED;
        fixed.useCustomTarget = true;
        fixed.customTargetFps = 90;
        // Only 10 ms after the last read, the fixed config is used at once instead of the cached
        // auto answer.
        assertEquals(TargetSource.FIXED, resolver.resolve(client, fixed, 610_000_000L).source());
        TestHost.run("option framerateLimit 120");
        // Switching back to the auto config 10 ms later also reads at once and picks up the new
        // 120 limit.
        assertEquals(120, resolver.resolve(client, auto, 620_000_000L).targetFps());
        TestHost.run("minimize on");
        // The interval has passed and a re-read happens, but the minimized window's limit is
        // ignored and the answer stays 120.
        assertEquals(120, resolver.resolve(client, auto, 900_000_000L).targetFps());
        // Minimize is a shared host option, so it is turned back off for later tests.
        TestHost.run("minimize off");
    }

    @Test
    void throwingReadMarksTargetUnavailable() {
        TestHost.fresh();
        TargetResolver resolver = new TargetResolver();
        FrameGuardConfig auto = FrameGuardConfig.defaults();
        TestHost.run("option framerateLimit 100");
        resolver.resolve(Minecraft.getInstance(), auto, 0L);
        // A null client makes the read throw; the status turns unavailable but keeps the 100 FPS
        // limit from the last good read.
        TargetStatus failed = resolver.resolve(null, auto, 1_000_000_000L);
        assertFalse(failed.available());
        assertEquals(TargetSource.UNAVAILABLE, failed.source());
        assertEquals(100, failed.minecraftLimitFps());
    }

    @Test
    void applyConfigMakesTheRuntimeReReadTheGame() {
        FrameGuardRuntime runtime = TestHost.fresh();
        TestHost.run("option framerateLimit 100", "frames 2 0");
        assertEquals(100, runtime.targetStatus().targetFps());
        FrameGuardConfig updated = runtime.config();
        updated.diagnosticOverlay = true;
        TestHost.run("option framerateLimit 200");
        // Only the overlay changed, yet the next frame sees the new 200 limit without waiting out
        // the refresh interval.
        runtime.applyConfig(updated);
        TestHost.run("frames 1 0");
        assertEquals(200, runtime.targetStatus().targetFps());
    }
}
