// Stand-in for Minecraft's AbstractBoat: only what FrameGuard and the host example use.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.Entity;

public abstract class AbstractBoat extends Entity {
}
