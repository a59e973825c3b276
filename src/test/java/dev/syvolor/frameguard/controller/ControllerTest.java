/*
 * Checks TargetFrameRate.resolve, the FrameBudgetController state machine and HealthEvaluator's
 * labels. The controller takes a time in nanoseconds, the active frame time, the target frame time
 * and whether decisions are allowed, and moves the work budget between the config's minimum and
 * maximum. Overload cuts the budget, time spent under budget earns recovery at a fixed rate with
 * long gaps capped, and disallowed decisions or an unknown target hold the budget without
 * crediting recovery. Each update helper asserts both the resulting state and the budget after the
 * call, so the numbers trace one controller through a sequence.
 */
package dev.syvolor.frameguard.controller;

import static dev.syvolor.frameguard.controller.GovernorState.*;
import static dev.syvolor.frameguard.controller.TargetSource.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.syvolor.frameguard.config.FrameGuardConfig;
import dev.syvolor.frameguard.movement.MovementSnapshot;
import dev.syvolor.frameguard.movement.MovementState;
import dev.syvolor.frameguard.scheduler.WorkloadControlStatus;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ControllerTest {
    /**
     * Nanoseconds per millisecond; the controller takes times in nanoseconds.
     */
    private static final long MS = 1_000_000L;
    // Target 16 ms less the default 1 ms reserve: a 15 ms budget.
    private static final double TARGET = 16.0;
    private final FrameGuardConfig config = FrameGuardConfig.defaults();
    private final FrameBudgetController controller = new FrameBudgetController();

    private static TargetStatus target(int fps, TargetSource source, boolean auto, int limit, int refresh,
            boolean vsync, boolean fallback) {
        // The 144 is the fixed target, used only when auto is false.
        TargetStatus status = TargetFrameRate.resolve(auto, 144, limit, refresh, vsync, fallback);
        assertEquals(source, status.source());
        assertEquals(fps, status.targetFps());
        // A zero FPS target has no frame time and must report NaN rather than infinity.
        assertEquals(fps == 0 ? Double.NaN : 1000.0 / fps, status.targetFrameMs(), 1e-9);
        return status;
    }

    @Test
    void resolveChoosesTheTargetSource() {
        // A fixed target ignores the limit, refresh and vsync.
        target(144, FIXED, false, 60, 60, true, false);
        target(120, GAME_LIMIT, true, 120, 60, false, false);
        target(120, GAME_LIMIT, true, 120, 144, true, false);
        // With vsync on, a 60 Hz display below the 120 limit wins.
        target(60, DISPLAY_REFRESH, true, 120, 60, true, false);
        // 260 counts as unlimited, so the 144 Hz refresh is used.
        target(144, DISPLAY_REFRESH, true, 260, 144, false, false);
        // An unlimited game with no known refresh and no fallback leaves nothing to target.
        assertFalse(target(0, UNAVAILABLE, true, 260, 0, false, false).available());
        // The fallback flag gives 60 FPS in the same case.
        target(60, STARTUP_FALLBACK, true, 260, 0, false, true);
    }

    private void update(long timeMs, double activeMs, GovernorState state, double work) {
        update(timeMs, activeMs, TARGET, true, state, work);
    }

    private void update(long timeMs, double activeMs, double target, boolean allowed, GovernorState state,
            double work) {
        controller.update(timeMs * MS, activeMs, target, allowed, config);
        assertEquals(state, controller.state());
        assertEquals(work, controller.workBudget(), 1e-9);
    }

    @Test
    void overloadReducesToTheMinimumAndRecoveryReturnsToTheMaximum() {
        // 16.5 ms against the 15 ms budget trims the budget from 1.0 to 0.95, and the 100 ms frame
        // halves it to 0.475.
        update(1_000, 16.5, REDUCING, 0.95);
        update(1_016, 100, REDUCING, 0.475);
        // Halving again would go below 0.25, so the budget stops at the minimum.
        update(1_032, 100, AT_MINIMUM, 0.25);
        update(1_048, 100, AT_MINIMUM, 0.25);
        // 100 ms of frames under budget earns 0.025, taking 0.25 to 0.275.
        update(1_148, 5, RECOVERING, 0.275);
        // A one-second stall credits at most 250 ms.
        update(2_148, 5, RECOVERING, 0.3375);
        for (long time = 2_248; time < 4_848; time += 100) {
            // Recovery earns 1/4000 per ms, which is 0.025 per 100 ms of good frames.
            update(time, 5, RECOVERING, 0.3375 + (time - 2_148) / 4_000.0);
        }
        // 2700 ms after the last stall the sum would pass 1.0, so it is capped at the maximum and
        // the state turns STABLE.
        update(4_848, 5, STABLE, 1.0);
        config.applyPreset(FrameGuardConfig.Mode.MAXIMUM_SMOOTHNESS);
        // The new preset's maximum of 0.80 applies on the next update.
        update(4_864, 5, STABLE, 0.8);
    }

    @Test
    void holdsWhileDecisionsAreNotAllowedOrTheTargetIsUnavailable() {
        update(1_000, 100, REDUCING, 0.5);
        // With decisions not allowed the budget is frozen at 0.5.
        update(1_016, 100, TARGET, false, HOLDING, 0.5);
        // The hold is not credited to recovery.
        update(5_000, 5, RECOVERING, 0.5);
        // Only the 100 ms since the recovery began is credited: 0.5 plus 0.025.
        update(5_100, 5, RECOVERING, 0.525);
        // A NaN target holds the budget instead of cutting or recovering it.
        update(6_000, 100, Double.NaN, true, HOLDING, 0.525);
        // A 1 ms target less the 1 ms reserve leaves no budget: gameplay is cut, not held.
        update(6_016, 0.5, 1.0, true, REDUCING, 0.2625);
        GovernorSnapshot snapshot = controller.current(Double.NaN, 1.0);
        // With a NaN target neither the target nor the budget is reported as NaN, since their sum
        // is exactly zero.
        assertEquals(0.0, snapshot.targetFrameMs() + snapshot.frameBudgetMs());
    }

    @Test
    void verboseDiagnosticsLogEachStateChangeOnce() {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            // Verbose logging is still off, so this first update logs nothing.
            update(1_000, 5, STABLE, 1.0);
            config.verboseDiagnostics = true;
            update(2_000, 100, REDUCING, 0.5);
            update(2_016, 100, AT_MINIMUM, 0.25);
            // Staying at the minimum is no state change, so only the moves to REDUCING and
            // AT_MINIMUM are logged.
            update(2_032, 100, AT_MINIMUM, 0.25);
        } finally {
            System.setErr(original);
        }
        String log = captured.toString();
        assertEquals(2, log.split("Governor ", -1).length - 1, log);
    }

    /**
     * Builds a still, zero-motion snapshot that differs only in the teleport flag, so the label
     * depends on state, work status and active time.
     */
    private static String health(GovernorState state, boolean teleported, WorkloadControlStatus work, double active) {
        MovementSnapshot movement = new MovementSnapshot(MovementState.STILL, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, teleported);
        return HealthEvaluator.evaluate(new GovernorSnapshot(state, 1, 16, 1, 15), movement, work, active).label();
    }

    @Test
    void healthFollowsPauseTeleportThenGovernorState() {
        WorkloadControlStatus off = WorkloadControlStatus.passive();
        WorkloadControlStatus on = new WorkloadControlStatus(true, true, 0, 0, 0);
        // A NaN active time reads as paused whatever the governor state.
        assertEquals("Paused", health(STABLE, false, on, Double.NaN));
        // HOLDING also reads as paused, ahead of the teleport.
        assertEquals("Paused", health(HOLDING, true, on, 5));
        // A teleport outranks the governor state when not paused.
        assertEquals("Settling after teleport", health(AT_MINIMUM, true, on, 5));
        assertEquals("Overloaded", health(AT_MINIMUM, false, on, 5));
        assertEquals("Adjusting", health(REDUCING, false, on, 5));
        assertEquals("Recovering", health(RECOVERING, false, on, 5));
        assertEquals("Smooth", health(STABLE, false, on, 5));
        // When workload control is off, a stable governor only reports monitoring.
        assertEquals("Monitoring", health(STABLE, false, off, 5));
        assertEquals("Monitoring", health(STABLE, false, new WorkloadControlStatus(true, false, 0, 0, 0), 5));
    }
}
