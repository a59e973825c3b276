/*
 * Adds a HUD element named overlay in the mod's namespace. On each call it returns at once unless
 * the runtime reports the overlay enabled. Otherwise it builds five text lines from the runtime's
 * latest presentation and active times, target and governor, and draws them over a filled
 * rectangle.
 */
package dev.syvolor.frameguard.debug;

import dev.syvolor.frameguard.FrameGuardClient;
import dev.syvolor.frameguard.FrameGuardRuntime;
import dev.syvolor.frameguard.controller.GovernorSnapshot;
import dev.syvolor.frameguard.controller.TargetStatus;
import dev.syvolor.frameguard.gui.FrameGuardConfigScreen;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * The Diagnostic Overlay: a small card in the top-left corner, drawn only while the config
 * enables it.
 */
public final class FrameGuardHud {
    private FrameGuardHud() {}

    public static void register() {
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(FrameGuardClient.MOD_ID, "overlay"),
                FrameGuardHud::extractRenderState);
    }

    private static void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        FrameGuardRuntime runtime = FrameGuardClient.runtime();
        if (!runtime.diagnosticOverlayEnabled()) return;
        Font font = Minecraft.getInstance().font;
        // The FPS shown is derived from the last presentation time: 4 ms gives 1000 / 4 = 250 FPS;
        // a non-finite or non-positive time prints N/A, so the division never sees zero.
        double frameMs = runtime.latestPresentationMs();
        TargetStatus target = runtime.targetStatus();
        GovernorSnapshot governor = runtime.governor();
        String[] lines = {
                "FrameGuard: " + runtime.healthStatus().label(),
                "Frame: " + milliseconds(frameMs) + " (" + (Double.isFinite(frameMs) && frameMs > 0.0
                        ? String.format(Locale.ROOT, "%.0f FPS", 1000.0 / frameMs) : "N/A") + ")",
                "Active: " + milliseconds(runtime.latestActiveMs()),
                "Target: " + (target.available() ? target.targetFps() + " FPS" : "N/A"),
                "Governor: " + FrameGuardConfigScreen.friendlyName(governor.state().name())
                        + String.format(Locale.ROOT, " (%.0f%%)", governor.workBudget() * 100.0)
        };
        // The card spans x 2 to 154 and grows with the line count: five lines at a font height of
        // 9 end at 6 + 45 = 51, two pixels below the last line, whose text starts at 4 + 4 × 9 =
        // 40.
        graphics.fill(2, 2, 154, 6 + lines.length * font.lineHeight, 0x90000000);
        for (int index = 0; index < lines.length; index++) {
            graphics.text(font, lines[index], 5, 4 + index * font.lineHeight, 0xFFE0E0E0, false);
        }
    }

    /**
     * Formats a time with two decimals, or N/A for NaN and infinities such as an active time not
     * yet measured.
     */
    private static String milliseconds(double value) {
        return Double.isFinite(value) ? String.format(Locale.ROOT, "%.2f ms", value) : "N/A";
    }
}
