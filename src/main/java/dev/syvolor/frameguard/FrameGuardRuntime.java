/*
 * Holds the mod's session state and turns timing and movement samples into metrics.
 * FrameTimingBridge feeds onFrame once per frame: it resolves the frame-rate target, updates the
 * budget controller and records a sample into TargetHistory and FrameMetrics. onClientTick runs at
 * the end of each client tick: it resets state on a world change, reads the render distance and
 * samples player movement. Fields read by the HUD and commands are volatile, and config is
 * replaced as a whole object on apply or reload. Workload control is always reported as passive.
 */
package dev.syvolor.frameguard;

import dev.syvolor.frameguard.compat.CompatibilityStatus;
import dev.syvolor.frameguard.config.ConfigStore;
import dev.syvolor.frameguard.config.FrameGuardConfig;
import dev.syvolor.frameguard.controller.FrameBudgetController;
import dev.syvolor.frameguard.controller.GovernorSnapshot;
import dev.syvolor.frameguard.controller.GovernorState;
import dev.syvolor.frameguard.controller.HealthEvaluator;
import dev.syvolor.frameguard.controller.HealthStatus;
import dev.syvolor.frameguard.controller.TargetStatus;
import dev.syvolor.frameguard.debug.IntegratedServerMonitor;
import dev.syvolor.frameguard.metrics.FrameMetrics;
import dev.syvolor.frameguard.metrics.FrameTimelineSnapshot;
import dev.syvolor.frameguard.metrics.MetricsSnapshot;
import dev.syvolor.frameguard.metrics.TargetHistory;
import dev.syvolor.frameguard.movement.MovementInput;
import dev.syvolor.frameguard.movement.MovementSnapshot;
import dev.syvolor.frameguard.movement.MovementState;
import dev.syvolor.frameguard.movement.MovementTracker;
import dev.syvolor.frameguard.scheduler.WorkloadControlStatus;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.phys.Vec3;

public final class FrameGuardRuntime {
    private final ConfigStore configStore;
    /**
     * One counter slot per GovernorState, indexed by the ordinal passed in onFrame.
     */
    private final FrameMetrics metrics = new FrameMetrics(GovernorState.values().length);
    private final FrameBudgetController controller = new FrameBudgetController();
    private final MovementTracker movementTracker = new MovementTracker();
    private final IntegratedServerMonitor serverMonitor = new IntegratedServerMonitor();
    private final TargetHistory targetHistory = new TargetHistory();
    private final CompatibilityStatus compatibility;
    private final TargetResolver targetResolver = new TargetResolver();
    private volatile FrameGuardConfig config;
    private volatile TargetStatus targetStatus = TargetStatus.startupFallback();
    private volatile MovementSnapshot movement = MovementSnapshot.still();
    /**
     * NaN means no frame has been seen since startup or since the last world change.
     */
    private volatile double latestPresentationMs = Double.NaN;
    private volatile double latestActiveMs = Double.NaN;
    /**
     * Updated only for eligible frames (see onFrame); healthStatus reads the active value.
     */
    private volatile double latestEligiblePresentationMs = Double.NaN;
    private volatile double latestEligibleActiveMs = Double.NaN;
    /**
     * 0 marks "no previous sample", so the first tick after a reset adds no time to any movement
     * state.
     */
    private long lastMovementSampleNs;
    private ClientLevel observedLevel;
    private volatile int renderDistanceChunks;
    /**
     * Accumulated time spent in each MovementState, indexed by ordinal; handed out only as a
     * clone.
     */
    private final long[] movementStateTimeNs = new long[MovementState.values().length];

    FrameGuardRuntime(ConfigStore configStore, FrameGuardConfig config, CompatibilityStatus compatibility) {
        this.configStore = configStore;
        this.config = config.validated();
        this.compatibility = compatibility;
    }

    public void registerServerMonitoring() { serverMonitor.register(); }

    public void onFrame(long frameEndNs, double presentationMs, double activeMs) {
        Minecraft client = Minecraft.getInstance();
        FrameGuardConfig currentConfig = config;
        // The resolver caches its answer for 250 ms, so most frames reuse the previous target.
        TargetStatus target = targetResolver.resolve(client, currentConfig, frameEndNs);
        targetStatus = target;
        // Frames with a screen open, the game paused, or the window unfocused or minimized are
        // still recorded but marked ineligible.
        boolean eligible = decisionsAllowed(client)
                && Double.isFinite(presentationMs) && presentationMs > 0.0;
        // The controller may act only when the frame is eligible and a target is available; it
        // still receives the timing otherwise.
        controller.update(frameEndNs, activeMs, target.targetFrameMs(), eligible && target.available(), currentConfig);
        latestActiveMs = activeMs;
        latestPresentationMs = presentationMs;
        if (eligible) {
            latestEligiblePresentationMs = presentationMs;
            latestEligibleActiveMs = activeMs;
        }
        targetHistory.recordIfChanged(frameEndNs, target);
        // The workload flag is always false here, and the server tick is NaN until the integrated
        // server monitor has a sample.
        metrics.record(frameEndNs, presentationMs, activeMs, target.targetFrameMs(),
                controller.workBudget(), controller.state().ordinal(), movement.state().ordinal(),
                false, renderDistanceChunks,
                serverMonitor.hasSamples() ? serverMonitor.latestTickMs() : Double.NaN, eligible);
    }

