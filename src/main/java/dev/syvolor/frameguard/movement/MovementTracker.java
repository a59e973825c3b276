/*
 * Turns successive MovementInput samples into MovementSnapshot values that hold a movement
 * category, sanitized velocity and a point predicted ahead along that velocity. Each sample call
 * measures the new position against the one stored by the previous call, so calls must come in
 * order, and reset makes the next call act as a first sample. The latest snapshot is kept and
 * returned by snapshot() until the next sample or reset.
 */
package dev.syvolor.frameguard.movement;

public final class MovementTracker {
    /**
     * Distance in blocks between consecutive samples above which a sample counts as a teleport.
     */
    static final double TELEPORT_DISTANCE = 32.0;
    /**
     * Upper bound on the distance in blocks from the current position to the predicted point.
     */
    static final double MAX_PREDICTION_BLOCKS = 64.0;

    /**
     * False before the first sample and after reset; while it is false, the previous coordinates
     * are ignored.
     */
    private boolean initialized;
    private double previousX;
    private double previousY;
    private double previousZ;
    private MovementSnapshot snapshot = MovementSnapshot.still();

    public MovementSnapshot sample(MovementInput input, double strength, double lookaheadSeconds) {
        // On a first sample every delta is zero, so that sample is never flagged as a teleport.
        double deltaX = initialized ? input.x() - previousX : 0.0;
        double deltaY = initialized ? input.y() - previousY : 0.0;
        double deltaZ = initialized ? input.z() - previousZ : 0.0;
        double tickDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        // A jump this large between samples is treated as a teleport, not movement
        boolean teleport = initialized && tickDistance > TELEPORT_DISTANCE;
        // The new position becomes the baseline even after a teleport, so the following sample
        // measures from the new location and is not flagged again.
        previousX = input.x();
        previousY = input.y();
        previousZ = input.z();
        initialized = true;

        // A teleport zeroes velocity, so the prediction stays on the current position; non-finite
        // components also become zero.
        double velocityX = teleport ? 0.0 : finiteOrZero(input.velocityX());
        double velocityY = teleport ? 0.0 : finiteOrZero(input.velocityY());
        double velocityZ = teleport ? 0.0 : finiteOrZero(input.velocityZ());
        double horizontal = Math.hypot(velocityX, velocityZ);
        MovementState state = classify(input, horizontal, teleport);
        // Lookahead is held to 0 to 2 seconds and strength to 0 to 1, so predictionScale ranges
        // from 0 to 40 ticks; strength 1, lookahead 0.5 and velocity X 0.28 give a scale of 10 and
        // a point 2.8 blocks ahead.
        double seconds = clamp(finiteOrZero(lookaheadSeconds), 0.0, 2.0);
        // Velocity is per tick; 20 ticks per second
        double predictionScale = clamp(finiteOrZero(strength), 0.0, 1.0) * seconds * 20.0;
        double predictionX = velocityX * predictionScale;
        double predictionY = velocityY * predictionScale;
        double predictionZ = velocityZ * predictionScale;
        double predictionLength = Math.sqrt(
                predictionX * predictionX
                        + predictionY * predictionY
                        + predictionZ * predictionZ
        );
        // Shrinks the offset but keeps its direction: velocity X 5 at scale 40 gives 200 blocks,
        // and multiplying by 0.32 brings it to 64.
        if (predictionLength > MAX_PREDICTION_BLOCKS) {
            double scale = MAX_PREDICTION_BLOCKS / predictionLength;
            predictionX *= scale;
            predictionY *= scale;
            predictionZ *= scale;
        }

        snapshot = new MovementSnapshot(
                state,
                input.x(),
                input.y(),
                input.z(),
                velocityX,
                velocityY,
                velocityZ,
                horizontal,
                finiteOrZero(input.cameraX()),
                finiteOrZero(input.cameraY()),
                finiteOrZero(input.cameraZ()),
                input.x() + predictionX,
                input.y() + predictionY,
                input.z() + predictionZ,
                teleport
        );
        return snapshot;
    }

    public MovementSnapshot snapshot() {
        return snapshot;
    }

    /**
     * Previous coordinates are left in place; clearing initialized is enough, because sample
     * ignores them until it sets the flag again.
     */
    public void reset() {
        initialized = false;
        snapshot = MovementSnapshot.still();
    }

    /**
     * Checks run in priority order, so a sprinting player on an elytra is ELYTRA; only when no
     * flag is set does horizontal speed above 0.01 per tick choose WALKING over STILL.
     */
    private static MovementState classify(MovementInput input, double horizontal, boolean teleport) {
        if (teleport) {
            return MovementState.ABNORMAL;
        }
        if (input.elytra()) {
            return MovementState.ELYTRA;
        }
        if (input.boating()) {
            return MovementState.BOATING;
        }
        if (input.flying()) {
            return MovementState.FLYING;
        }
        if (input.riding()) {
            return MovementState.RIDING;
        }
        if (input.sprinting()) {
            return MovementState.SPRINTING;
        }
        if (horizontal > 0.01) {
            return MovementState.WALKING;
        }
        return MovementState.STILL;
    }

    /**
     * Replaces NaN and infinities with zero, so they cannot spread into velocity, camera or scale
     * values.
     */
    private static double finiteOrZero(double value) {
        return Double.isFinite(value) ? value : 0.0;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
