/*
 * Builds a versioned JSON benchmark report from metric, governor, movement, workload and
 * target-history snapshots, then renders it as pretty-printed text. create assembles the tree in a
 * fixed key order. It passes frame statistics to metricsJson, which routes each double through
 * addFinite so non-finite values become JSON null. Other snapshot objects are converted by
 * reflection through the shared Gson instance, and toJson serializes the finished tree with that
 * same instance.
 */
package dev.syvolor.frameguard.metrics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.syvolor.frameguard.config.FrameGuardConfig;
import dev.syvolor.frameguard.controller.GovernorSnapshot;
import dev.syvolor.frameguard.movement.MovementSnapshot;
import dev.syvolor.frameguard.scheduler.WorkloadControlStatus;

public final class BenchmarkReportEncoder {
    private static final int FORMAT_VERSION = 1;
    /**
     * serializeNulls keeps keys whose value is null, including those written by addFinite, instead
     * of dropping them; disableHtmlEscaping leaves characters such as < and = unescaped in strings
     * like the formula texts.
     */
    private static final Gson GSON = new GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .serializeNulls()
        .create();
    private BenchmarkReportEncoder() {}
    public static JsonObject create(
        String minecraftVersion,
        String frameGuardVersion,
        FrameGuardConfig config,
        MetricsSnapshot metrics,
        GovernorSnapshot governor,
        MovementSnapshot movement,
        long[] movementStateTimeNs,
        WorkloadControlStatus workload,
        TargetHistory.Snapshot targetHistory
    ) {
        JsonObject root = new JsonObject();
        root.addProperty("formatVersion", FORMAT_VERSION);
        root.addProperty("minecraftVersion", minecraftVersion);
        root.addProperty("frameGuardVersion", frameGuardVersion);
        root.addProperty("experimental", true);
        // The formula strings are plain descriptions of FrameMetrics.calculate; only the p99.9
        // sample threshold is taken from code, so other changes to the computation are not
        // reflected here automatically.
        JsonObject formulas = new JsonObject();
        formulas.addProperty("percentile", "sort eligible presentation intervals; index=(n-1)*q; linear interpolation");
        formulas.addProperty("averageFps", "sampleCount*1000/sumFrameMs");
        formulas.addProperty("onePercentLow", "1000/p99FrameMs");
        formulas.addProperty("pointOnePercentLow", "1000/p99.9FrameMs; requires at least "
            + FrameMetrics.P999_MINIMUM_SAMPLES + " eligible samples");
        formulas.addProperty("budgetMiss", "presentationFrameMs > targetFrameMs recorded for that sample");
        root.add("formulas", formulas);
        // The config section serializes the result of validated(), while optimizationConfigured
        // below reads optimizationEnabled from the config object as passed in.
        root.add("config", GSON.toJsonTree(config.validated()));
        root.add("metrics", metricsJson(metrics));
        root.add("governor", GSON.toJsonTree(governor));
        root.add("movement", GSON.toJsonTree(movement));
        root.add("movementStateTimeNs", GSON.toJsonTree(movementStateTimeNs));
        root.add("workloadControl", GSON.toJsonTree(workload));
        root.addProperty("optimizationConfigured", config.optimizationEnabled);
        root.addProperty("optimizationActive", workload.active());
        // All five TargetHistory.Snapshot arrays are walked by the length of fps;
        // TargetHistory.snapshot builds them with the same size, so each item's fields come from
        // one entry, oldest first.
        JsonArray targets = new JsonArray(targetHistory.fps().length);
        for (int i = 0; i < targetHistory.fps().length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("monotonicTimeNs", targetHistory.timeNs()[i]);
            item.addProperty("fps", targetHistory.fps()[i]);
            item.addProperty("source", targetHistory.source()[i]);
            item.addProperty("minecraftLimitFps", targetHistory.gameLimitFps()[i]);
            item.addProperty("refreshRateHz", targetHistory.refreshRateHz()[i]);
            targets.add(item);
        }
        root.add("targetHistory", targets);
        return root;
    }
    /**
     * The shared instance pretty-prints the tree and writes null-valued keys instead of omitting
     * them.
     */
    public static String toJson(JsonObject report) { return GSON.toJson(report); }
    private static JsonObject metricsJson(MetricsSnapshot metrics) {
        JsonObject object = new JsonObject();
        object.addProperty("sampleCount", metrics.sampleCount());
        addFinite(object, "averageFps", metrics.averageFps());
        addFinite(object, "medianFrameMs", metrics.medianFrameMs());
        addFinite(object, "p95FrameMs", metrics.p95FrameMs());
        addFinite(object, "p99FrameMs", metrics.p99FrameMs());
        addFinite(object, "p999FrameMs", metrics.p999FrameMs());
        addFinite(object, "onePercentLowFps", metrics.onePercentLowFps());
        addFinite(object, "pointOnePercentLowFps", metrics.pointOnePercentLowFps());
        addFinite(object, "averageActiveMs", metrics.averageActiveMs());
        addFinite(object, "ewmaActiveMs", metrics.ewmaActiveMs());
        addFinite(object, "shortVarianceMs2", metrics.shortVarianceMs2());
        addFinite(object, "recentMaximumActiveMs", metrics.recentMaximumActiveMs());
        object.addProperty("budgetMisses", metrics.budgetMisses());
        object.addProperty("severeBudgetMisses", metrics.severeBudgetMisses());
        addFinite(object, "averageWorkBudget", metrics.averageWorkBudget());
        object.add("governorStateTimeNs", GSON.toJsonTree(metrics.governorStateTimeNs()));
        return object;
    }
    /**
     * Standard JSON has no NaN or infinity, so such values, which MetricsSnapshot uses for missing
     * statistics, are stored as JSON null and kept as keys by serializeNulls.
     */
    public static void addFinite(JsonObject object, String name, double value) {
        if (Double.isFinite(value)) object.addProperty(name, value);
        else object.add(name, null);
    }
}
