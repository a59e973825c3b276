package dev.syvolor.frameguard.config;

/**
 * Settings that Gson reads from and writes to frameguard.json. Fields are public so Gson and the
 * screens can read and edit them; validated() brings any values back within range.
 */
public final class FrameGuardConfig {
    public static final int SCHEMA_VERSION = 1;
    public static final int MINIMUM_TARGET_FPS = 20;
    public static final int MAXIMUM_TARGET_FPS = 1000;

    public enum Mode { AUTOMATIC, MAXIMUM_SMOOTHNESS, BALANCED, FASTER_LOADING, CUSTOM }

    public enum TargetPolicy { AUTO, FIXED }

    public int schemaVersion = SCHEMA_VERSION;
    public Mode mode = Mode.AUTOMATIC;
    public TargetPolicy targetPolicy = TargetPolicy.AUTO;
    public int targetFps = 60;
    public boolean useCustomTarget;
    public int customTargetFps = 60;
    public double frameReserveMs = 1.0;
    public double minimumWorkBudget = 0.25;
    public double maximumWorkBudget = 1.0;
    public double spikeSensitivity = 1.0;
    public double recoverySpeed = 1.0;
    public double movementPredictionStrength = 0.5;
    public double predictionLookaheadSeconds = 0.5;
    public boolean movementPredictionEnabled = true;
    public boolean optimizationEnabled;
    public boolean diagnosticOverlay;
    public boolean verboseDiagnostics;

    public static FrameGuardConfig defaults() { return new FrameGuardConfig(); }

    public FrameGuardConfig copy() {
        FrameGuardConfig copy = new FrameGuardConfig();
        copy.schemaVersion = schemaVersion;
        copy.mode = mode;
        copy.targetPolicy = targetPolicy;
        copy.targetFps = targetFps;
        copy.useCustomTarget = useCustomTarget;
        copy.customTargetFps = customTargetFps;
        copy.frameReserveMs = frameReserveMs;
        copy.minimumWorkBudget = minimumWorkBudget;
        copy.maximumWorkBudget = maximumWorkBudget;
        copy.spikeSensitivity = spikeSensitivity;
        copy.recoverySpeed = recoverySpeed;
        copy.movementPredictionStrength = movementPredictionStrength;
        copy.predictionLookaheadSeconds = predictionLookaheadSeconds;
        copy.movementPredictionEnabled = movementPredictionEnabled;
        copy.optimizationEnabled = optimizationEnabled;
        copy.diagnosticOverlay = diagnosticOverlay;
        copy.verboseDiagnostics = verboseDiagnostics;
        return copy;
    }

    /**
     * Returns a copy within the ranges the screens state. Null enums and NaN take the default, and
     * a preset mode gets its preset's frame controls, so only Custom mode keeps its own.
     */
    public FrameGuardConfig validated() {
        FrameGuardConfig defaults = defaults();
        FrameGuardConfig copy = copy();
        copy.schemaVersion = SCHEMA_VERSION;
        if (copy.mode == null) copy.mode = defaults.mode;
        if (copy.targetPolicy == null) copy.targetPolicy = defaults.targetPolicy;
        copy.targetFps = clampFps(copy.targetFps);
        copy.customTargetFps = clampFps(copy.customTargetFps);
        copy.frameReserveMs = clamp(copy.frameReserveMs, defaults.frameReserveMs, 0.0, 8.0);
        copy.minimumWorkBudget = clamp(copy.minimumWorkBudget, defaults.minimumWorkBudget, 0.05, 1.0);
        copy.maximumWorkBudget = clamp(copy.maximumWorkBudget, defaults.maximumWorkBudget, 0.05, 1.0);
        // The maximum is raised to the minimum rather than the other way round.
        copy.maximumWorkBudget = Math.max(copy.maximumWorkBudget, copy.minimumWorkBudget);
        copy.spikeSensitivity = clamp(copy.spikeSensitivity, defaults.spikeSensitivity, 0.25, 3.0);
        copy.recoverySpeed = clamp(copy.recoverySpeed, defaults.recoverySpeed, 0.1, 3.0);
        copy.movementPredictionStrength = clamp(copy.movementPredictionStrength,
                defaults.movementPredictionStrength, 0.0, 1.0);
        copy.predictionLookaheadSeconds = clamp(copy.predictionLookaheadSeconds,
                defaults.predictionLookaheadSeconds, 0.0, 2.0);
        copy.applyPreset(copy.mode);
        return copy;
    }

    /**
     * Sets the mode. Every mode but Custom also sets its five frame controls; Custom keeps the
     * current values so they can be edited on the Advanced screen.
     */
    public void applyPreset(Mode preset) {
        mode = preset;
        switch (preset) {
            case AUTOMATIC -> setFrameControls(1.0, 0.25, 1.0, 1.0, 1.0);
            case MAXIMUM_SMOOTHNESS -> setFrameControls(2.0, 0.10, 0.80, 1.75, 0.5);
            case BALANCED -> setFrameControls(1.5, 0.35, 0.90, 1.25, 0.8);
            case FASTER_LOADING -> setFrameControls(0.5, 0.50, 1.0, 0.5, 2.0);
            case CUSTOM -> { }
        }
    }

    /**
     * The fixed target in use: the custom value while it is selected, otherwise the preset value.
     */
    public int effectiveFixedTargetFps() { return useCustomTarget ? customTargetFps : targetFps; }

    private void setFrameControls(double reserveMs, double minimum, double maximum,
            double spike, double recovery) {
        frameReserveMs = reserveMs;
        minimumWorkBudget = minimum;
        maximumWorkBudget = maximum;
        spikeSensitivity = spike;
        recoverySpeed = recovery;
    }

    private static int clampFps(int fps) {
        return Math.max(MINIMUM_TARGET_FPS, Math.min(MAXIMUM_TARGET_FPS, fps));
    }

    private static double clamp(double value, double fallback, double minimum, double maximum) {
        return Double.isNaN(value) ? fallback : Math.max(minimum, Math.min(maximum, value));
    }
}
