// Stand-in for Minecraft's CommandBuildContext: only what FrameGuard and the host example use.
package net.minecraft.commands;

public interface CommandBuildContext {
}
