/*
 * Checks FrameGuardConfig validation and presets and ConfigStore's load and save against the file
 * system. validated() clamps numbers into their ranges, replaces NaN and null enums with fixed
 * values, and in preset modes writes the preset's frame controls. ConfigStore.load writes defaults
 * when the file is missing, returns defaults without touching an unreadable file, and validates
 * whatever it reads. ConfigStore.save reports failure as false, and a good save round-trips
 * through load. Configs are compared as Gson JSON strings, so every serialized field must match.
 */
package dev.syvolor.frameguard.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;

import dev.syvolor.frameguard.config.FrameGuardConfig.Mode;
import dev.syvolor.frameguard.config.FrameGuardConfig.TargetPolicy;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FrameGuardConfigTest {
    private static final Logger LOGGER = LoggerFactory.getLogger("FrameGuardConfigTest");
    private static final Gson GSON = new Gson();
    /**
     * Serializing the defaults once allows whole configs to be compared as strings.
     */
    private static final String DEFAULTS = GSON.toJson(FrameGuardConfig.defaults());

    @TempDir
    Path dir;

    /**
     * The values are taken in order: reserve, minimum and maximum work, spike sensitivity,
     * recovery speed, prediction strength and lookahead.
     */
    private static FrameGuardConfig custom(int fps, double... values) {
        FrameGuardConfig config = FrameGuardConfig.defaults();
        config.mode = Mode.CUSTOM;
        config.targetFps = config.customTargetFps = fps;
        config.frameReserveMs = values[0];
        config.minimumWorkBudget = values[1];
        config.maximumWorkBudget = values[2];
        config.spikeSensitivity = values[3];
        config.recoverySpeed = values[4];
        config.movementPredictionStrength = values[5];
        config.predictionLookaheadSeconds = values[6];
        return config;
    }

    private static void assertValues(FrameGuardConfig c, int fps, double... values) {
        assertEquals(fps, c.targetFps);
        assertEquals(fps, c.customTargetFps);
        assertArrayEquals(values, new double[] {c.frameReserveMs, c.minimumWorkBudget, c.maximumWorkBudget,
                c.spikeSensitivity, c.recoverySpeed, c.movementPredictionStrength, c.predictionLookaheadSeconds});
    }

    @Test
    void validatedClampsAndReplacesNullEnumsAndNaN() {
        FrameGuardConfig low = custom(5, -1, 0.6, 0.01, 0, 0, -1, -1);
        // Each low value is raised to its floor, for example FPS 5 to 20 and reserve -1 to 0; the
        // maximum work of 0.01 is raised to the minimum of 0.6.
        assertValues(low.validated(), 20, 0.0, 0.6, 0.6, 0.25, 0.1, 0.0, 0.0);
        // The receiver keeps targetFps 5; validated() returns its clamped result in another
        // object.
        assertEquals(5, low.targetFps);
        // Each high value is lowered to its ceiling, for example FPS 5000 to 1000 and reserve 100
        // to 8.
        assertValues(custom(5000, 100, 5, 5, 10, 10, 2, 9).validated(), 1000, 8.0, 1.0, 1.0, 3.0, 3.0, 1.0, 2.0);
        double nan = Double.NaN;
        FrameGuardConfig config = custom(60, nan, nan, nan, nan, nan, nan, nan);
        // NaN is not clamped but replaced, each field by its own fixed value.
        assertValues(config.validated(), 60, 1.0, 0.25, 1.0, 1.0, 1.0, 0.5, 0.5);
        config.mode = null;
        config.targetPolicy = null;
        assertEquals(Mode.AUTOMATIC, config.validated().mode);
        assertEquals(TargetPolicy.AUTO, config.validated().targetPolicy);
    }

    @Test
    void presetsSetTheFrameControlsAndCustomKeepsItsOwn() {
        FrameGuardConfig config = custom(60, 3, 0.6, 0.7, 2.5, 2.5, 0.2, 1.5);
        assertValues(config.validated(), 60, 3, 0.6, 0.7, 2.5, 2.5, 0.2, 1.5);
        config.mode = Mode.BALANCED;
        // In BALANCED, validated() overwrites the first five frame controls with the preset, while
        // the prediction strength 0.2 and lookahead 1.5 stay as set.
        assertValues(config.validated(), 60, 1.5, 0.35, 0.90, 1.25, 0.8, 0.2, 1.5);
        // applyPreset changes the config in place, setting the mode as well as the controls.
        config.applyPreset(Mode.MAXIMUM_SMOOTHNESS);
        assertEquals(Mode.MAXIMUM_SMOOTHNESS, config.mode);
        assertValues(config, 60, 2.0, 0.10, 0.80, 1.75, 0.5, 0.2, 1.5);
    }

    @Test
    void effectiveFixedTargetFollowsTheCustomSwitch() {
        FrameGuardConfig config = FrameGuardConfig.defaults();
        config.targetFps = 90;
        config.customTargetFps = 144;
        // With the custom switch off the fixed target is targetFps, and with it on it is
        // customTargetFps.
        assertEquals(90, config.effectiveFixedTargetFps());
        config.useCustomTarget = true;
        assertEquals(144, config.effectiveFixedTargetFps());
    }

    @Test
    void missingFileGivesTheDefaultsAndWritesThem() {
        Path file = dir.resolve("config/frameguard.json");
        // The file sits in a config folder that does not exist yet, and load still creates it and
        // writes the defaults there.
        assertEquals(DEFAULTS, GSON.toJson(new ConfigStore(file, LOGGER).load()));
        assertTrue(Files.isRegularFile(file));
    }

    @Test
    void unreadableFileGivesTheDefaultsAndIsLeftAsItWas() throws Exception {
        Path file = dir.resolve("frameguard.json");
        // Both a truncated object and an empty file fall back to defaults, and the file keeps its
        // text.
        for (String text : new String[] {"{ \"mode\": ", ""}) {
            Files.writeString(file, text);
            assertEquals(DEFAULTS, GSON.toJson(new ConfigStore(file, LOGGER).load()));
            assertEquals(text, Files.readString(file));
        }
    }

    @Test
    void loadValidatesTheFileAndSaveRoundTrips() throws Exception {
        Path file = dir.resolve("frameguard.json");
        // The unknown enum name falls back to AUTO, FPS 5 is raised to 20 and a 50 ms reserve is
        // lowered to 8.
        Files.writeString(file, "{\"mode\":\"CUSTOM\",\"targetPolicy\":\"NOPE\",\"targetFps\":5,\"frameReserveMs\":50}");
        FrameGuardConfig loaded = new ConfigStore(file, LOGGER).load();
        assertEquals(TargetPolicy.AUTO, loaded.targetPolicy);
        assertEquals(20, loaded.targetFps);
        assertEquals(8.0, loaded.frameReserveMs);

        FrameGuardConfig saved = custom(144, 2.5, 0.3, 0.9, 1.5, 0.7, 0.8, 1.2).validated();
        saved.targetPolicy = TargetPolicy.FIXED;
        saved.useCustomTarget = true;
        ConfigStore store = new ConfigStore(file, LOGGER);
        assertTrue(store.save(saved));
        assertEquals(GSON.toJson(saved), GSON.toJson(store.load()));
        // No temporary file is left beside the config after a successful save.
        assertFalse(Files.exists(dir.resolve("frameguard.json.tmp")));
    }

    @Test
    void saveReturnsFalseWhenTheFileCannotBeWritten() throws Exception {
        // The parent of the target path is a regular file, so nothing can be written under it and
        // save returns false instead of throwing.
        Path blocker = Files.writeString(dir.resolve("blocker"), "x");
        assertFalse(new ConfigStore(blocker.resolve("frameguard.json"), LOGGER).save(FrameGuardConfig.defaults()));
    }
}
