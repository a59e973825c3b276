/*
 * Checks that IntegratedServerMonitor, once registered, times each server tick from the start
 * event to the end event, keeps only the latest, derives a pressure ratio from it, and ignores an
 * end event after reset that has no start.
 */
package dev.syvolor.frameguard.debug;

import static org.junit.jupiter.api.Assertions.*;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class IntegratedServerMonitorTest {
    private final MinecraftServer server = new MinecraftServer();
    private final IntegratedServerMonitor monitor = new IntegratedServerMonitor();

    /**
     * Fires the start and end events on the same server with a real sleep between them, so the
     * measured tick is at least the sleep.
     */
    private void tick(long sleepMs) throws InterruptedException {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(server);
        Thread.sleep(sleepMs);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Test
    void timesTheLatestTickBetweenStartAndEnd() throws InterruptedException {
        monitor.register();
        assertFalse(monitor.hasSamples());
        tick(60);
        assertTrue(monitor.hasSamples());
        assertTrue(monitor.latestTickMs() >= 60 && monitor.latestTickMs() < 1_000);
        tick(5);
        double latest = monitor.latestTickMs();
        // Only the latest tick is kept: after the 60 ms tick, a 5 ms tick reports under 60.
        assertTrue(latest >= 5 && latest < 60);
        // The ratio is the latest tick over 50 ms, so a 10 ms tick gives 0.2.
        assertEquals(latest / 50.0, monitor.pressureRatio(), 1e-12);

        monitor.reset();
        assertFalse(monitor.hasSamples());
        // Reset cleared the pending start, so this lone end records nothing.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        assertFalse(monitor.hasSamples(), "an end without a start is ignored");
        tick(5);
        assertTrue(monitor.hasSamples());
    }
}
