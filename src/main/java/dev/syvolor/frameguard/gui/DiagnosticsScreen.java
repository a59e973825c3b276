/*
 * Shows a two-column live readout of performance, movement, controller, chunk-work and
 * integrated-server figures taken from the client runtime. tick rebuilds both line arrays at most
 * once every 250 ms, and rendering only draws the arrays last built, so drawing never queries the
 * runtime. A runtime exception during a rebuild swaps in fixed messages and stops further rebuilds
 * for this screen instance. The buttons reset statistics and force an immediate rebuild, export a
 * report, or return to the parent screen, and the static helpers turn non-finite or unavailable
 * values into "N/A".
 */
package dev.syvolor.frameguard.gui;

import dev.syvolor.frameguard.FrameGuardClient;
import dev.syvolor.frameguard.FrameGuardRuntime;
import dev.syvolor.frameguard.controller.GovernorSnapshot;
import dev.syvolor.frameguard.controller.TargetSource;
import dev.syvolor.frameguard.controller.TargetStatus;
import dev.syvolor.frameguard.debug.StatsExporter;
import dev.syvolor.frameguard.metrics.MetricsSnapshot;
import dev.syvolor.frameguard.movement.MovementSnapshot;
import dev.syvolor.frameguard.scheduler.WorkloadControlStatus;

