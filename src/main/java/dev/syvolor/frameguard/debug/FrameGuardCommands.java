/*
 * Registers the client command /frameguard, whose four subcommands read or act on the shared
 * runtime from FrameGuardClient.runtime(). Status prints the health label, target, governor state
 * with work level, sample count, frame timing state and detected mods. Reload and reset delegate
 * to the runtime and confirm in chat. Export writes a report through StatsExporter and answers
 * with the file name or an error.
 */
package dev.syvolor.frameguard.debug;

import com.mojang.brigadier.Command;

import dev.syvolor.frameguard.FrameGuardClient;
import dev.syvolor.frameguard.FrameGuardRuntime;
import dev.syvolor.frameguard.FrameTimingBridge;
import dev.syvolor.frameguard.controller.GovernorSnapshot;
import dev.syvolor.frameguard.controller.TargetStatus;
import dev.syvolor.frameguard.gui.FrameGuardConfigScreen;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

/**
 * The client command /frameguard with status, reload, reset and export.
 */
public final class FrameGuardCommands {
    private FrameGuardCommands() {}

    public static void register() {
        // The tree is built inside the Fabric registration callback, which hands over the
        // dispatcher; each literal below hangs off the frameguard root.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("frameguard")
                        .then(ClientCommandManager.literal("status")
                                .executes(context -> status(context.getSource())))
                        .then(ClientCommandManager.literal("reload").executes(context -> {
                            FrameGuardClient.runtime().reloadConfig();
                            context.getSource().sendFeedback(Component.literal("FrameGuard reloaded frameguard.json"));
                            return Command.SINGLE_SUCCESS;
                        }))
                        .then(ClientCommandManager.literal("reset").executes(context -> {
                            FrameGuardClient.runtime().resetStatistics();
                            context.getSource().sendFeedback(Component.literal("FrameGuard statistics reset"));
                            return Command.SINGLE_SUCCESS;
                        }))
                        .then(ClientCommandManager.literal("export")
                                .executes(context -> export(context.getSource())))));
    }

    /**
     * Reads each value from the runtime and sends one chat line per topic.
     */
    private static int status(FabricClientCommandSource source) {
        FrameGuardRuntime runtime = FrameGuardClient.runtime();
        TargetStatus target = runtime.targetStatus();
        GovernorSnapshot governor = runtime.governor();
        List<String> mods = runtime.compatibility().detectedMods();
        source.sendFeedback(Component.literal("FrameGuard: " + runtime.healthStatus().label()));
        // An unavailable target prints N/A instead of its 0 FPS.
        source.sendFeedback(Component.literal("Target: " + (target.available()
                ? target.targetFps() + " FPS (" + FrameGuardConfigScreen.friendlyName(target.source().name()) + ")"
                : "N/A")));
        // The work level is a fraction shown as a whole percentage, so 0.25 prints as "work level
        // 25%"; Locale.ROOT keeps the format independent of the system locale.
        source.sendFeedback(Component.literal("Governor: " + FrameGuardConfigScreen.friendlyName(governor.state().name())
                + String.format(Locale.ROOT, ", work level %.0f%%", governor.workBudget() * 100.0)));
        source.sendFeedback(Component.literal("Samples: " + runtime.totalFrameSamples()
                + ", frame timing " + (FrameTimingBridge.enabled() ? "on" : "off")));
        // An empty list prints "none" rather than an empty field.
        source.sendFeedback(Component.literal("Detected mods: " + (mods.isEmpty() ? "none" : String.join(", ", mods))));
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Any IO or runtime failure from the export is logged with its stack trace and reported in
     * chat; returning 0 instead of SINGLE_SUCCESS tells Brigadier the command did not succeed.
     */
    private static int export(FabricClientCommandSource source) {
        try {
            source.sendFeedback(Component.literal("FrameGuard exported "
                    + StatsExporter.export(FrameGuardClient.runtime()).getFileName()));
            return Command.SINGLE_SUCCESS;
        } catch (IOException | RuntimeException failure) {
            FrameGuardClient.LOGGER.error("Could not export FrameGuard diagnostics", failure);
            source.sendError(Component.literal("FrameGuard export failed; see latest.log"));
            return 0;
        }
    }
}
