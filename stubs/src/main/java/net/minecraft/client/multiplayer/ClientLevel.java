// Stand-in for Minecraft's ClientLevel: only what FrameGuard and the host example use.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