    public void onClientTick(Minecraft client) {
        // Handled first, so a new world starts from cleared state before this tick's sample is
        // taken.
        handleWorldTransition(client.level);
        renderDistanceChunks = Math.max(0, client.options.renderDistance().get());
        LocalPlayer player = client.player;
        // With no player or no level, movement is cleared and the elapsed-time clock restarts, so
        // time spent outside a world is never counted.
        if (player == null || client.level == null) {
            movementTracker.reset();
            movement = movementTracker.snapshot();
            lastMovementSampleNs = 0L;
            return;
        }
        Vec3 velocity = player.getDeltaMovement();
        Vec3 look = player.getLookAngle();
        Entity vehicle = player.getVehicle();
        FrameGuardConfig current = config;
        long nowNs = System.nanoTime();
        if (lastMovementSampleNs != 0L) {
            // Elapsed time is clamped to 0–250 ms, so a clock going backwards adds nothing and a 2
            // s hitch counts as only 250 ms; it is charged to the state held before this sample.
            long elapsed = Math.min(250_000_000L, Math.max(0L, nowNs - lastMovementSampleNs));
            movementStateTimeNs[movement.state().ordinal()] += elapsed;
        }
        lastMovementSampleNs = nowNs;
        // Prediction strength and lookahead are both passed as 0 when prediction is disabled.
        movement = movementTracker.sample(new MovementInput(
                player.getX(), player.getY(), player.getZ(), velocity.x(), velocity.y(), velocity.z(),
                look.x(), look.y(), look.z(), player.isSprinting(), player.isPassenger(),
                vehicle instanceof AbstractBoat, player.getAbilities().flying,
                player.isFallFlying()),
                current.movementPredictionEnabled ? current.movementPredictionStrength : 0.0,
                current.movementPredictionEnabled ? current.predictionLookaheadSeconds : 0.0);
    }

    /**
     * Returns a copy so that callers cannot alter the live config.
     */
    public FrameGuardConfig config() { return config.copy(); }

    /**
     * Validates and saves first, and swaps in the new config only if the save succeeds; on failure
     * it returns false and the old config stays active. Invalidating the resolver makes the next
     * frame recompute the target.
     */
    public boolean applyConfig(FrameGuardConfig updated) {
        FrameGuardConfig validated = updated.validated();
        if (!configStore.save(validated)) return false;
        config = validated;
        targetResolver.invalidate();
        return true;
    }

    /**
     * Replaces the live config with whatever the store loads and forces a fresh target on the next
     * frame; the caller receives a copy.
     */
    public FrameGuardConfig reloadConfig() {
        FrameGuardConfig loaded = configStore.load();
        config = loaded;
        targetResolver.invalidate();
        return loaded.copy();
    }

    public MetricsSnapshot recentMetrics(long nowNs) { return metrics.recentSnapshot(nowNs); }
    public MetricsSnapshot sessionMetrics(long nowNs) { return metrics.sessionSnapshot(nowNs); }
    /**
     * Combines the most recently resolved target with the current frame reserve.
     */
    public GovernorSnapshot governor() { return controller.current(targetStatus.targetFrameMs(), config.frameReserveMs); }
    public MovementSnapshot movement() { return movement; }
    public IntegratedServerMonitor serverMonitor() { return serverMonitor; }
    public TargetHistory.Snapshot targetHistory() { return targetHistory.snapshot(); }
    public FrameTimelineSnapshot recentTimeline() { return metrics.recentTimeline(); }
    public CompatibilityStatus compatibility() { return compatibility; }
    public WorkloadControlStatus workloadControl() { return WorkloadControlStatus.passive(); }
    /**
     * Computed on demand from the controller snapshot, the current movement and the last eligible
     * active time.
     */
    public HealthStatus healthStatus() {
        return HealthEvaluator.evaluate(governor(), movement,
                workloadControl(), latestEligibleActiveMs);
    }
    public int renderDistanceChunks() { return renderDistanceChunks; }
    public double latestPresentationMs() { return latestPresentationMs; }
    public double latestActiveMs() { return latestActiveMs; }
    public double latestEligiblePresentationMs() { return latestEligiblePresentationMs; }
    public double latestEligibleActiveMs() { return latestEligibleActiveMs; }
    public TargetStatus targetStatus() { return targetStatus; }
    public boolean diagnosticOverlayEnabled() { return config.diagnosticOverlay; }
    public long totalFrameSamples() { return metrics.totalRecorded(); }
    public long[] movementStateTimeNs() { return movementStateTimeNs.clone(); }

    /**
     * Clears the statistics only; unlike a world change, it leaves the controller, the movement
     * tracker and the latest timings untouched.
     */
    public void resetStatistics() {
        metrics.reset();
        targetHistory.clear();
        serverMonitor.reset();
        Arrays.fill(movementStateTimeNs, 0L);
    }

    /**
     * Acts only when the level reference changes. The controller, movement and latest timings
     * reset on every change, including leaving a world. Statistics are cleared only when entering
     * a non-null level, so figures from the last world stay readable after leaving it.
     */
    private void handleWorldTransition(ClientLevel currentLevel) {
        if (currentLevel == observedLevel) return;
        controller.reset();
        movementTracker.reset();
        movement = movementTracker.snapshot();
        lastMovementSampleNs = 0L;
        latestPresentationMs = Double.NaN;
        latestActiveMs = Double.NaN;
        latestEligiblePresentationMs = Double.NaN;
        latestEligibleActiveMs = Double.NaN;
        if (currentLevel != null) {
            metrics.reset();
            targetHistory.clear();
            serverMonitor.reset();
            Arrays.fill(movementStateTimeNs, 0L);
        }
        observedLevel = currentLevel;
    }

    /**
     * All of these must hold for a frame to count: a player and a level exist, no screen is open,
     * the game is not paused, and the window is active and not minimized.
     */
    private static boolean decisionsAllowed(Minecraft client) {
        return client.player != null && client.level != null && client.gui.screen() == null
                && !client.isPaused() && client.isWindowActive() && !client.getWindow().isMinimized();
    }
}
