/*
 * Carries one sample of position, per-tick velocity, camera position and movement-mode flags into
 * MovementTracker.sample.
 */
package dev.syvolor.frameguard.movement;

public record MovementInput(
        double x,
        double y,
        double z,
        double velocityX,
        double velocityY,
        double velocityZ,
        double cameraX,
        double cameraY,
        double cameraZ,
        boolean sprinting,
        boolean riding,
        boolean boating,
        boolean flying,
        boolean elytra
) {
}
