package dev.syvolor.frameguard.movement;

/**
 * One movement sample. Velocities are per tick; the predicted position is where the player is
 * expected after the lookahead.
 */
public record MovementSnapshot(
        MovementState state,
        double x,
        double y,
        double z,
        double velocityX,
        double velocityY,
        double velocityZ,
        double horizontalVelocity,
        double cameraX,
        double cameraY,
        double cameraZ,
        double predictedX,
        double predictedY,
        double predictedZ,
        boolean teleported
) {
    /**
     * Standing at the origin, at rest.
     */
    public static MovementSnapshot still() {
        return new MovementSnapshot(MovementState.STILL, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                0.0, 0.0, 0.0, 0.0, 0.0, 0.0, false);
    }
}
