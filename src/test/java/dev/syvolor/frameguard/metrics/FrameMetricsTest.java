/*
 * Checks FrameMetrics through record and what it reports back: session and recent snapshots and
 * the recent timeline. Each test gets a fresh recorder, since JUnit builds a new test instance per
 * method, and that recorder's recent ring holds eight samples.
 */
package dev.syvolor.frameguard.metrics;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FrameMetricsTest {
    private static final long MS = 1_000_000L;
    private final FrameMetrics metrics = new FrameMetrics(8, 16, 5);

    private void record(long timeMs, double frameMs, double targetMs, int state, boolean eligible) {
        // Scales milliseconds to the nanosecond timestamp that record takes. Passing half the
        // frame time as the second duration keeps it valid whenever the frame time is.
        metrics.record(timeMs * MS, frameMs, frameMs / 2, targetMs, 1.0, state, eligible);
    }

    @Test
    void statisticsUseLinearPercentilesOfEligibleSamples() {
        double[] frames = {50, 10, 40, 20, 30};
        for (double frame : frames) record(0, frame, Double.NaN, 0, true);
        record(0, 1000, Double.NaN, 0, false);
        MetricsSnapshot snapshot = metrics.sessionSnapshot(0);
        assertEquals(5, snapshot.sampleCount());
        // Sorted 10..50, the rank p*(n-1) is interpolated: the median at rank 2 is 30, p95 at rank
        // 3.8 is 40+0.8*10=48, and p99 at rank 3.96 is 49.6. The ineligible 1000 ms frame is left
        // out of every figure.
        assertEquals(30.0, snapshot.medianFrameMs(), 1e-9);
        assertEquals(48.0, snapshot.p95FrameMs(), 1e-9);
        assertEquals(49.6, snapshot.p99FrameMs(), 1e-9);
        assertEquals(5 * 1000.0 / 150, snapshot.averageFps(), 1e-9);
        assertEquals(1000.0 / 49.6, snapshot.onePercentLowFps(), 1e-9);
        assertTrue(Double.isNaN(snapshot.p999FrameMs()) && Double.isNaN(snapshot.pointOnePercentLowFps()));
        assertArrayEquals(frames, metrics.recentTimeline().presentationMs());
    }

    @Test
    void pointOnePercentLowNeedsTenThousandSamples() {
        FrameMetrics large = new FrameMetrics(8, 10_000, 1);
        for (int i = 1; i < 10_000; i++) large.record(i, i, i, Double.NaN, 1.0, 0, true);
        assertTrue(Double.isNaN(large.sessionSnapshot(0).p999FrameMs()));
        large.record(10_000, 10_000, 1, Double.NaN, 1.0, 0, true);
        MetricsSnapshot snapshot = large.sessionSnapshot(0);
        // Rank 0.999*9999 = 9989.001 falls between 9990 and 9991, giving 9990.001. With one sample
        // fewer, the figure stayed NaN.
        assertEquals(9990.001, snapshot.p999FrameMs(), 1e-6);
        assertEquals(1000.0 / 9990.001, snapshot.pointOnePercentLowFps(), 1e-9);
    }

    @Test
    void budgetMissesAndStateTimeCountEligibleSamples() {
        record(0, 10, 16, 1, true);
        record(1, 20, 16, 1, true);
        record(2, 24, 16, 3, true);
        record(3, 25, 16, 99, true);
        record(4, 100, Double.NaN, 0, true);
        record(5, 100, 16, 2, false);
        MetricsSnapshot snapshot = metrics.sessionSnapshot(10 * MS);
        // Frames of 20, 24 and 25 miss the 16 ms target, while the NaN-target and ineligible
        // frames don't count. Only 25 is severe, so for a 16 ms target that cutoff lies above 24.
        assertEquals(3, snapshot.budgetMisses());
        assertEquals(1, snapshot.severeBudgetMisses());
        // Frame durations are summed per state: 10+20 for state 1 and nothing for the ineligible
        // state 2. State 99 lands in the last slot.
        assertArrayEquals(new long[] {100 * MS, 30 * MS, 0, 24 * MS, 25 * MS}, snapshot.governorStateTimeNs());
    }

    @Test
    void invalidDurationsAreRejected() {
        double[] invalid = {0, -1, Double.NaN, Double.POSITIVE_INFINITY, 60_000};
        for (double value : invalid) {
            metrics.record(0, value, 5, 16, 1.0, 0, true);
            metrics.record(0, 10, value, 16, 1.0, 0, true);
            // A NaN target means no target and is accepted, so it is not tried here.
            if (!Double.isNaN(value)) metrics.record(0, 10, 5, value, 1.0, 0, true);
        }
        assertEquals(0, metrics.totalRecorded());
    }

    @Test
    void recentRingKeepsTheNewestSamplesOldestFirst() {
        for (int i = 1; i <= 11; i++) record(i, i, 16, 0, true);
        assertArrayEquals(new double[] {4, 5, 6, 7, 8, 9, 10, 11}, metrics.recentTimeline().presentationMs());
        assertEquals(8, metrics.recentSnapshot(20 * MS).sampleCount());
        assertEquals(11, metrics.sessionSnapshot(20 * MS).sampleCount());
    }

    @Test
    void recentSnapshotIsCachedFor250MsAndResetClearsEverything() {
        record(0, 10, 16, 0, true);
        assertEquals(1, metrics.recentSnapshot(1_000 * MS).sampleCount());
        record(1, 10, 16, 0, true);
        // The snapshot built at 1000 ms is reused until 250 ms have passed and is rebuilt at
        // exactly 250.
        assertEquals(1, metrics.recentSnapshot(1_249 * MS).sampleCount());
        assertEquals(2, metrics.recentSnapshot(1_250 * MS).sampleCount());
        metrics.reset();
        // This read comes only 1 ms after the rebuild, so the empty result shows that reset drops
        // the cache too.
        MetricsSnapshot recent = metrics.recentSnapshot(1_251 * MS);
        assertEquals(0, recent.sampleCount());
        assertTrue(Double.isNaN(recent.ewmaActiveMs()));
        assertEquals(0, metrics.sessionSnapshot(0).sampleCount());
        assertEquals(0, metrics.recentTimeline().timestampNs().length);
        assertEquals(0, metrics.totalRecorded());
    }
}
