// Stand-in for Fabric Loader's ModMetadata: only what FrameGuard and the host example use.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    Version getVersion();
}
