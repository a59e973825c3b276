// Stand-in for Minecraft's LocalPlayer: only what FrameGuard and the host example use.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
}
