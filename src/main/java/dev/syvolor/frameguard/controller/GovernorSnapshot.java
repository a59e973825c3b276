package dev.syvolor.frameguard.controller;

/**
 * The governor's state and work level with the budget behind them. Gson writes this into the
 * report and refuses NaN, so an unknown target is written as 0.
 */
public record GovernorSnapshot(
        GovernorState state,
        double workBudget,
        double targetFrameMs,
        double frameReserveMs,
        double frameBudgetMs
) {
}
