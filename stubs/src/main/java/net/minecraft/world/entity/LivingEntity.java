// Stand-in for Minecraft's LivingEntity: only what FrameGuard and the host example use.
package net.minecraft.world.entity;

public class LivingEntity extends Entity {
    private boolean fallFlying;

    public boolean isFallFlying() { return fallFlying; }

    // Host-side: elytra flight on or off.
    public void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }
}
