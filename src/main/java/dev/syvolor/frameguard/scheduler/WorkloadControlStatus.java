/*
 * Flags and counters describing workload control; passive() returns the unavailable, inactive,
 * all-zero state.
 */
package dev.syvolor.frameguard.scheduler;

public record WorkloadControlStatus(
        boolean available,
        boolean active,
        long admitted,
        long deferred,
        long failedOpen
) {
    public static WorkloadControlStatus passive() {
        return new WorkloadControlStatus(false, false, 0L, 0L, 0L);
    }
}
