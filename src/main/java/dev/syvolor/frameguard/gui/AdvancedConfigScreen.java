/*
 * Edits a private copy of the pending configuration, with five frame-control boxes in the left
 * column and movement-prediction controls in the right. Each text box is recorded in a list in
 * creation order, and applyToMainDraft reads values back by position, so the order of the addField
 * calls in init decides which draft field each value lands in. A box is enabled either by Custom
 * mode or by the movement-prediction toggle. Back validates the enabled boxes, writes them into
 * the copy and hands it to the parent screen; Cancel and Escape simply return to the parent,
 * dropping the copy.
 */
package dev.syvolor.frameguard.gui;

import dev.syvolor.frameguard.config.FrameGuardConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class AdvancedConfigScreen extends Screen {
    private final FrameGuardConfigScreen parent;
    private final FrameGuardConfig draft;
    private final List<NumericField> fields = new ArrayList<>();
    /**
     * Shown above the buttons whenever it is non-empty; parse and the minimum/maximum check set it
     * when Back is refused.
     */
    private String validationError = "";

    AdvancedConfigScreen(FrameGuardConfigScreen parent, FrameGuardConfig pending) {
        super(Component.literal("FrameGuard Advanced"));
        this.parent = parent;
        // Working on a copy means nothing reaches the parent screen until Back succeeds, so
        // closing without applying discards every edit.
        this.draft = pending.copy();
    }

    @Override
    protected void init() {
        // init can run more than once for the same screen instance, and clearing keeps exactly one
        // entry per box so positions 0 to 6 still match the draft fields.
        fields.clear();
        // Example with width 400: contentWidth is 368, columnWidth is (368 - 16) / 2 = 176, left
        // is 200 - 184 = 16 and right is 16 + 176 + 16 = 208.
        int contentWidth = Math.min(540, this.width - 32);
        int columnGap = 16;
        int columnWidth = (contentWidth - columnGap) / 2;
        int left = this.width / 2 - contentWidth / 2;
        int right = left + columnWidth + columnGap;

        int y = 34;
        // The true flag marks a frame control that is enabled only in Custom mode; the two numbers
        // are the inclusive range parse accepts.
        addField("Frame reserve", draft.frameReserveMs, left, y, columnWidth, 0.0, 8.0, true,
                "Keeps a little frame time free in the calculated work level.");
        y += 24;
        addField("Minimum work", draft.minimumWorkBudget, left, y, columnWidth, 0.05, 1.0, true,
                "Lowest work level FrameGuard calculates under pressure.");
        y += 24;
        addField("Maximum work", draft.maximumWorkBudget, left, y, columnWidth, 0.05, 1.0, true,
                "Highest work level FrameGuard calculates when frames are healthy.");
        y += 24;
        addField("Spike response", draft.spikeSensitivity, left, y, columnWidth, 0.25, 3.0, true,
                "Controls how quickly FrameGuard reacts when frames get slower.");
        y += 24;
        addField("Recovery speed", draft.recoverySpeed, left, y, columnWidth, 0.1, 3.0, true,
                "Controls how slowly work returns after frame times recover.");

        // The right column starts again at the top row.
        y = 34;
        addRenderableWidget(CycleButton.onOffBuilder(draft.movementPredictionEnabled)
                .withTooltip(value -> Tooltip.create(Component.literal(
                        "Track a short, conservative estimate of where the player is moving.")))
                .create(right, y, columnWidth, 20, Component.literal("Movement prediction"),
                        (button, value) -> {
                            draft.movementPredictionEnabled = value;
                            // Re-running the enable pass lets Strength and Lookahead switch on or
                            // off as soon as the toggle flips.
                            updateConditionalWidgets();
                        }));
        y += 24;
        // False ties this box to the movement-prediction toggle instead of Custom mode.
        addField("Strength", draft.movementPredictionStrength, right, y, columnWidth,
                0.0, 1.0, false,
                "Changes how much player speed affects the movement estimate.");
        y += 24;
        addField("Lookahead", draft.predictionLookaheadSeconds, right, y, columnWidth,
                0.0, 2.0, false,
                "Sets how far ahead, in seconds, the movement estimate looks.");
        y += 24;
        addRenderableWidget(CycleButton.onOffBuilder(draft.verboseDiagnostics)
                .withTooltip(value -> Tooltip.create(Component.literal(
                        "Write a few extra troubleshooting messages without logging every frame.")))
                .create(right, y, columnWidth, 20, Component.literal("Verbose diagnostics"),
                        (button, value) -> draft.verboseDiagnostics = value));

        int bottom = this.height - 28;
        // Back takes whatever width is left, so an odd contentWidth still fills the row; at 368
        // both buttons are 182 wide.
        int buttonWidth = (contentWidth - 4) / 2;
        addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> closeWithoutApplying())
                .bounds(left, bottom, buttonWidth, 20)
                .tooltip(Tooltip.create(Component.literal("Discard changes made here.")))
                .build());
        addRenderableWidget(Button.builder(Component.literal("Back"), button -> applyToMainDraft())
                .bounds(left + buttonWidth + 4, bottom, contentWidth - buttonWidth - 4, 20)
                .tooltip(Tooltip.create(Component.literal("Keep these changes in the unsaved main screen.")))
                .build());
        // Sets the starting enabled state from the copied mode and toggle before the first frame.
        updateConditionalWidgets();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        graphics.centeredText(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);
        for (NumericField field : fields) {
            // Labels of disabled boxes are drawn grey to match their locked inputs.
            int color = field.input().active ? 0xFFE0E0E0 : 0xFF808080;
            graphics.text(this.font, field.label(), field.x(), field.y() + 6, color, false);
        }
        if (draft.mode != FrameGuardConfig.Mode.CUSTOM) {
            // The hint sits below the five left rows, whose last box spans 130 to 150; its x
            // repeats the left edge computed in init.
            graphics.text(this.font, "Choose Custom mode to edit frame controls.",
                    this.width / 2 - Math.min(540, this.width - 32) / 2, 164, 0xFFFFC14D, false);
        }
        if (!validationError.isEmpty()) {
            graphics.centeredText(this.font, Component.literal(validationError),
                    this.width / 2, this.height - 42, 0xFFFF6B6B);
        }
    }

    @Override
    public void onClose() {
        closeWithoutApplying();
    }

    private void addField(String label, double value, int x, int y, int width,
            double minimum, double maximum, boolean controller, String tooltip) {
        // The box is right-aligned within its column while the label is drawn at x, so the label
        // occupies the free space to its left.
        int fieldWidth = Math.min(100, width / 2);
        EditBox input = new EditBox(this.font, x + width - fieldWidth, y, fieldWidth, 20,
                Component.literal(label));
        input.setValue(format(value));
        input.setMaxLength(16);
        input.setTooltip(Tooltip.create(Component.literal(tooltip)));
        addRenderableWidget(input);
        fields.add(new NumericField(label, x, y, minimum, maximum, controller, input));
    }

    private void updateConditionalWidgets() {
        boolean custom = draft.mode == FrameGuardConfig.Mode.CUSTOM;
        for (NumericField field : fields) {
            // The mode cannot change on this screen, so controller boxes keep one state for its
            // lifetime while prediction boxes follow the toggle.
            boolean active = field.controller() ? custom : draft.movementPredictionEnabled;
            field.input().active = active;
            field.input().setEditable(active);
        }
    }

    private void applyToMainDraft() {
        // NaN marks a disabled box; those slots are never copied into the draft because the blocks
        // below read only the group whose boxes were enabled.
        double[] values = new double[fields.size()];
        for (int index = 0; index < fields.size(); index++) {
            NumericField field = fields.get(index);
            if (!field.input().active) {
                values[index] = Double.NaN;
                continue;
            }
            Double parsed = parse(field);
            if (parsed == null) {
                // parse has already set the message, so Back stops here and the parent is not
                // updated.
                return;
            }
            values[index] = parsed;
        }

        if (draft.mode == FrameGuardConfig.Mode.CUSTOM) {
            draft.frameReserveMs = values[0];
            draft.minimumWorkBudget = values[1];
            draft.maximumWorkBudget = values[2];
            draft.spikeSensitivity = values[3];
            draft.recoverySpeed = values[4];
            // This check runs after the values are assigned, so on failure the copy keeps them but
            // the parent receives nothing.
            if (draft.maximumWorkBudget < draft.minimumWorkBudget) {
                validationError = "Maximum work must be at least the minimum";
                return;
            }
        }
        if (draft.movementPredictionEnabled) {
            draft.movementPredictionStrength = values[5];
            draft.predictionLookaheadSeconds = values[6];
        }

        parent.acceptAdvanced(draft.validated());
        minecraft.gui.setScreen(parent);
    }

    private Double parse(NumericField field) {
        double value;
        try {
            // Surrounding spaces are allowed; Double.parseDouble also accepts NaN and Infinity,
            // which the finite check below rejects.
            value = Double.parseDouble(field.input().getValue().trim());
        } catch (NumberFormatException invalid) {
            validationError = field.label() + " must be a number";
            return null;
        }
        // Both bounds are inclusive; for example Lookahead set to 2.5 fails with "Lookahead must
        // be between 0 and 2".
        if (!Double.isFinite(value) || value < field.minimum() || value > field.maximum()) {
            validationError = field.label() + " must be between "
                    + format(field.minimum()) + " and " + format(field.maximum());
            return null;
        }
        return value;
    }

    private void closeWithoutApplying() {
        minecraft.gui.setScreen(parent);
    }

    private static String format(double value) {
        // Whole values drop the decimals, so 8.0 shows as "8" and 0.05 as "0.050"; Locale.ROOT
        // keeps a dot separator that parseDouble can read back.
        return value == Math.rint(value)
                ? Long.toString(Math.round(value))
                : String.format(Locale.ROOT, "%.3f", value);
    }

    /**
     * x and y place the label, and controller picks which switch enables the box.
     */
    private record NumericField(String label, int x, int y, double minimum, double maximum,
            boolean controller, EditBox input) {
    }
}
