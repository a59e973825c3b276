/*
 * Checks that CompatibilityDetector reports nothing with no mods loaded and, once mod ids are
 * registered on the loader, lists known mods with the area they change.
 */
package dev.syvolor.frameguard.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CompatibilityDetectorTest {
    private static final Logger LOGGER = LoggerFactory.getLogger("CompatibilityDetectorTest");

    @Test
    void reportsKnownModsWithWhatTheyChange() {
        // No mods are registered yet, so the list is empty.
        assertEquals(List.of(), CompatibilityDetector.detect(LOGGER).detectedMods());
        for (String id : List.of("sodium", "iris", "lithium")) {
            FabricLoader.getInstance().addMod(() -> new ModMetadata() {
                public String getId() { return id; }
                public Version getVersion() { return () -> "1.0"; }
            });
        }
        // iris comes before sodium although it was added later, and lithium is not listed.
        assertEquals(List.of("iris (rendering)", "sodium (rendering)"),
                CompatibilityDetector.detect(LOGGER).detectedMods());
    }
}
