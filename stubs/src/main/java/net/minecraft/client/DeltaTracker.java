// Stand-in for Minecraft's DeltaTracker: only what FrameGuard and the host example use.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {};
}
