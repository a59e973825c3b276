/*
 * Boots the mod on the client. It loads frameguard.json from the loader's config directory, builds
 * one FrameGuardRuntime from that config and the detected compatibility status, and publishes it
 * in a static field. It then registers server monitoring, the end-of-tick callback, the HUD and
 * the commands. Other code reaches the runtime through runtime(), which throws before
 * initialization, or through runtimeOrNull(), which returns null instead.
 */
package dev.syvolor.frameguard;

import dev.syvolor.frameguard.compat.CompatibilityDetector;
import dev.syvolor.frameguard.config.ConfigStore;
import dev.syvolor.frameguard.config.FrameGuardConfig;
import dev.syvolor.frameguard.debug.FrameGuardCommands;
import dev.syvolor.frameguard.debug.FrameGuardHud;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrameGuardClient implements ClientModInitializer {
    public static final String MOD_ID = "frameguard";
    public static final Logger LOGGER = LoggerFactory.getLogger("FrameGuard");
    /**
     * Volatile so that readers see the assignment made in onInitializeClient; it stays null until
     * then.
     */
    private static volatile FrameGuardRuntime runtime;

    @Override
    public void onInitializeClient() {
        ConfigStore store = new ConfigStore(
                FabricLoader.getInstance().getConfigDir().resolve("frameguard.json"), LOGGER);
        FrameGuardConfig config = store.load();
        FrameGuardRuntime initialized = new FrameGuardRuntime(
                store, config, CompatibilityDetector.detect(LOGGER));
        // Published before any hook is registered, so callbacks registered below find it already
        // set.
        runtime = initialized;
        initialized.registerServerMonitoring();
        ClientTickEvents.END_CLIENT_TICK.register(initialized::onClientTick);
        FrameGuardHud.register();
        FrameGuardCommands.register();
        LOGGER.info("FrameGuard {} initialized in passive mode; no workload control is installed", modVersion(MOD_ID));
    }

    /**
     * The version the loader reports for a loaded mod, or "unknown".
     */
    public static String modVersion(String modId) {
        return FabricLoader.getInstance().getModContainer(modId)
                .map(ModContainer::getMetadata)
                .map(metadata -> metadata.getVersion().getFriendlyString())
                .orElse("unknown");
    }

    public static FrameGuardRuntime runtime() {
        FrameGuardRuntime value = runtime;
        if (value == null) throw new IllegalStateException("FrameGuard has not initialized");
        return value;
    }

    /**
     * Package-private lookup for hooks that must not throw before initialization;
     * FrameTimingBridge skips the frame when this returns null.
     */
    static FrameGuardRuntime runtimeOrNull() { return runtime; }
}
