/*
 * Measures frame timing from four hooks, called in order: clientIterationStarted, frameStarted,
 * activeWorkCompleted and frameEnded. Presentation time is the gap between consecutive iteration
 * starts. Active time runs from the iteration start to activeWorkCompleted; if that hook did not
 * fire, it falls back to pre-render time plus the client's frame time. frameEnded passes the
 * finished frame to the runtime and clears the per-frame fields.
 */
package dev.syvolor.frameguard;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;

/**
 * Collects per-frame timing from client hooks. Every operation is guarded; on any failure
 * timing collection is disabled and the failure is logged once.
 */
public final class FrameTimingBridge {
    private static final AtomicBoolean FAILURE_LOGGED = new AtomicBoolean();
    private static volatile boolean enabled = true;
    /**
     * 0 means no earlier iteration, so the first frame gets a NaN presentation time and is not
     * reported.
     */
    private static long previousIterationStartNs;
    private static long iterationStartNs;
    private static long renderStartNs;
    private static double pendingPresentationMs = Double.NaN;
    private static double pendingActiveMs = Double.NaN;
    private static double pendingPreRenderMs = Double.NaN;

    private FrameTimingBridge() {}

    public static void clientIterationStarted() {
        if (!enabled) return;
        try {
            long nowNs = System.nanoTime();
            // For example, two starts 16,700,000 ns apart give 16.7 ms.
            pendingPresentationMs = previousIterationStartNs == 0L ? Double.NaN
                    : (nowNs - previousIterationStartNs) / 1_000_000.0;
            previousIterationStartNs = nowNs;
            iterationStartNs = nowNs;
        } catch (Throwable failure) { disable(failure); }
    }

    public static void frameStarted() {
        if (!enabled) return;
        try {
            renderStartNs = System.nanoTime();
            // If no iteration start was seen, pre-render time becomes 0.
            if (iterationStartNs == 0L) iterationStartNs = renderStartNs;
            pendingPreRenderMs = Math.max(0.0, (renderStartNs - iterationStartNs) / 1_000_000.0);
        } catch (Throwable failure) { disable(failure); }
    }

    public static void activeWorkCompleted() {
        if (!enabled || iterationStartNs == 0L) return;
        // The 0.001 ms floor keeps active time strictly positive.
        try { pendingActiveMs = Math.max(0.001, (System.nanoTime() - iterationStartNs) / 1_000_000.0); }
        catch (Throwable failure) { disable(failure); }
    }

    public static void frameEnded() {
        // Reports nothing unless frameStarted ran since the last frameEnded.
        if (!enabled || renderStartNs == 0L) return;
        try {
            long endNs = System.nanoTime();
            double presentationMs = pendingPresentationMs;
            double activeMs = pendingActiveMs;
            FrameGuardRuntime runtime = FrameGuardClient.runtimeOrNull();
            if (!Double.isFinite(activeMs)) {
                double preRenderMs = Double.isFinite(pendingPreRenderMs) ? pendingPreRenderMs : 0.0;
                // Fallback example: 2 ms of pre-render plus a 10,000,000 ns frame time gives 12
                // ms.
                activeMs = Math.max(0.001, preRenderMs
                        + Minecraft.getInstance().getFrameTimeNs() / 1_000_000.0);
            }
            // Frames with no valid interval, or arriving before the runtime exists, are dropped,
            // but the fields below are still cleared.
            if (runtime != null && Double.isFinite(presentationMs) && presentationMs > 0.0) {
                runtime.onFrame(endNs, presentationMs, activeMs);
            }
            // previousIterationStartNs is deliberately kept so that the next iteration can measure
            // its interval.
            iterationStartNs = 0L;
            renderStartNs = 0L;
            pendingPresentationMs = Double.NaN;
            pendingActiveMs = Double.NaN;
            pendingPreRenderMs = Double.NaN;
        } catch (Throwable failure) { disable(failure); }
    }

    public static boolean enabled() { return enabled; }

    static void resetForTest() {
        enabled = true;
        previousIterationStartNs = 0L;
        iterationStartNs = 0L;
        renderStartNs = 0L;
        pendingPresentationMs = Double.NaN;
        pendingActiveMs = Double.NaN;
        pendingPreRenderMs = Double.NaN;
        FAILURE_LOGGED.set(false);
    }

    static void disableForTest() {
        enabled = false;
        iterationStartNs = 0L;
        renderStartNs = 0L;
        pendingPreRenderMs = Double.NaN;
    }

    /**
     * After this call every hook returns early until resetForTest; only the first failure is
     * logged.
     */
    private static void disable(Throwable failure) {
        enabled = false;
        iterationStartNs = 0L;
        renderStartNs = 0L;
        pendingPreRenderMs = Double.NaN;
        if (FAILURE_LOGGED.compareAndSet(false, true)) {
            FrameGuardClient.LOGGER.error("Frame timing telemetry failed open and has been disabled", failure);
        }
    }
}
