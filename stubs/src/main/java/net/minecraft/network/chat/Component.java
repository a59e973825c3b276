// Stand-in for Minecraft's Component: only what FrameGuard and the host example use.
package net.minecraft.network.chat;

@FunctionalInterface
public interface Component {
    String getString();

    static Component literal(String text) { return () -> text; }
}
