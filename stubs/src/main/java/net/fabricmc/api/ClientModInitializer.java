// Stand-in for Fabric Loader's ClientModInitializer: only what FrameGuard and the host example use.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
