// Stand-in for Fabric Loader's FabricLoader: only what FrameGuard and the host example use.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private Path gameDir = Path.of("run");

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }
    public Path getGameDir() { return gameDir; }
    public Path getConfigDir() { return gameDir.resolve("config"); }
    public boolean isModLoaded(String id) { return mods.containsKey(id); }
    public Optional<ModContainer> getModContainer(String id) { return Optional.ofNullable(mods.get(id)); }

    // Host-side, not API: the host example plays the loader and sets these up.
    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }

    // Host-side, not API: keyed by the metadata's id.
    public void addMod(ModContainer mod) { mods.put(mod.getMetadata().getId(), mod); }
}
