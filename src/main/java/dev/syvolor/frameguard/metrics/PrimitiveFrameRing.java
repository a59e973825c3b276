/*
 * Stores frame samples column by column in parallel primitive arrays that share one write cursor,
 * so each slot index addresses one whole sample. add writes every column at writeIndex and then
 * advances it modulo capacity. size stops growing at capacity, while totalAdded keeps counting.
 * Readers map a logical position, 0 being the oldest, to a slot with physicalIndexFromOldest and
 * pass that slot to the package-private accessors.
 */
package dev.syvolor.frameguard.metrics;

/** Allocation-free ring storage for frame statistics; the oldest sample is overwritten when full. */
public final class PrimitiveFrameRing {
    private final int capacity;
    private final long[] timestampNs;
    private final double[] presentationMs;
    private final double[] activeMs;
    private final double[] targetMs;
    private final double[] workBudget;
    private final byte[] state;
    private final byte[] movementState;
    private final boolean[] integrationActive;
    private final int[] renderDistanceChunks;
    private final double[] serverTickMs;
    private final boolean[] eligible;
    /**
     * The slot the next add writes; once the ring is full it also holds the oldest sample.
     */
    private int writeIndex;
    private int size;
    /**
     * Counts every add since construction or clear, including overwritten samples.
     */
    private long totalAdded;
    public PrimitiveFrameRing(int capacity) {
        if (capacity <= 0) throw new IllegalArgumentException("capacity must be positive");
        this.capacity = capacity;
        timestampNs = new long[capacity];
        presentationMs = new double[capacity];
        activeMs = new double[capacity];
        targetMs = new double[capacity];
        workBudget = new double[capacity];
        state = new byte[capacity];
        movementState = new byte[capacity];
        integrationActive = new boolean[capacity];
        renderDistanceChunks = new int[capacity];
        serverTickMs = new double[capacity];
        eligible = new boolean[capacity];
    }
    /**
     * Shorter overloads use movement state 0, integration inactive, render distance 0 and server
     * tick NaN.
     */
    public void add(long monotonicTimeNs, double presentationFrameMs, double activeFrameMs,
                    double targetFrameMs, double budget, int stateOrdinal, boolean sampleEligible) {
        add(monotonicTimeNs, presentationFrameMs, activeFrameMs, targetFrameMs, budget,
            stateOrdinal, 0, false, 0, Double.NaN, sampleEligible);
    }
    public void add(long monotonicTimeNs, double presentationFrameMs, double activeFrameMs,
                    double targetFrameMs, double budget, int stateOrdinal, int movementStateOrdinal,
                    boolean integrationWasActive, boolean sampleEligible) {
        add(monotonicTimeNs, presentationFrameMs, activeFrameMs, targetFrameMs, budget,
            stateOrdinal, movementStateOrdinal, integrationWasActive, 0, Double.NaN, sampleEligible);
    }
    public void add(long monotonicTimeNs, double presentationFrameMs, double activeFrameMs,
                    double targetFrameMs, double budget, int stateOrdinal, int movementStateOrdinal,
                    boolean integrationWasActive, int renderDistance, double recentServerTickMs,
                    boolean sampleEligible) {
        timestampNs[writeIndex] = monotonicTimeNs;
        presentationMs[writeIndex] = presentationFrameMs;
        activeMs[writeIndex] = activeFrameMs;
        targetMs[writeIndex] = targetFrameMs;
        workBudget[writeIndex] = budget;
        // Only the low 8 bits are kept and read back unsigned, so ordinals 0 to 255 round-trip
        // (200 is stored as -56 and read as 200), while 300 would read back as 44.
        state[writeIndex] = (byte) stateOrdinal;
        movementState[writeIndex] = (byte) movementStateOrdinal;
        integrationActive[writeIndex] = integrationWasActive;
        renderDistanceChunks[writeIndex] = renderDistance;
        serverTickMs[writeIndex] = recentServerTickMs;
        eligible[writeIndex] = sampleEligible;
        writeIndex = (writeIndex + 1) % capacity;
        if (size < capacity) size++;
        totalAdded++;
    }
    /**
     * Only the counters are reset; old column values stay in the arrays but are unreachable,
     * because size is 0 and writes restart at slot 0.
     */
    public void clear() { writeIndex = 0; size = 0; totalAdded = 0L; }
    public int size() { return size; }
    public int capacity() { return capacity; }
    public long totalAdded() { return totalAdded; }
    public int physicalIndexFromOldest(int logicalIndex) {
        if (logicalIndex < 0 || logicalIndex >= size) throw new IndexOutOfBoundsException(logicalIndex);
        // Before the ring fills, data starts at slot 0; once full, the oldest sample is in the
        // slot about to be overwritten. E.g. with capacity 4 after 6 adds, writeIndex is 2,
        // logical 0 maps to 2 and logical 3 maps to 1.
        int oldest = size == capacity ? writeIndex : 0;
        return (oldest + logicalIndex) % capacity;
    }
    /**
     * Accessors take physical slot indices and check nothing beyond the array bounds.
     */
    long timestampNsAt(int physicalIndex) { return timestampNs[physicalIndex]; }
    double presentationMsAt(int physicalIndex) { return presentationMs[physicalIndex]; }
    double activeMsAt(int physicalIndex) { return activeMs[physicalIndex]; }
    double targetMsAt(int physicalIndex) { return targetMs[physicalIndex]; }
    double workBudgetAt(int physicalIndex) { return workBudget[physicalIndex]; }
    int stateAt(int physicalIndex) { return Byte.toUnsignedInt(state[physicalIndex]); }
    int movementStateAt(int physicalIndex) { return Byte.toUnsignedInt(movementState[physicalIndex]); }
    boolean integrationActiveAt(int physicalIndex) { return integrationActive[physicalIndex]; }
    int renderDistanceChunksAt(int physicalIndex) { return renderDistanceChunks[physicalIndex]; }
    double serverTickMsAt(int physicalIndex) { return serverTickMs[physicalIndex]; }
    boolean eligibleAt(int physicalIndex) { return eligible[physicalIndex]; }
}
