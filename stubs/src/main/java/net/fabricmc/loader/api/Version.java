// Stand-in for Fabric Loader's Version: only what FrameGuard and the host example use.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
