// Stand-in for Minecraft's Player: only what FrameGuard and the host example use.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();

    public Abilities getAbilities() { return abilities; }
}
