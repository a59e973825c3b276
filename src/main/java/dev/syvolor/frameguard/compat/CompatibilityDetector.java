/*
 * Checks a fixed table of mod ids against the Fabric loader, logs which are loaded along with the
 * area each one touches, and returns them as a CompatibilityStatus of "id (area)" strings sorted
 * by id.
 */
package dev.syvolor.frameguard.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/**
 * Finds loaded mods whose changes should be kept in mind when reading FrameGuard's measurements.
 * FrameGuard stays passive beside all of them.
 */
public final class CompatibilityDetector {
    /**
     * Map.of gives no fixed iteration order, which is why detect sorts its result afterwards.
     */
    private static final Map<String, String> KNOWN_MODS = Map.of(
            "sodium", "rendering",
            "iris", "rendering",
            "immediatelyfast", "rendering",
            "entityculling", "rendering",
            "dynamic_fps", "frame pacing",
            "c2me", "chunk loading",
            "distanthorizons", "chunk loading");

    private CompatibilityDetector() {}

    public static CompatibilityStatus detect(Logger logger) {
        FabricLoader loader = FabricLoader.getInstance();
        List<String> detected = new ArrayList<>();
        KNOWN_MODS.forEach((id, area) -> {
            if (loader.isModLoaded(id)) detected.add(id + " (" + area + ")");
        });
        // Natural string order keeps the log line and the status stable, for example "c2me (chunk
        // loading)" before "sodium (rendering)".
        detected.sort(null);
        if (detected.isEmpty()) {
            logger.info("No mods that change rendering, frame pacing or chunk loading were detected");
        } else {
            logger.info("Detected mods that affect measurements: {}", String.join(", ", detected));
        }
        return new CompatibilityStatus(List.copyOf(detected));
    }
}
