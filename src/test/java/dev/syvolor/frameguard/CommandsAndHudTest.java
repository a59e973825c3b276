/*
 * Drives the overlay and the /frameguard command through TestHost scripts, and checks the text
 * they produce and the runtime state they leave.
 */
package dev.syvolor.frameguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syvolor.frameguard.config.FrameGuardConfig;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class CommandsAndHudTest {
    @Test
    void hudDrawsOnlyWhileTheOverlayIsOn() {
        FrameGuardRuntime runtime = TestHost.fresh();
        // With the default config the overlay is off, so the HUD element returns before drawing
        // anything.
        assertTrue(TestHost.run("frames 2 0", "hud").endsWith("hud: nothing drawn\n"));
        FrameGuardConfig overlay = runtime.config();
        overlay.diagnosticOverlay = true;
        // The flag is set on the config returned by runtime.config() and handed back through
        // applyConfig.
        runtime.applyConfig(overlay);
        String out = TestHost.run("frames 2 0", "hud");
        // The status and governor lines follow the frames' timing, so only their presence is checked.
        assertTrue(out.contains("FrameGuard: ") && out.contains("Target: 250 FPS")
                && out.contains("Active: ") && out.contains("Governor: "), out);
    }

    @Test
    void commandsReportReloadResetAndExport() throws IOException {
        FrameGuardRuntime runtime = TestHost.fresh();
        String out = TestHost.run("frames 4 0", "/frameguard status");
        // Four frames are expected to yield three samples, and the target is expected to come from
        // the game's limit.
        for (String line : new String[] {"FrameGuard: ", "Target: 250 FPS (Game limit)", "Governor: ",
                ", work level ", "Samples: 3, frame timing on", "Detected mods: "}) {
            assertTrue(out.contains(line), line + " in " + out);
        }
        // Two fields are enough: the rest keep their field initialisers, and validation brings the
        // result into range.
        Files.writeString(TestHost.start().resolve("config/frameguard.json"),
                "{\"targetPolicy\": \"FIXED\", \"targetFps\": 75}");
        // A frame after the reload re-resolves the target; under the fixed policy, with no custom
        // target selected, that target is targetFps, 75.
        TestHost.run("/frameguard reload", "frames 1 0");
        assertEquals(FrameGuardConfig.TargetPolicy.FIXED, runtime.config().targetPolicy);
        assertEquals(75, runtime.targetStatus().targetFps());
        assertTrue(TestHost.run("/frameguard reset").contains("statistics reset"));
        assertEquals(0, runtime.totalFrameSamples());
        out = TestHost.run("/frameguard export");
        assertTrue(Files.isRegularFile(ScreensTest.exported(out, "FrameGuard exported ")), out);
        // An unknown subcommand fails to parse and comes back as an error line.
        assertTrue(TestHost.run("/frameguard nothing").startsWith("error: "));
    }
}
