// Stand-in for Minecraft's Entity, a plain concrete class here: only what FrameGuard and the host example use.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

public class Entity {
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Entity vehicle;
    private boolean sprinting;

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 deltaMovement) { this.deltaMovement = deltaMovement; }

    // A fixed look direction: no camera here.
    public Vec3 getLookAngle() { return new Vec3(0.0, 0.0, 1.0); }

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public void startRiding(Entity vehicle) { this.vehicle = vehicle; }
    public void stopRiding() { vehicle = null; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
}
