// Stand-in for Minecraft's Window: only what FrameGuard and the host example use.
package com.mojang.blaze3d.platform;

public class Window {
    private int refreshRate = 60;
    private boolean minimized;

    public int getRefreshRate() { return refreshRate; }
    public boolean isMinimized() { return minimized; }
    public int getGuiScaledWidth() { return 427; }
    public int getGuiScaledHeight() { return 240; }

    // Host-side: the display's refresh rate.
    public void setRefreshRate(int refreshRate) { this.refreshRate = refreshRate; }

    // Host-side: whether the window is iconified.
    public void setMinimized(boolean minimized) { this.minimized = minimized; }
}
