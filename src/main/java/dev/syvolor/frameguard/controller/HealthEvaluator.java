package dev.syvolor.frameguard.controller;

import dev.syvolor.frameguard.movement.MovementSnapshot;
import dev.syvolor.frameguard.scheduler.WorkloadControlStatus;

public final class HealthEvaluator {
    private HealthEvaluator() {}

    /**
     * The first match wins: no gameplay frame yet or a holding governor reads Paused, then a
     * teleport, then the governor's state. A steady governor reads Smooth only while workload
     * control is active, and Monitoring in passive mode.
     */
    public static HealthStatus evaluate(GovernorSnapshot governor, MovementSnapshot movement,
            WorkloadControlStatus workload, double latestEligibleActiveMs) {
        if (!Double.isFinite(latestEligibleActiveMs) || governor.state() == GovernorState.HOLDING) {
            return HealthStatus.PAUSED;
        }
        if (movement.teleported()) return HealthStatus.SETTLING;
        return switch (governor.state()) {
            case AT_MINIMUM -> HealthStatus.OVERLOADED;
            case REDUCING -> HealthStatus.ADJUSTING;
            case RECOVERING -> HealthStatus.RECOVERING;
            default -> workload.available() && workload.active() ? HealthStatus.SMOOTH : HealthStatus.MONITORING;
        };
    }
}
