package dev.syvolor.frameguard.debug;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

/**
 * Times the single-player server's ticks. The tick events run on the server's thread; the latest
 * tick time is volatile so the client thread reads it safely.
 */
public final class IntegratedServerMonitor {
    /**
     * 20 ticks a second leave each tick 50 ms.
     */
    static final double TICK_BUDGET_MS = 50.0;
    private volatile long tickStartNs;
    private volatile double latestTickMs = Double.NaN;

    public void register() {
        ServerTickEvents.START_SERVER_TICK.register(server -> tickStartNs = System.nanoTime());
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            long startNs = tickStartNs;
            // A tick whose start was not seen, such as one under way during a reset, is skipped.
            if (startNs != 0L) latestTickMs = (System.nanoTime() - startNs) / 1_000_000.0;
        });
    }

    public boolean hasSamples() { return Double.isFinite(latestTickMs); }

    public double latestTickMs() { return latestTickMs; }

    /**
     * The latest tick time against the 50 ms a tick has: 1.0 uses the whole tick.
     */
    public double pressureRatio() { return latestTickMs / TICK_BUDGET_MS; }

    public void reset() {
        tickStartNs = 0L;
        latestTickMs = Double.NaN;
    }
}
