/*
 * Checks that host startup writes the config and logs initialization, and that FrameTimingBridge's
 * static hooks turn client iterations into frame samples on the runtime. A frame counts only when
 * a runtime exists and a render start was seen, and dropping a frame does not switch timing off.
 * An exception while recording turns the bridge off for good, with one log line, until
 * resetForTest turns it back on. The tests swap static fields through reflection and restore them
 * in finally blocks, because every later test shares the same host.
 */
package dev.syvolor.frameguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class StartAndFrameTimingTest {
    @Test
    void startWritesConfigRegistersHandlersAndRecordsFrames() {
        // start() is idempotent, so this only returns the directory and the log captured by the
        // first start.
        assertTrue(Files.isRegularFile(TestHost.start().resolve("config/frameguard.json")));
        assertTrue(TestHost.startLog.contains("FrameGuard 1.0.0 initialized in passive mode"), TestHost.startLog);
        FrameGuardRuntime runtime = TestHost.fresh();
        String out = TestHost.run("frames 6 2", "/frameguard status");
        // The first iteration after the timing restart has no predecessor, so it is dropped.
        assertEquals(5, runtime.totalFrameSamples());
        // The second frames argument sets the render work, so the latest active time is at least
        // 2.0 ms.
        assertTrue(runtime.latestActiveMs() >= 2.0, "active time covers the render work");
        // Presentation time includes the active work, so it can never be shorter.
        assertTrue(runtime.latestPresentationMs() >= runtime.latestActiveMs());
        assertTrue(out.contains("Samples: 5, frame timing on"), out);
    }

    @Test
    void framesWithoutRuntimeOrRenderStartAreDropped() throws Exception {
        FrameGuardRuntime runtime = TestHost.fresh();
        Field field = FrameGuardClient.class.getDeclaredField("runtime");
        field.setAccessible(true);
        // The static runtime field is nulled, so the bridge has no runtime to record into; finally
        // puts it back even if a call throws.
        field.set(null, null);
        try {
            for (int frame = 0; frame < 2; frame++) {
                FrameTimingBridge.clientIterationStarted();
                FrameTimingBridge.frameStarted();
                FrameTimingBridge.frameEnded();
            }
        } finally {
            field.set(null, runtime);
        }
        // An iteration with no frameStarted call is dropped too, and neither kind of drop disables
        // the bridge.
        FrameTimingBridge.clientIterationStarted();
        FrameTimingBridge.frameEnded();
        assertEquals(0, runtime.totalFrameSamples());
        assertTrue(FrameTimingBridge.enabled());
    }

    @Test
    void failureTurnsTimingOffWithOneLogLine() throws Exception {
        FrameGuardRuntime runtime = TestHost.fresh();
        TestHost.run("frames 2 0");
        long recorded = runtime.totalFrameSamples();
        Field instance = Minecraft.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The game instance is saved so finally can restore it for later tests.
        Object minecraft = instance.get(null);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Stderr is captured so the failure log lines can be counted.
        System.setErr(new PrintStream(log, true));
        try {
            // With no game instance, onFrame throws for every frame.
            instance.set(null, null);
            for (int frame = 0; frame < 3; frame++) {
                FrameTimingBridge.clientIterationStarted();
                FrameTimingBridge.frameStarted();
                FrameTimingBridge.activeWorkCompleted();
                FrameTimingBridge.frameEnded();
            }
        } finally {
            instance.set(null, minecraft);
            System.setErr(err);
        }
        assertFalse(FrameTimingBridge.enabled());
        // Once disabled, the bridge ignores frames even with the game instance restored, so the
        // count stays where it was.
        TestHost.run("frames 3 0");
        assertEquals(recorded, runtime.totalFrameSamples());
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of occurrences: exactly one line for three failing frames.
        assertEquals(1, log.toString().split("Frame timing telemetry failed open", -1).length - 1, log.toString());
        // The disabled flag is static and would stop frame timing in every later test.
        FrameTimingBridge.resetForTest();
    }
}
