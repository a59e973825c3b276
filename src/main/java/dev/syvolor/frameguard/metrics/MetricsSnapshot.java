/*
 * Immutable summary of one metrics pass in which NaN marks a statistic with no data; the per-state
 * time array is copied both on construction and on every read, so callers cannot alter a snapshot.
 */
package dev.syvolor.frameguard.metrics;

import java.util.Arrays;

public record MetricsSnapshot(
    long sampleCount, double averageFps, double medianFrameMs, double p95FrameMs,
    double p99FrameMs, double p999FrameMs, double onePercentLowFps,
    double pointOnePercentLowFps, double averageActiveMs, double ewmaActiveMs,
    double shortVarianceMs2, double recentMaximumActiveMs, long budgetMisses,
    long severeBudgetMisses, double averageWorkBudget, long[] governorStateTimeNs
) {
    public MetricsSnapshot { governorStateTimeNs = Arrays.copyOf(governorStateTimeNs, governorStateTimeNs.length); }
    /**
     * Zero counts, NaN statistics and a zeroed state array of the given length; only the EWMA is
     * carried over.
     */
    public static MetricsSnapshot empty(int stateCount, double ewmaActiveMs) {
        return new MetricsSnapshot(0, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN,
            Double.NaN, Double.NaN, Double.NaN, ewmaActiveMs, Double.NaN, Double.NaN, 0, 0,
            Double.NaN, new long[stateCount]);
    }
    public long[] governorStateTimeNs() { return Arrays.copyOf(governorStateTimeNs, governorStateTimeNs.length); }
}
