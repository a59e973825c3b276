/*
 * Accumulates per-frame timing samples into a short recent ring and a long session ring, and turns
 * them into MetricsSnapshot statistics. Each sample accepted by record goes into both rings and
 * updates a time-weighted moving average of active frame time. calculate walks a ring oldest
 * first, skipping ineligible samples, and copies presentation times into a preallocated scratch
 * array that it sorts for percentiles while tallying misses and per-state time. recentSnapshot
 * caches its result for 250 ms, while sessionSnapshot recomputes on every call; reset clears the
 * rings, the average and the cache together.
 */
package dev.syvolor.frameguard.metrics;

import java.util.Arrays;

public final class FrameMetrics {
    public static final int RECENT_CAPACITY = 4096;
    public static final int SESSION_CAPACITY = 256 * 1024;
    /**
     * The default recent ring has 4096 slots, below this threshold, so snapshots of the default
     * recent window always report p99.9 and the 0.1% low as NaN.
     */
    public static final int P999_MINIMUM_SAMPLES = 10_000;
    public static final long SNAPSHOT_INTERVAL_NS = 250_000_000L;
    private static final double EWMA_TIME_CONSTANT_MS = 250.0;
    private final PrimitiveFrameRing recent;
    private final PrimitiveFrameRing session;
    private final double[] recentScratch;
    private final double[] sessionScratch;
    private final int stateCount;
    private MetricsSnapshot cachedRecent;
    private long lastSnapshotNs = Long.MIN_VALUE;
    private double ewmaActiveMs = Double.NaN;
    public FrameMetrics(int stateCount) { this(RECENT_CAPACITY, SESSION_CAPACITY, stateCount); }
    FrameMetrics(int recentCapacity, int sessionCapacity, int stateCount) {
        // Governor states are stored as unsigned bytes in the rings; 127 - (-128) gives the upper
        // bound 255.
        if (stateCount <= 0 || stateCount > Byte.MAX_VALUE - Byte.MIN_VALUE) throw new IllegalArgumentException("stateCount must be in [1, 255]");
        this.stateCount = stateCount;
        recent = new PrimitiveFrameRing(recentCapacity);
        session = new PrimitiveFrameRing(sessionCapacity);
        recentScratch = new double[recentCapacity];
        sessionScratch = new double[sessionCapacity];
        cachedRecent = MetricsSnapshot.empty(stateCount, ewmaActiveMs);
    }
    /**
     * Shorter overloads fill in movement state 0, integration inactive, render distance 0 and
     * server tick NaN.
     */
    public void record(long monotonicTimeNs, double presentationFrameMs, double activeFrameMs,
                       double targetFrameMs, double workBudget, int stateOrdinal, boolean eligible) {
        record(monotonicTimeNs, presentationFrameMs, activeFrameMs, targetFrameMs, workBudget,
            stateOrdinal, 0, false, eligible);
    }
    public void record(long monotonicTimeNs, double presentationFrameMs, double activeFrameMs,
                       double targetFrameMs, double workBudget, int stateOrdinal,
                       int movementStateOrdinal, boolean integrationActive, boolean eligible) {
        record(monotonicTimeNs, presentationFrameMs, activeFrameMs, targetFrameMs, workBudget,
            stateOrdinal, movementStateOrdinal, integrationActive, 0, Double.NaN, eligible);
    }
    public void record(long monotonicTimeNs, double presentationFrameMs, double activeFrameMs,
                       double targetFrameMs, double workBudget, int stateOrdinal,
                       int movementStateOrdinal, boolean integrationActive,
                       int renderDistanceChunks, double serverTickMs, boolean eligible) {
        // && binds tighter than ||, so a sample is dropped when presentation or active time is not
        // finite in (0, 60000) ms, or when the target is outside that range yet not NaN. A NaN
        // target is accepted and counts as having no budget. Dropped samples touch neither the
        // rings nor the average.
        if (!validDuration(presentationFrameMs) || !validDuration(activeFrameMs) || !validDuration(targetFrameMs) && !Double.isNaN(targetFrameMs)) return;
        // Clamps into [0, stateCount - 1], e.g. with 4 states ordinal 7 becomes 3 and -1 becomes
        // 0, which keeps the per-state index in calculate in range.
        int safeState = Math.max(0, Math.min(stateCount - 1, stateOrdinal));
        recent.add(monotonicTimeNs, presentationFrameMs, activeFrameMs, targetFrameMs, workBudget, safeState, movementStateOrdinal, integrationActive, renderDistanceChunks, serverTickMs, eligible);
        session.add(monotonicTimeNs, presentationFrameMs, activeFrameMs, targetFrameMs, workBudget, safeState, movementStateOrdinal, integrationActive, renderDistanceChunks, serverTickMs, eligible);
        // Weights by elapsed time, not frame count: a 16.67 ms frame gives alpha = 1 -
        // exp(-16.67/250) ≈ 0.064, a 250 ms stall about 0.63. Ineligible samples update the
        // average too.
        double alpha = 1.0 - Math.exp(-presentationFrameMs / EWMA_TIME_CONSTANT_MS);
        ewmaActiveMs = Double.isFinite(ewmaActiveMs) ? ewmaActiveMs + alpha * (activeFrameMs - ewmaActiveMs) : activeFrameMs;
    }
    public MetricsSnapshot recentSnapshot(long nowNs) {
        // The MIN_VALUE test forces the first computation and avoids overflowing the subtraction.
        // After that, a result is reused until nowNs is 250 ms past it, so its EWMA can lag by
        // that much.
        if (lastSnapshotNs == Long.MIN_VALUE || nowNs - lastSnapshotNs >= SNAPSHOT_INTERVAL_NS) {
            cachedRecent = calculate(recent, recentScratch, nowNs);
            lastSnapshotNs = nowNs;
        }
        return cachedRecent;
    }
    /**
     * Not cached: each call sorts up to 262,144 (256 × 1024) eligible samples.
     */
    public MetricsSnapshot sessionSnapshot(long nowNs) { return calculate(session, sessionScratch, nowNs); }
    public void reset() {
        recent.clear();
        session.clear();
        ewmaActiveMs = Double.NaN;
        lastSnapshotNs = Long.MIN_VALUE;
        cachedRecent = MetricsSnapshot.empty(stateCount, ewmaActiveMs);
    }
    /**
     * Counts every accepted sample since the last reset, eligible or not, including ones the
     * session ring has overwritten.
     */
    public long totalRecorded() { return session.totalAdded(); }
    /**
     * The first pass counts eligible samples so every output array is sized exactly; the second
     * copies them oldest first.
     */
    public FrameTimelineSnapshot recentTimeline() {
        int count = 0;
        for (int logical = 0; logical < recent.size(); logical++) {
            if (recent.eligibleAt(recent.physicalIndexFromOldest(logical))) count++;
        }
        long[] timestamps = new long[count];
        double[] presentation = new double[count];
        double[] active = new double[count];
        double[] target = new double[count];
        double[] work = new double[count];
        int[] state = new int[count];
        int[] movement = new int[count];
        boolean[] integration = new boolean[count];
        int[] renderDistance = new int[count];
        double[] serverTick = new double[count];
        int output = 0;
        for (int logical = 0; logical < recent.size(); logical++) {
            int index = recent.physicalIndexFromOldest(logical);
            if (!recent.eligibleAt(index)) continue;
            timestamps[output] = recent.timestampNsAt(index);
            presentation[output] = recent.presentationMsAt(index);
            active[output] = recent.activeMsAt(index);
            target[output] = recent.targetMsAt(index);
            work[output] = recent.workBudgetAt(index);
            state[output] = recent.stateAt(index);
            movement[output] = recent.movementStateAt(index);
            integration[output] = recent.integrationActiveAt(index);
            renderDistance[output] = recent.renderDistanceChunksAt(index);
            serverTick[output] = recent.serverTickMsAt(index);
            output++;
        }
        return new FrameTimelineSnapshot(timestamps, presentation, active, target, work,
            state, movement, integration, renderDistance, serverTick);
    }
    /**
     * Each ring has its own scratch array of the ring's capacity, so count cannot overflow it; the
     * array is overwritten and sorted on every call.
     */
    private MetricsSnapshot calculate(PrimitiveFrameRing ring, double[] scratch, long nowNs) {
        int count = 0; double sum = 0.0, activeSum = 0.0, budgetSum = 0.0;
        long misses = 0, severe = 0;
        long[] states = new long[stateCount];
        double shortSum = 0.0, shortSquares = 0.0; int shortCount = 0; double maxShort = Double.NaN;
        for (int logical = 0; logical < ring.size(); logical++) {
            int physical = ring.physicalIndexFromOldest(logical);
            if (!ring.eligibleAt(physical)) continue;
            double frame = ring.presentationMsAt(physical), active = ring.activeMsAt(physical);
            scratch[count++] = frame; sum += frame; activeSum += active; budgetSum += ring.workBudgetAt(physical);
            double target = ring.targetMsAt(physical);
            // An invalid or NaN target counts as neither kind of miss; a severe miss exceeds 1.5 ×
            // target, e.g. above 25 ms for a 16.67 ms target.
            if (validDuration(target) && frame > target) misses++;
            if (validDuration(target) && frame > target * 1.5) severe++;
            // Presentation time is credited to the sample's governor state in nanoseconds, e.g.
            // 16.67 ms adds 16,670,000.
            states[ring.stateAt(physical)] += Math.max(0L, Math.round(frame * 1_000_000.0));
            long age = Math.max(0L, nowNs - ring.timestampNsAt(physical));
            // variance over the last 2 s, maximum over the last 0.5 s
            if (age <= 2_000_000_000L) { shortCount++; shortSum += active; shortSquares += active * active; }
            if (age <= 500_000_000L && (!Double.isFinite(maxShort) || active > maxShort)) maxShort = active;
        }
        if (count == 0) return MetricsSnapshot.empty(stateCount, ewmaActiveMs);
        Arrays.sort(scratch, 0, count);
        double p50 = Percentiles.linearFromSorted(scratch, count, 0.50);
        double p95 = Percentiles.linearFromSorted(scratch, count, 0.95);
        double p99 = Percentiles.linearFromSorted(scratch, count, 0.99);
        double p999 = count >= P999_MINIMUM_SAMPLES ? Percentiles.linearFromSorted(scratch, count, 0.999) : Double.NaN;
        // Population variance as mean of squares minus squared mean; the clamp to 0 absorbs
        // negative rounding results when values are nearly equal.
        double variance = shortCount > 0 ? Math.max(0.0, shortSquares / shortCount - Math.pow(shortSum / shortCount, 2.0)) : Double.NaN;
        // Average FPS is frames per second of presentation time, e.g. 10, 20 and 30 ms frames give
        // 3 × 1000 / 60 = 50; the lows invert tail percentiles, so p99 = 25 ms gives 40.
        return new MetricsSnapshot(count, count * 1000.0 / sum, p50, p95, p99, p999,
            1000.0 / p99, Double.isFinite(p999) ? 1000.0 / p999 : Double.NaN, activeSum / count,
            ewmaActiveMs, variance, maxShort, misses, severe, budgetSum / count, states);
    }
    private static boolean validDuration(double value) { return Double.isFinite(value) && value > 0.0 && value < 60_000.0; }
}
