/*
 * Drives the config, advanced and diagnostics screens through text host actions and checks what
 * the screens print, what the runtime applies and what lands on disk. Each test begins with
 * TestHost.fresh(), which rejoins a world, resets the game options and applies default config to
 * the runtime. It keeps the returned runtime to read the applied config later. The host is started
 * once and shared, so the open screen and its draft carry over from one run call to the next
 * within a test. A screen stays open whenever validation or saving fails, so a later "show" prints
 * the error.
 */
package dev.syvolor.frameguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.syvolor.frameguard.config.FrameGuardConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ScreensTest {
    @Test
    void configScreenChecksCustomFpsThenSavesAndApplies() throws IOException {
        // The runtime is the same object FrameGuardClient holds, so runtime.config() later shows
        // what Done applied.
        FrameGuardRuntime runtime = TestHost.fresh();
        String out = TestHost.run("modmenu", "show");
        assertTrue(out.contains("screen: FrameGuard\n"), out);
        // With the default draft these controls print as inactive, since no fixed custom target is
        // chosen yet.
        assertTrue(out.contains("[Optimization: Unavailable] (inactive)"), out);
        assertTrue(out.contains("[Custom FPS: 60] (inactive)"), out);
        // Auto, 60, 75, 90, 120, 144, 165 and 240 come before Custom.
        for (int click = 0; click < 8; click++) TestHost.run("click Target FPS");
        // Done refuses non-numeric text and keeps the screen open, so the following show prints
        // the message.
        assertTrue(TestHost.run("type Custom FPS abc", "click Done", "show")
                .contains("Custom FPS must be a whole number"));
        // 5000 is above the 20 to 1000 range, the same range validated() clamps to in the config
        // tests.
        assertTrue(TestHost.run("type Custom FPS 5000", "click Done", "show")
                .contains("Custom FPS must be between 20 and 1000"));
        // Both edits pass validation and the save succeeds, so Done applies the draft and closes
        // the screen.
        out = TestHost.run("type Custom FPS 144", "click Diagnostic Overlay", "click Done");
        assertTrue(out.contains("screen: none"), out);
        FrameGuardConfig applied = runtime.config();
        assertEquals(FrameGuardConfig.TargetPolicy.FIXED, applied.targetPolicy);
        // 144 rather than a preset value means the custom switch is on, which is what the eight
        // Target FPS clicks selected.
        assertEquals(144, applied.effectiveFixedTargetFps());
        assertTrue(applied.diagnosticOverlay);
        assertTrue(Files.readString(TestHost.start().resolve("config/frameguard.json"))
                .contains("\"customTargetFps\": 144"));
    }

    @Test
    void failedSaveKeepsTheScreenOpenAndResetAndCancelDropTheDraft() throws IOException {
        FrameGuardRuntime runtime = TestHost.fresh();
        // A directory at the temporary path, kept non-empty by a child, makes the save fail.
        Path blocker = TestHost.start().resolve("config/frameguard.json.tmp");
        Files.createDirectories(blocker.resolve("in-the-way"));
        String out;
        try {
            out = TestHost.run("modmenu", "click Diagnostic Overlay", "click Done", "show");
        } finally {
            Files.delete(blocker.resolve("in-the-way"));
            Files.delete(blocker);
        }
        assertTrue(out.contains("Could not save frameguard.json; see latest.log"), out);
        assertFalse(out.contains("screen: none"), out);
        // A failed save applies nothing, so the runtime still has the overlay off even though the
        // draft has it on.
        assertFalse(runtime.config().diagnosticOverlay);
        // Reset puts the still-open draft back to defaults, undoing both the Mode click and the
        // earlier overlay toggle.
        out = TestHost.run("click Mode", "click Reset", "show");
        assertTrue(out.contains("[Mode: Automatic (Recommended)]") && out.contains("[Diagnostic Overlay: OFF]"), out);
        assertTrue(TestHost.run("click Mode", "click Cancel").contains("screen: none"));
        // Cancel closes without applying, so the Mode click just before it leaves the runtime on
        // AUTOMATIC.
        assertEquals(FrameGuardConfig.Mode.AUTOMATIC, runtime.config().mode);
    }

    @Test
    void advancedScreenChecksRangesAndHandsTheDraftBack() {
        FrameGuardRuntime runtime = TestHost.fresh();
        // In the default mode the Advanced screen refuses the typed frame reserve and prints why,
        // and escape returns to the main screen.
        String out = TestHost.run("modmenu", "click Advanced…", "type Frame reserve 3", "show", "escape");
        assertTrue(out.contains("screen: FrameGuard Advanced"), out);
        assertTrue(out.contains("not editable: Frame reserve"), out);
        assertTrue(out.contains("Choose Custom mode to edit frame controls."), out);
        // Four Mode clicks reach Custom, the only mode where frame controls can be edited, as the
        // final assertions confirm.
        for (int click = 0; click < 4; click++) TestHost.run("click Mode");
        out = TestHost.run("click Advanced…", "type Frame reserve 9", "click Back", "show");
        // 9 is above the 0 to 8 range, so Back refuses to hand the draft back.
        assertTrue(out.contains("Frame reserve must be between 0 and 8"), out);
        out = TestHost.run("type Frame reserve 2", "type Minimum work 0.8", "type Maximum work 0.5",
                "click Back", "show");
        // Each value is in range on its own, but a maximum of 0.5 below the minimum of 0.8 is
        // rejected as a pair.
        assertTrue(out.contains("Maximum work must be at least the minimum"), out);
        assertTrue(TestHost.run("type Maximum work 0.9", "click Back").contains("screen: FrameGuard\n"));
        // Escape drops what was typed since.
        out = TestHost.run("click Advanced…", "type Frame reserve 5", "escape", "click Advanced…", "show");
        // The 2 that Back handed over survives, while the 5 typed before escape is gone.
        assertTrue(out.contains("[Frame reserve: 2]"), out);
        TestHost.run("escape", "click Done");
        FrameGuardConfig applied = runtime.config();
        assertEquals(FrameGuardConfig.Mode.CUSTOM, applied.mode);
        assertEquals(2.0, applied.frameReserveMs);
        assertEquals(0.8, applied.minimumWorkBudget);
        assertEquals(0.9, applied.maximumWorkBudget);
    }

    @Test
    void diagnosticsShowsLiveLinesExportsAndResets() throws IOException {
        TestHost.fresh();
        // 21 frames give 20 samples because the first iteration after the timing restart has no
        // predecessor.
        TestHost.run("option framerateLimit 100", "server 2", "frames 21 1");
        String out = TestHost.run("modmenu", "click Diagnostics…", "show");
        for (String line : new String[] {"Samples: 20", "Source: Game limit", "Game limit: 100 FPS",
                "Integrated server: Yes", "Status: ", "Movement: Still"}) {
            assertTrue(out.contains(line), line + " in " + out);
        }
        // The integrated server is on, so a tick time has been measured.
        assertFalse(out.contains("Tick time: N/A"), out);
        out = TestHost.run("click Export", "show");
        assertTrue(out.contains("Exported benchmark-"), out);
        JsonObject report = JsonParser.parseString(Files.readString(exported(out, "Exported "))).getAsJsonObject();
        assertEquals("1.0.0", report.get("frameGuardVersion").getAsString());
        assertEquals("26.1", report.get("minecraftVersion").getAsString());
        assertEquals("AUTOMATIC", report.getAsJsonObject("config").get("mode").getAsString());
        JsonObject metrics = report.getAsJsonObject("metrics");
        assertEquals(20, metrics.get("sampleCount").getAsInt());
        // With only 20 samples, p999FrameMs is written as JSON null instead of a number.
        assertTrue(metrics.get("p999FrameMs").isJsonNull());
        assertTrue(report.getAsJsonArray("targetHistory").size() > 0);
        // Reset Stats empties the samples while the Diagnostics screen stays open; Back then
        // returns to the main screen.
        out = TestHost.run("click Reset Stats", "show", "click Back");
        assertTrue(out.contains("Stats reset") && out.contains("Samples: 0"), out);
        assertTrue(out.contains("screen: FrameGuard\n"), out);
    }

    /**
     * The report file whose name follows the prefix in the printed feedback.
     */
    static Path exported(String out, String prefix) {
        // Takes the text after the prefix up to the first whitespace, so "Exported
        // benchmark-a.json\n" gives "benchmark-a.json"; callers check that the prefix is present
        // first, since a missing prefix makes indexOf return -1.
        String name = out.substring(out.indexOf(prefix) + prefix.length()).split("\\s")[0];
        return TestHost.start().resolve("logs/frameguard").resolve(name);
    }
}
