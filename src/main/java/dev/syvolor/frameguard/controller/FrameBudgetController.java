package dev.syvolor.frameguard.controller;

import dev.syvolor.frameguard.FrameGuardClient;
import dev.syvolor.frameguard.config.FrameGuardConfig;

import java.util.Locale;

/**
 * The passive frame-budget governor. The frame budget is the target frame time less the frame
 * reserve. Active time over the budget lowers the work level; once back under it, the work level
 * returns toward the maximum at the recovery speed.
 */
public final class FrameBudgetController {
    /**
     * At spike response 1, an active time 10% over budget cuts the work level by 5%.
     */
    static final double REDUCTION_GAIN = 0.5;
    static final double MAXIMUM_CUT = 0.5;
    /**
     * At recovery speed 1, the work level rises by 0.25 per second.
     */
    static final double RECOVERY_PER_SECOND = 0.25;
    /**
     * Caps the time one frame can credit to recovery, so a stall does not jump to the maximum.
     */
    static final long MAXIMUM_STEP_NS = 250_000_000L;

    private volatile double workBudget = 1.0;
    private volatile GovernorState state = GovernorState.HOLDING;
    private long lastDecisionNs;

    public void update(long frameEndNs, double activeMs, double targetFrameMs,
            boolean decisionsAllowed, FrameGuardConfig config) {
        double budgetMs = targetFrameMs - config.frameReserveMs;
        GovernorState next;
        if (!decisionsAllowed || !Double.isFinite(activeMs) || !Double.isFinite(budgetMs)) {
            // Holds the work level. The timestamp is cleared so the hold is not credited to
            // recovery afterwards.
            next = GovernorState.HOLDING;
            lastDecisionNs = 0L;
        } else {
            double minimum = config.minimumWorkBudget;
            double maximum = config.maximumWorkBudget;
            double work = Math.max(minimum, Math.min(maximum, workBudget));
            if (activeMs > budgetMs) {
                // A budget of zero or less leaves no frame time at all, so it takes the largest cut.
                double cut = budgetMs > 0.0 ? Math.min(MAXIMUM_CUT,
                        (activeMs - budgetMs) / budgetMs * config.spikeSensitivity * REDUCTION_GAIN) : MAXIMUM_CUT;
                work = Math.max(minimum, work * (1.0 - cut));
                next = work <= minimum ? GovernorState.AT_MINIMUM : GovernorState.REDUCING;
            } else if (work < maximum) {
                long stepNs = lastDecisionNs == 0L ? 0L
                        : Math.min(MAXIMUM_STEP_NS, Math.max(0L, frameEndNs - lastDecisionNs));
                work = Math.min(maximum, work + config.recoverySpeed * RECOVERY_PER_SECOND * stepNs / 1e9);
                next = work >= maximum ? GovernorState.STABLE : GovernorState.RECOVERING;
            } else {
                next = GovernorState.STABLE;
            }
            workBudget = work;
            lastDecisionNs = frameEndNs;
        }
        if (next != state && config.verboseDiagnostics) {
            FrameGuardClient.LOGGER.info("Governor {} -> {} (work level {}, active {} ms, budget {} ms)",
                    state, next, String.format(Locale.ROOT, "%.2f", workBudget),
                    String.format(Locale.ROOT, "%.2f", activeMs), String.format(Locale.ROOT, "%.2f", budgetMs));
        }
        state = next;
    }

    public double workBudget() { return workBudget; }

    public GovernorState state() { return state; }

    public GovernorSnapshot current(double targetFrameMs, double frameReserveMs) {
        return new GovernorSnapshot(state, workBudget, finiteOrZero(targetFrameMs), frameReserveMs,
                finiteOrZero(targetFrameMs - frameReserveMs));
    }

    public void reset() {
        workBudget = 1.0;
        state = GovernorState.HOLDING;
        lastDecisionNs = 0L;
    }

    private static double finiteOrZero(double value) { return Double.isFinite(value) ? value : 0.0; }
}
