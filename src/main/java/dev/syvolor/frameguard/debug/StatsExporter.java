/*
 * Builds a JSON benchmark report from the runtime's config, session metrics, governor, movement,
 * state times, workload control and target history. It writes the report to a timestamped file
 * under logs/frameguard and returns the path; IO failures propagate to the caller.
 */
package dev.syvolor.frameguard.debug;

import dev.syvolor.frameguard.FrameGuardClient;
import dev.syvolor.frameguard.FrameGuardRuntime;
import dev.syvolor.frameguard.metrics.BenchmarkReportEncoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Writes the benchmark report into logs/frameguard/ under the game directory, a new file each time.
 */
public final class StatsExporter {
    /**
     * The pattern uses no colons, so the timestamp is valid in file names on Windows.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private StatsExporter() {}

    public static Path export(FrameGuardRuntime runtime) throws IOException {
        // One timestamp is taken first and passed to the session metrics.
        long nowNs = System.nanoTime();
        String json = BenchmarkReportEncoder.toJson(BenchmarkReportEncoder.create(
                FrameGuardClient.modVersion("minecraft"), FrameGuardClient.modVersion(FrameGuardClient.MOD_ID), runtime.config(),
                runtime.sessionMetrics(nowNs), runtime.governor(), runtime.movement(),
                runtime.movementStateTimeNs(), runtime.workloadControl(), runtime.targetHistory()));
        Path directory = FabricLoader.getInstance().getGameDir().resolve("logs").resolve("frameguard");
        Files.createDirectories(directory);
        String name = "benchmark-" + LocalDateTime.now().format(FILE_TIME);
        Path file = directory.resolve(name + ".json");
        // Exports within the same second get a counter, so no report is overwritten.
        for (int counter = 2; Files.exists(file); counter++) file = directory.resolve(name + "-" + counter + ".json");
        // CREATE_NEW makes the write fail with an IOException instead of overwriting if the chosen
        // name was taken after the existence check.
        Files.writeString(file, json, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        return file;
    }
}
