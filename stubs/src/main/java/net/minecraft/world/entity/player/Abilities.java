// Stand-in for Minecraft's Abilities: only what FrameGuard and the host example use.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
