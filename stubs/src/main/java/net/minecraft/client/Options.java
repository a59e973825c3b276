// Stand-in for Minecraft's Options: only what FrameGuard and the host example use.
package net.minecraft.client;

public class Options {
    // 260 means unlimited.
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    public OptionInstance<Integer> framerateLimit() { return framerateLimit; }
    public OptionInstance<Boolean> enableVsync() { return enableVsync; }
    public OptionInstance<Integer> renderDistance() { return renderDistance; }
}
