/*
 * Holds the eligible samples of the recent ring as parallel arrays, one index per frame, oldest
 * first.
 */
package dev.syvolor.frameguard.metrics;

public record FrameTimelineSnapshot(
    long[] timestampNs, double[] presentationMs, double[] activeMs, double[] targetMs,
    double[] workBudget, int[] governorState, int[] movementState,
    boolean[] integrationActive, int[] renderDistanceChunks, double[] serverTickMs
) {}
