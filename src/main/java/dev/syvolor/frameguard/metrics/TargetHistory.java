/*
 * Keeps a 256-entry ring of target-FPS status changes and copies it out oldest first for
 * reporting. recordIfChanged compares the incoming status only with the newest entry and appends
 * when any of the four fields differs, overwriting the oldest entry once full. snapshot turns the
 * stored source ordinals back into TargetSource names.
 */
package dev.syvolor.frameguard.metrics;

import dev.syvolor.frameguard.controller.TargetSource;
import dev.syvolor.frameguard.controller.TargetStatus;

public final class TargetHistory {
    private static final int CAPACITY = 256;
    private final long[] timeNs = new long[CAPACITY];
    private final int[] fps = new int[CAPACITY];
    private final byte[] source = new byte[CAPACITY];
    private final int[] gameLimitFps = new int[CAPACITY];
    private final int[] refreshRateHz = new int[CAPACITY];
    private int writeIndex;
    private int size;
    public void recordIfChanged(long nowNs, TargetStatus status) {
        if (size > 0) {
            // The newest entry is the slot before writeIndex, wrapping from 0 to 255; only it is
            // compared, so a status that goes A, B, A records three entries.
            int last = (writeIndex - 1 + CAPACITY) % CAPACITY;
            if (fps[last] == status.targetFps() && source[last] == (byte) status.source().ordinal()
                && gameLimitFps[last] == status.minecraftLimitFps()
                && refreshRateHz[last] == status.detectedRefreshRateHz()) return;
        }
        timeNs[writeIndex] = nowNs;
        fps[writeIndex] = status.targetFps();
        source[writeIndex] = (byte) status.source().ordinal();
        gameLimitFps[writeIndex] = status.minecraftLimitFps();
        refreshRateHz[writeIndex] = status.detectedRefreshRateHz();
        writeIndex = (writeIndex + 1) % CAPACITY;
        if (size < CAPACITY) size++;
    }
    public Snapshot snapshot() {
        long[] outTimes = new long[size];
        int[] outTargets = new int[size];
        String[] outSources = new String[size];
        int[] outGameLimits = new int[size];
        int[] outRefreshRates = new int[size];
        int start = size == CAPACITY ? writeIndex : 0;
        for (int index = 0; index < size; index++) {
            int physical = (start + index) % CAPACITY;
            outTimes[index] = timeNs[physical];
            outTargets[index] = fps[physical];
            // The byte came from TargetSource.ordinal() in recordIfChanged, so it indexes the same
            // enum's values().
            outSources[index] = TargetSource.values()[Byte.toUnsignedInt(source[physical])].name();
            outGameLimits[index] = gameLimitFps[physical];
            outRefreshRates[index] = refreshRateHz[physical];
        }
        return new Snapshot(outTimes, outTargets, outSources, outGameLimits, outRefreshRates);
    }
    /**
     * Old entries stay in the arrays, but size 0 makes them unreachable.
     */
    public void clear() { writeIndex = 0; size = 0; }
    public record Snapshot(long[] timeNs, int[] fps, String[] source,
            int[] gameLimitFps, int[] refreshRateHz) {}
}