import java.io.IOException;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class DiagnosticsScreen extends Screen {
    private static final long REFRESH_NS = 250_000_000L;
    private final Screen parent;
    /**
     * Placeholders drawn until the first rebuild replaces them.
     */
    private DisplayLine[] leftLines = {heading("Performance"), line("Waiting for gameplay data")};
    private DisplayLine[] rightLines = {heading("FrameGuard"), line("Status: Paused")};
    private String footer = "";
    /**
     * Zero means rebuild on the next tick.
     */
    private long lastRefreshNs;
    /**
     * Stays true for the rest of this instance; a newly opened screen starts rebuilding again.
     */
    private boolean refreshFailed;

    public DiagnosticsScreen(Screen parent) {
        super(Component.literal("FrameGuard Diagnostics"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Three buttons with two 4-pixel gaps; for example width 300 gives min(130, 89) = 89,
        // total 275 and left 150 - 137 = 13.
        int buttonWidth = Math.min(130, (this.width - 32) / 3);
        int total = buttonWidth * 3 + 8;
        int left = this.width / 2 - total / 2;
        int y = this.height - 28;
        addRenderableWidget(Button.builder(Component.literal("Reset Stats"), button -> {
            FrameGuardClient.runtime().resetStatistics();
            footer = "Stats reset";
            // Clearing the timestamp makes the next tick rebuild at once, so the reset shows right
            // away.
            lastRefreshNs = 0L;
        }).bounds(left, y, buttonWidth, 20)
                .tooltip(Tooltip.create(Component.literal("Clear this session's FrameGuard measurements.")))
                .build());
        addRenderableWidget(Button.builder(Component.literal("Export"), button -> export())
                .bounds(left + buttonWidth + 4, y, buttonWidth, 20)
                .tooltip(Tooltip.create(Component.literal("Save a detailed report under logs/frameguard.")))
                .build());
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> closeToParent())
                .bounds(left + (buttonWidth + 4) * 2, y, buttonWidth, 20)
                .build());
    }

    @Override
    public void tick() {
        long nowNs = System.nanoTime();
        // Example: after a rebuild at 1,000,000,000 ns, a tick at 1,200,000,000 ns is only 200 ms
        // later and skips; System.nanoTime differences are meant for measuring elapsed time like
        // this.
        if (!refreshFailed && (lastRefreshNs == 0L || nowNs - lastRefreshNs >= REFRESH_NS)) {
            try {
                refresh(nowNs);
            } catch (RuntimeException failure) {
                // After a failure, stop refreshing and show a stable message instead.
                refreshFailed = true;
                leftLines = new DisplayLine[] {heading("Performance"), line("Measurements unavailable")};
                rightLines = new DisplayLine[] {heading("FrameGuard"), line("Diagnostics unavailable")};
                footer = "Diagnostics stopped; see latest.log";
                FrameGuardClient.LOGGER.error(
                        "FrameGuard diagnostics failed open and stopped refreshing", failure);
            }
            // Stamped after a failure too, although refreshFailed already blocks later rebuilds.
            lastRefreshNs = nowNs;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        // Recomputed each frame so the columns follow the current window size.
        int contentWidth = Math.min(620, this.width - 36);
        int columnGap = 24;
        int columnWidth = (contentWidth - columnGap) / 2;
        int left = this.width / 2 - contentWidth / 2;
        renderLines(graphics, left, 28, leftLines);
        renderLines(graphics, left + columnWidth + columnGap, 28, rightLines);
        if (!footer.isEmpty()) {
            graphics.centeredText(this.font, Component.literal(footer), this.width / 2,
                    this.height - 42, 0xFFFFC14D);
        }
    }

    @Override
    public void onClose() {
        closeToParent();
    }

    private void renderLines(GuiGraphicsExtractor graphics, int x, int y, DisplayLine[] lines) {
        for (int index = 0; index < lines.length; index++) {
            DisplayLine displayLine = lines[index];
            // Each row is 9 pixels tall; headings are drawn white and other lines grey.
            graphics.text(this.font, displayLine.text(), x, y + index * 9,
                    displayLine.heading() ? 0xFFFFFFFF : 0xFFBFBFBF, false);
        }
    }

    private void refresh(long nowNs) {
        FrameGuardRuntime runtime = FrameGuardClient.runtime();
        MetricsSnapshot metrics = runtime.recentMetrics(nowNs);
        GovernorSnapshot governor = runtime.governor();
        TargetStatus target = runtime.targetStatus();
        MovementSnapshot movement = runtime.movement();
        WorkloadControlStatus workload = runtime.workloadControl();
        boolean integratedServer = Minecraft.getInstance().hasSingleplayerServer();
        double currentFrame = runtime.latestEligiblePresentationMs();
        // Example: 16.0 ms gives 62.5 FPS; a zero or non-finite frame time yields NaN, which
        // number shows as N/A.
        double currentFps = Double.isFinite(currentFrame) && currentFrame > 0.0
                ? 1000.0 / currentFrame : Double.NaN;
        // Only the horizontal X/Z gap between the current and predicted positions is measured.
        double predictionDistance = Math.hypot(movement.predictedX() - movement.x(),
                movement.predictedZ() - movement.z());

        // Built as a whole new array and assigned at once, so rendering sees either the old set or
        // the new one.
        leftLines = new DisplayLine[] {
                heading("Performance"),
                line("FPS: " + number(currentFps, "%.1f")),
                line("Frame time: " + milliseconds(currentFrame)),
                line("Active time: " + milliseconds(runtime.latestEligibleActiveMs())),
                line("1% low: " + fps(metrics.onePercentLowFps())),
                line("p95: " + milliseconds(metrics.p95FrameMs())),
                line("p99: " + milliseconds(metrics.p99FrameMs())),
                line("Samples: " + metrics.sampleCount()),
                heading("Movement"),
                line("Movement: " + FrameGuardConfigScreen.friendlyName(movement.state().name())),
                line("Speed: " + number(movement.horizontalVelocity() * 20.0, "%.1f") + " blocks/s"),
                line("Prediction: " + (Double.isFinite(predictionDistance)
                        ? number(predictionDistance, "%.1f") + " blocks" : "N/A"))
        };
        rightLines = new DisplayLine[] {
                heading("FrameGuard"),
                line("Status: " + runtime.healthStatus().label()),
                line("State: " + FrameGuardConfigScreen.friendlyName(governor.state().name())),
                line("Work level: " + (workload.available() ? percent(governor.workBudget()) : "N/A")),
                line("Target: " + target(target)),
                line("Source: " + targetSource(target.source())),
                line("Game limit: " + gameLimit(target)),
                line("Display: " + refreshRate(target)),
                line("Render distance: " + (runtime.renderDistanceChunks() > 0
                        ? runtime.renderDistanceChunks() + " chunks" : "N/A")),
                line("Optimization: " + optimization(workload)),
                heading("Chunk Work"),
                line("Allowed: " + count(workload.available(), workload.admitted())),
                line("Delayed: " + count(workload.available(), workload.deferred())),
                line("Nearby waiting: N/A"),
                heading("Server"),
                line("Integrated server: " + (integratedServer ? "Yes" : "No")),
                line("Tick time: " + (integratedServer && runtime.serverMonitor().hasSamples()
                        ? milliseconds(runtime.serverMonitor().latestTickMs()) : "N/A")),
                line("Server load: " + (integratedServer && runtime.serverMonitor().hasSamples()
                        ? number(runtime.serverMonitor().pressureRatio() * 100.0, "%.0f") + "%" : "N/A"))
        };
    }

    private void export() {
        try {
            // Only the file name goes into the footer, not the full path.
            footer = "Exported " + StatsExporter.export(FrameGuardClient.runtime()).getFileName();
        } catch (IOException | RuntimeException failure) {
            FrameGuardClient.LOGGER.error("Could not export FrameGuard diagnostics", failure);
            footer = "Export failed; see latest.log";
        }
    }

    private void closeToParent() {
        minecraft.gui.setScreen(parent);
    }

    private static String optimization(WorkloadControlStatus workload) {
        if (!workload.available()) {
            return "Unavailable";
        }
        return workload.active() ? "Active" : "Off";
    }

    private static String targetSource(TargetSource source) {
        // As a switch expression over an enum it must cover every constant, so adding a
        // TargetSource value fails compilation until it is handled here.
        return switch (source) {
            case FIXED -> "Fixed";
            case GAME_LIMIT -> "Game limit";
            case DISPLAY_REFRESH -> "Display refresh";
            case STARTUP_FALLBACK -> "Starting";
            case UNAVAILABLE -> "N/A";
        };
    }

    private static String target(TargetStatus status) {
        if (!status.available()) {
            return "N/A";
        }
        // For example 60 FPS with 16.666 ms prints as "60 FPS (16.67 ms)".
        return String.format(Locale.ROOT, "%d FPS (%.2f ms)",
                status.targetFps(), status.targetFrameMs());
    }

    private static String gameLimit(TargetStatus status) {
        if (status.minecraftLimitUnlimited()) {
            return "Unlimited";
        }
        int limit = status.minecraftLimitFps();
        // Values below 1, or at the unlimited mark and above, are shown as N/A.
        return limit > 0 && limit < TargetStatus.UNLIMITED_FPS ? limit + " FPS" : "N/A";
    }

    private static String refreshRate(TargetStatus status) {
        return status.detectedRefreshRateHz() > 0 ? status.detectedRefreshRateHz() + " Hz" : "N/A";
    }

    private static String count(boolean available, long value) {
        return available ? Long.toString(value) : "N/A";
    }

    private static String milliseconds(double value) {
        // The unit is appended only for finite values, so N/A appears without " ms".
        return number(value, "%.2f") + (Double.isFinite(value) ? " ms" : "");
    }

    private static String fps(double value) {
        return number(value, "%.1f") + (Double.isFinite(value) ? " FPS" : "");
    }

    private static String number(double value, String pattern) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the system locale is.
        return Double.isFinite(value)
                ? String.format(Locale.ROOT, pattern, value) : "N/A";
    }

    private static String percent(double value) {
        // A fraction is shown as a whole percent, so 0.75 becomes "75%".
        return Double.isFinite(value) ? String.format(Locale.ROOT, "%.0f%%", value * 100.0) : "N/A";
    }

    private static DisplayLine heading(String text) {
        return new DisplayLine(text, true);
    }

    private static DisplayLine line(String text) {
        return new DisplayLine(text, false);
    }

    private record DisplayLine(String text, boolean heading) {
    }
}
