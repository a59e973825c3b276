package dev.syvolor.frameguard.compat;

import java.util.List;

/**
 * The loaded mods that change rendering, frame pacing or chunk loading, each as "id (what it
 * changes)".
 */
public record CompatibilityStatus(List<String> detectedMods) {
}
