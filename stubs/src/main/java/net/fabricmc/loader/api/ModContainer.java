// Stand-in for Fabric Loader's ModContainer: only what FrameGuard and the host example use.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
}
