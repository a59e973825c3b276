// Stand-in for Minecraft's Font: only what FrameGuard and the host example use.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;
}
