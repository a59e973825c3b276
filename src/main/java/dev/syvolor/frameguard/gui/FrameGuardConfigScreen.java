/*
 * Edits a private draft of the FrameGuard configuration and applies it to the runtime only when
 * Done succeeds. The constructor copies the runtime config and turns a fixed non-preset target
 * into a custom one. init lays out the widgets top to bottom, and each one writes straight into
 * the draft. tick rebuilds a four-line status card at most every 250 ms, and rendering draws it.
 * The Advanced screen is handed the same draft object, and acceptAdvanced copies another draft's
 * fields into it. Saving checks the custom FPS text, then asks the runtime to apply the validated
 * draft, showing an error if that fails.
 */
package dev.syvolor.frameguard.gui;

import dev.syvolor.frameguard.FrameGuardClient;
import dev.syvolor.frameguard.config.FrameGuardConfig;
import dev.syvolor.frameguard.controller.TargetStatus;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class FrameGuardConfigScreen extends Screen {
    /**
     * 250,000,000 ns is 250 ms, so the status card changes at most four times per second.
     */
    private static final long STATUS_REFRESH_NS = 250_000_000L;

    private final Screen parent;
    /**
     * This object stays the same for the screen's life. Reset and acceptAdvanced overwrite its
     * fields in place, and the Advanced screen receives this same reference.
     */
    private final FrameGuardConfig pending;
    private CycleButton<TargetChoice> targetButton;
    private EditBox customFpsField;
    /**
     * Shown until the first tick fills in real values.
     */
    private String[] statusLines = {"Status: Paused"};
    private String saveError = "";
    /**
     * Zero means the status has not been refreshed yet, and tick treats it as "refresh now".
     */
    private long lastStatusRefreshNs;

    public FrameGuardConfigScreen(Screen parent) {
        this(parent, FrameGuardClient.runtime().config());
    }

    FrameGuardConfigScreen(Screen parent, FrameGuardConfig pending) {
        super(Component.literal("FrameGuard"));
        this.parent = parent;
        // Widgets edit only the result of copy(), so nothing reaches the runtime until Done
        // applies it.
        this.pending = pending.copy();
        // Must run before init, so that TargetChoice.from already sees a custom target when it
        // builds the target button.
        normalizeLegacyTarget();
    }

    @Override
    protected void init() {
        // Example: width 300 gives min(360, 260) = 260 and left = 150 - 130 = 20, which centres
        // the column.
        int widgetWidth = Math.min(360, width - 40);
        int left = width / 2 - widgetWidth / 2;
        int y = 24;

        addRenderableWidget(CycleButton.builder(FrameGuardConfigScreen::modeLabel, pending.mode)
            .withValues(FrameGuardConfig.Mode.values())
            .withTooltip(mode -> Tooltip.create(Component.literal(
                "Changes the work level FrameGuard calculates. It only affects gameplay when optimization is available."
            )))
            .create(left, y, widgetWidth, 20, Component.literal("Mode"), (button, value) -> {
                // Selecting a mode applies its preset to the draft. The custom field's enabled
                // state is then synced again.
                pending.applyPreset(value);
                updateConditionalWidgets();
            }));
        y += 24;

        // Kept in a field so that updateConditionalWidgets can read the current choice.
        targetButton = addRenderableWidget(CycleButton.builder(TargetChoice::label, TargetChoice.from(pending))
            .withValues(TargetChoice.values())
            .withTooltip(value -> Tooltip.create(Component.literal(
                "Auto follows Minecraft's current limit. A fixed value changes only FrameGuard's target."
            )))
            .create(left, y, widgetWidth, 20, Component.literal("Target FPS"), (button, value) -> {
                // A fixed preset writes targetFps. CUSTOM only sets the flag, and the number
                // itself is read from the text field at save time.
                value.apply(pending);
                updateConditionalWidgets();
            }));
        y += 24;

        // Example: widgetWidth 360 gives 150, so the field sits right-aligned at left + 210, and
        // its label is drawn at the row's left edge.
        int fieldWidth = Math.min(150, widgetWidth / 2);
        customFpsField = new EditBox(font, left + widgetWidth - fieldWidth, y, fieldWidth, 20, Component.literal("Custom FPS"));
        // The stored custom value is shown even when another choice is active. The text is only
        // parsed on save.
        customFpsField.setValue(Integer.toString(pending.customTargetFps));
        // Four characters are enough for the 1000 upper bound. Larger values such as 9999 are
        // still rejected by saveAndClose.
        customFpsField.setMaxLength(4);
        customFpsField.setTooltip(Tooltip.create(Component.literal(
            "Use a FrameGuard target from 20 to 1000 FPS. This does not change Minecraft's limiter."
        )));
        addRenderableWidget(customFpsField);
        y += 24;

        // Checked on each init, so a rebuild picks up any change in availability.
        boolean integrationAvailable = FrameGuardClient.runtime().workloadControl().available();
        if (integrationAvailable) {
            addRenderableWidget(CycleButton.onOffBuilder(pending.optimizationEnabled)
                .withTooltip(value -> Tooltip.create(Component.literal(
                    "Turn FrameGuard's measured workload pacing on or off."
                )))
                .create(left, y, widgetWidth, 20, Component.literal("Optimization"),
                    (button, value) -> pending.optimizationEnabled = value));
        } else {
            // This disabled placeholder keeps the row in place, so later widgets keep their y
            // positions. The draft's optimizationEnabled is left as it was.
            Button optimization = addRenderableWidget(Button.builder(Component.literal("Optimization: Unavailable"), button -> { })
                .bounds(left, y, widgetWidth, 20)
                .tooltip(Tooltip.create(Component.literal("This build has no active workload integration.")))
                .build());
            optimization.active = false;
        }
        y += 24;

        addRenderableWidget(CycleButton.onOffBuilder(pending.diagnosticOverlay)
            .withTooltip(value -> Tooltip.create(Component.literal(
                "Show a small performance overlay. Leave it off while benchmarking."
            )))
            .create(left, y, widgetWidth, 20, Component.literal("Diagnostic Overlay"),
                (button, value) -> pending.diagnosticOverlay = value));
        y += 24;

        // Example: widgetWidth 360 gives half 178. The second button starts at left + 182 and
        // takes the remaining 178 px.
        int half = (widgetWidth - 4) / 2;
        // Passes the draft itself, not a copy, to the advanced screen.
        addRenderableWidget(Button.builder(Component.literal("Advanced…"), button -> minecraft.gui.setScreen(new AdvancedConfigScreen(this, pending)))
            .bounds(left, y, half, 20)
            .tooltip(Tooltip.create(Component.literal("Open detailed FrameGuard settings.")))
            .build());
        addRenderableWidget(Button.builder(Component.literal("Diagnostics…"), button -> minecraft.gui.setScreen(new DiagnosticsScreen(this)))
            .bounds(left + half + 4, y, widgetWidth - half - 4, 20)
            .tooltip(Tooltip.create(Component.literal("View measured performance and FrameGuard activity.")))
            .build());

        int bottom = height - 28;
        // Example: widgetWidth 360 gives third 116. Done starts at left + 240 and gets the
        // remaining 120 px.
        int third = (widgetWidth - 8) / 3;
        addRenderableWidget(Button.builder(Component.literal("Reset"), button -> {
            // Only the draft is reset. Nothing is saved until Done.
            copyInto(FrameGuardConfig.defaults(), pending);
            saveError = "";
            // Re-runs init, so every widget shows the reset draft's values.
            rebuildWidgets();
        }).bounds(left, bottom, third, 20)
            .tooltip(Tooltip.create(Component.literal("Restore defaults. Press Done to save them.")))
            .build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> closeToParent())
            .bounds(left + third + 4, bottom, third, 20)
            .tooltip(Tooltip.create(Component.literal("Discard changes made on this screen.")))
            .build());
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> saveAndClose())
            .bounds(left + (third + 4) * 2, bottom, widgetWidth - (third + 4) * 2, 20)
            .tooltip(Tooltip.create(Component.literal("Save and apply these settings.")))
            .build());

        // Sets the initial enabled state of the custom field, once both widgets exist.
        updateConditionalWidgets();
    }

    @Override
    public void tick() {
        long nowNs = System.nanoTime();
        // The first tick always refreshes, because the timestamp is still zero. Comparing a
        // difference keeps the nanoTime check correct.
        if (lastStatusRefreshNs == 0L || nowNs - lastStatusRefreshNs >= STATUS_REFRESH_NS) {
            TargetStatus target = FrameGuardClient.runtime().targetStatus();
            statusLines = new String[] {
                "Status: " + FrameGuardClient.runtime().healthStatus().label(),
                "Target: " + (target.available() ? target.targetFps() + " FPS" : "N/A"),
                "Movement: " + friendlyName(FrameGuardClient.runtime().movement().state().name()),
                "Frame time: " + formatMilliseconds(FrameGuardClient.runtime().latestEligiblePresentationMs())
            };
            lastStatusRefreshNs = nowNs;
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 8, 0xffffffff);
        int widgetWidth = Math.min(360, width - 40);
        int left = width / 2 - widgetWidth / 2;
        // The label sits on the custom FPS row (y 72 plus 6) and is greyed out while the field is
        // inactive.
        graphics.text(font, "Custom FPS", left, 78, customFpsField != null && customFpsField.active ? 0xffe0e0e0 : 0xff808080, false);

        // The card starts at y 168, or higher on short screens. It is 40 px tall, which fits four
        // 9 px lines from offset 3 (3 + 4 × 9 = 39).
        int cardY = Math.min(168, height - 72);
        graphics.fill(left, cardY, left + widgetWidth, cardY + 40, 0x90000000);
        for (int index = 0; index < statusLines.length; index++) {
            graphics.text(font, statusLines[index], left + 8, cardY + 3 + index * 9, 0xffe0e0e0, false);
        }
        if (!saveError.isEmpty()) {
            // Drawn just above the bottom button row at height - 28.
            graphics.centeredText(font, Component.literal(saveError), width / 2, height - 42, 0xffff6b6b);
        }
    }

    @Override
    public void onClose() {
        // Escape and other close requests also discard the draft.
        closeToParent();
    }

    FrameGuardConfig pending() {
        return pending;
    }

    /**
     * Copies the values in rather than keeping the other object, so later edits to advancedDraft
     * do not reach this draft.
     */
    void acceptAdvanced(FrameGuardConfig advancedDraft) {
        copyInto(advancedDraft, pending);
        rebuildWidgets();
    }

    // A fixed target that is not one of the presets is shown as a custom target.
    private void normalizeLegacyTarget() {
        // Example: FIXED with targetFps 100 becomes a custom target of 100, so the target button
        // shows Custom with 100 in the field.
        if (pending.targetPolicy == FrameGuardConfig.TargetPolicy.FIXED
            && !pending.useCustomTarget
            && !TargetChoice.isMainPreset(pending.targetFps)) {
            pending.customTargetFps = pending.targetFps;
            pending.useCustomTarget = true;
        }
    }

    private void updateConditionalWidgets() {
        // Returns early when called before both widgets exist.
        if (targetButton == null || customFpsField == null) {
            return;
        }
        customFpsField.active = targetButton.getValue() == TargetChoice.CUSTOM;
        // Also blocks typing, not just the look of the field.
        customFpsField.setEditable(customFpsField.active);
    }

    private void saveAndClose() {
        // The text is only parsed for a fixed custom target; otherwise it is ignored. Example: "
        // 144 " is trimmed and accepted, "abc" fails parsing, and "10" fails the range check. On
        // failure the screen stays open with the draft untouched.
        if (pending.targetPolicy == FrameGuardConfig.TargetPolicy.FIXED && pending.useCustomTarget) {
            int customFps;
            try {
                customFps = Integer.parseInt(customFpsField.getValue().trim());
            } catch (NumberFormatException invalid) {
                saveError = "Custom FPS must be a whole number";
                return;
            }
            if (customFps < FrameGuardConfig.MINIMUM_TARGET_FPS || customFps > FrameGuardConfig.MAXIMUM_TARGET_FPS) {
                saveError = "Custom FPS must be between 20 and 1000";
                return;
            }
            pending.customTargetFps = customFps;
        }

        // When applyConfig returns false, the screen stays open with the draft intact and shows
        // the error.
        if (FrameGuardClient.runtime().applyConfig(pending.validated())) {
            closeToParent();
        } else {
            saveError = "Could not save frameguard.json; see latest.log";
        }
    }

    private void closeToParent() {
        minecraft.gui.setScreen(parent);
    }

    /**
     * Fields are read from source.copy(). Any config field not listed here is left unchanged in
     * target.
     */
    static void copyInto(FrameGuardConfig source, FrameGuardConfig target) {
        FrameGuardConfig copy = source.copy();
        target.schemaVersion = copy.schemaVersion;
        target.mode = copy.mode;
        target.targetPolicy = copy.targetPolicy;
        target.targetFps = copy.targetFps;
        target.useCustomTarget = copy.useCustomTarget;
        target.customTargetFps = copy.customTargetFps;
        target.frameReserveMs = copy.frameReserveMs;
        target.minimumWorkBudget = copy.minimumWorkBudget;
        target.maximumWorkBudget = copy.maximumWorkBudget;
        target.spikeSensitivity = copy.spikeSensitivity;
        target.recoverySpeed = copy.recoverySpeed;
        target.movementPredictionStrength = copy.movementPredictionStrength;
        target.predictionLookaheadSeconds = copy.predictionLookaheadSeconds;
        target.movementPredictionEnabled = copy.movementPredictionEnabled;
        target.optimizationEnabled = copy.optimizationEnabled;
        target.diagnosticOverlay = copy.diagnosticOverlay;
        target.verboseDiagnostics = copy.verboseDiagnostics;
    }

    private static String formatMilliseconds(double value) {
        // NaN or an infinite value shows N/A. Example: 16.6667 gives "16.67 ms", and Locale.ROOT
        // keeps the decimal point.
        return Double.isFinite(value) ? String.format(Locale.ROOT, "%.2f ms", value) : "N/A";
    }

    public static String friendlyName(String name) {
        // Needs a non-empty name. Example: "FAST_MOVING" becomes "fast moving", then "Fast
        // moving".
        String lower = name.toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }

    private static Component modeLabel(FrameGuardConfig.Mode mode) {
        return Component.literal(switch (mode) {
            case AUTOMATIC -> "Automatic (Recommended)";
            case MAXIMUM_SMOOTHNESS -> "Maximum Smoothness";
            case BALANCED -> "Balanced";
            case FASTER_LOADING -> "Faster Chunk Loading";
            case CUSTOM -> "Custom";
        });
    }

    /**
     * Each choice maps to a target policy and fps. AUTO uses 0 and CUSTOM uses -1 in place of a
     * real rate.
     */
    private enum TargetChoice {
        AUTO(0),
        FPS_60(60),
        FPS_75(75),
        FPS_90(90),
        FPS_120(120),
        FPS_144(144),
        FPS_165(165),
        FPS_240(240),
        CUSTOM(-1);

        private final int fps;

        TargetChoice(int fps) {
            this.fps = fps;
        }

        Component label() {
            if (this == AUTO) {
                return Component.literal("Auto");
            }
            return Component.literal(this == CUSTOM ? "Custom" : Integer.toString(fps));
        }

        /**
         * AUTO changes only the policy, so the previous fixed values stay in the config.
         */
        void apply(FrameGuardConfig config) {
            if (this == AUTO) {
                config.targetPolicy = FrameGuardConfig.TargetPolicy.AUTO;
                return;
            }
            config.targetPolicy = FrameGuardConfig.TargetPolicy.FIXED;
            config.useCustomTarget = this == CUSTOM;
            if (this != CUSTOM) {
                config.targetFps = fps;
            }
        }

        /**
         * Checked in order: AUTO policy, then the custom flag, then a match on targetFps. Any
         * other value falls back to CUSTOM.
         */
        static TargetChoice from(FrameGuardConfig config) {
            if (config.targetPolicy == FrameGuardConfig.TargetPolicy.AUTO) {
                return AUTO;
            }
            if (config.useCustomTarget) {
                return CUSTOM;
            }
            for (TargetChoice choice : values()) {
                if (choice.fps == config.targetFps) {
                    return choice;
                }
            }
            return CUSTOM;
        }

        static boolean isMainPreset(int fps) {
            // The same rates as the fixed enum constants. A fixed target outside this list is
            // treated as custom.
            return fps == 60 || fps == 75 || fps == 90 || fps == 120 || fps == 144 || fps == 165 || fps == 240;
        }
    }
}
