/*
 * Pairs each health status with the label that the commands and the overlay print after
 * "FrameGuard: ", such as "Smooth".
 */
package dev.syvolor.frameguard.controller;

/**
 * One status for the screens and the HUD.
 */
public enum HealthStatus {
    PAUSED("Paused"),
    SETTLING("Settling after teleport"),
    OVERLOADED("Overloaded"),
    ADJUSTING("Adjusting"),
    RECOVERING("Recovering"),
    SMOOTH("Smooth"),
    MONITORING("Monitoring");

    private final String label;

    HealthStatus(String label) { this.label = label; }

    public String label() { return label; }
}
