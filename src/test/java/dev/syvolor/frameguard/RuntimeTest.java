/*
 * Runs FrameGuardRuntime through TestHost scripts and client ticks. It checks how the governor
 * responds to over-budget frames and to screens, how movement states are sampled and timed,
 * integrated server tick timing, and what a world change resets.
 */
package dev.syvolor.frameguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.syvolor.frameguard.controller.GovernorState;
import dev.syvolor.frameguard.movement.MovementSnapshot;
import dev.syvolor.frameguard.movement.MovementState;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class RuntimeTest {
    @Test
    void governorLowersWorkOverBudgetAndHoldsBehindAScreen() {
        // A fresh runtime has no eligible frame yet, so HealthEvaluator reads Paused before
        // checking anything else.
        FrameGuardRuntime runtime = TestHost.fresh();
        assertEquals("Paused", runtime.healthStatus().label());
        // A 100 FPS target less the 1 ms reserve leaves 9 ms; 10 ms of rendering is over it.
        TestHost.run("option framerateLimit 100", "frames 4 10");
        assertTrue(runtime.governor().workBudget() < 1.0);
        // A slow machine may push the work level to the minimum within three frames.
        assertEquals(runtime.governor().state() == GovernorState.AT_MINIMUM ? "Overloaded" : "Adjusting",
                runtime.healthStatus().label());
        // Four frames give three samples, and each one, at 10 ms against a 9 ms budget, counts as
        // a miss.
        assertEquals(3, runtime.sessionMetrics(System.nanoTime()).sampleCount());
        assertEquals(3, runtime.sessionMetrics(System.nanoTime()).budgetMisses());

        // A holding governor leaves the work level untouched, so after three more slow frames
        // behind the screen the level must still equal this one.
        double held = runtime.governor().workBudget();
        TestHost.run("modmenu", "frames 3 15");
        assertEquals(GovernorState.HOLDING, runtime.governor().state());
        assertEquals(held, runtime.governor().workBudget());
        assertEquals("Paused", runtime.healthStatus().label());
        // Frames behind a screen are recorded but stay out of the statistics.
        assertEquals(6, runtime.totalFrameSamples());
        assertEquals(3, runtime.sessionMetrics(System.nanoTime()).sampleCount());
        // With the screen closed but the window unfocused, the governor is still expected to hold.
        TestHost.run("escape", "focus off", "frames 2 0");
        assertEquals(GovernorState.HOLDING, runtime.governor().state());
    }

    @Test
    void movementStatesAreSampledPerTickAndTimed() throws InterruptedException {
        FrameGuardRuntime runtime = TestHost.fresh();
        String[][] steps = {
                {"velocity 0.2 0 0", "WALKING"}, {"sprint on", "SPRINTING"}, {"ride on", "RIDING"},
                {"fly on", "FLYING"}, {"boat on", "BOATING"}, {"elytra on", "ELYTRA"}};
        // Each step adds a flag on top of the earlier ones and runs one client tick before the
        // state is checked.
        for (String[] step : steps) {
            TestHost.run(step[0]);
            tick(runtime);
            assertEquals(MovementState.valueOf(step[1]), runtime.movement().state(), step[0]);
        }
        MovementSnapshot elytra = runtime.movement();
        // Strength 0.5 over 0.5 s scales 0.2 blocks a tick to 1 block ahead.
        assertEquals(1.0, elytra.predictedX() - elytra.x(), 1e-9);
        // A horizontal velocity of 0.2 blocks per tick is 0.2 × 20 = 4 blocks per second.
        assertEquals(4.0, elytra.horizontalVelocity() * 20.0, 1e-9);
        // The pause lets at least 30 ms of elytra time build up before the teleport ends that
        // state.
        Thread.sleep(30);
        TestHost.run("teleport 500 64 0");
        tick(runtime);
        assertTrue(runtime.movement().teleported());
        assertEquals(MovementState.ABNORMAL, runtime.movement().state());
        // No frames ran in this test, so Paused comes from the missing eligible frame, which
        // HealthEvaluator checks before the teleport.
        assertEquals("Paused", runtime.healthStatus().label());
        assertTrue(runtime.movementStateTimeNs()[MovementState.ELYTRA.ordinal()] >= 30_000_000L);
        assertTrue(runtime.movementStateTimeNs()[MovementState.ABNORMAL.ordinal()] == 0L);
    }

    @Test
    void integratedServerTickTimeIsMeasured() {
        FrameGuardRuntime runtime = TestHost.fresh();
        TestHost.run("server 20", "frames 20 5");
        assertTrue(runtime.serverMonitor().hasSamples());
        // A tick of at least 20 ms against the 50 ms tick budget gives a pressure ratio of at
        // least 20 / 50 = 0.4.
        assertTrue(runtime.serverMonitor().latestTickMs() >= 20.0);
        assertTrue(runtime.serverMonitor().pressureRatio() >= 0.4);
    }

    @Test
    void worldChangeResetsShortTermStateAndClearsStatisticsOnlyOnJoin() {
        FrameGuardRuntime runtime = TestHost.fresh();
        TestHost.run("velocity 0.3 0 0", "frames 5 1");
        tick(runtime);
        long recorded = runtime.totalFrameSamples();
        assertTrue(recorded > 0);
        // Leaving the world clears movement, the latest eligible frame and the governor, but keeps
        // the recorded frame count.
        TestHost.run("world leave");
        tick(runtime);
        assertEquals(MovementState.STILL, runtime.movement().state());
        assertTrue(Double.isNaN(runtime.latestEligibleActiveMs()));
        assertEquals(GovernorState.HOLDING, runtime.governor().state());
        assertEquals(recorded, runtime.totalFrameSamples());
        // Only joining a world clears the statistics.
        TestHost.run("world join");
        tick(runtime);
        assertEquals(0, runtime.totalFrameSamples());
    }

    /**
     * Runs one client tick on the runtime, the step that samples movement in these tests.
     */
    private static void tick(FrameGuardRuntime runtime) { runtime.onClientTick(Minecraft.getInstance()); }
}
