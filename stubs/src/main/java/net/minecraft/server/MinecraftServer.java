// Stand-in for Minecraft's MinecraftServer: only what FrameGuard and the host example use.
package net.minecraft.server;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public class MinecraftServer {
    // Host-side: how long each tick works, in ms.
    public volatile double tickWorkMs;

    // Fires the tick events around the work, as Fabric's hook does in the real game.
    public void tickServer(BooleanSupplier hasTimeLeft) {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        long deadline = System.nanoTime() + (long) (tickWorkMs * 1_000_000.0);
        for (long left = deadline - System.nanoTime(); left > 0; left = deadline - System.nanoTime()) {
            LockSupport.parkNanos(left);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
