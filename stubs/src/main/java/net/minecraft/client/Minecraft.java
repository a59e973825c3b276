// Stand-in for Minecraft's Minecraft: only what FrameGuard and the host example use.
// There is no mixin weaver here, so runTick and renderFrame call FrameTimingBridge themselves,
// at exactly the points where FrameTimingMixin injects (runTick HEAD; renderFrame HEAD, right
// after the frameTimeNs store, and RETURN).
package net.minecraft.client;

import com.mojang.blaze3d.platform.FramerateLimitTracker;
import com.mojang.blaze3d.platform.Window;

import dev.syvolor.frameguard.FrameTimingBridge;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    private static final long TICK_NS = 50_000_000L;
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public LocalPlayer player;
    public ClientLevel level;
    private final Window window = new Window();
    private final FramerateLimitTracker framerateLimitTracker;
    private long frameTimeNs;
    private long lastTickNs;
    private long lastLimiterNs;
    private GuiGraphicsExtractor lastFrame = new GuiGraphicsExtractor();
    private List<String> lastHud = List.of();

    // Host-side controls: the host example plays the game and sets these.
    public volatile double renderWorkMs;
    public volatile boolean windowActive = true;
    public volatile boolean paused;
    // Host-side: the integrated server, set while a singleplayer world is open.
    public volatile MinecraftServer singleplayerServer;

    public Minecraft() {
        gui = new Gui(this);
        framerateLimitTracker = new FramerateLimitTracker(options, this);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }
    public Window getWindow() { return window; }
    public FramerateLimitTracker getFramerateLimitTracker() { return framerateLimitTracker; }
    public long getFrameTimeNs() { return frameTimeNs; }
    public boolean isPaused() { return paused || (singleplayerServer != null && gui.screen() != null); }
    public boolean isWindowActive() { return windowActive; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }

    // Host-side: what the last frame drew, and the part of it the HUD drew.
    public GuiGraphicsExtractor lastFrame() { return lastFrame; }
    public List<String> lastHud() { return lastHud; }

    public void runTick(boolean advanceGameTime) {
        FrameTimingBridge.clientIterationStarted();
        long now = System.nanoTime();
        int due = lastTickNs == 0L ? 1 : (int) Math.min(10L, (now - lastTickNs) / TICK_NS);
        // After a long stall the schedule restarts from now instead of catching up.
        lastTickNs = lastTickNs == 0L || due == 10 ? now : lastTickNs + due * TICK_NS;
        for (int tick = 0; tick < due && advanceGameTime; tick++) {
            tick();
        }
        renderFrame(true);
    }

    private void tick() {
        if (player != null) {
            Vec3 delta = player.getDeltaMovement();
            player.setPos(player.getX() + delta.x(), player.getY() + delta.y(), player.getZ() + delta.z());
        }
        Screen screen = gui.screen();
        if (screen != null) {
            screen.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        MinecraftServer server = singleplayerServer;
        if (server != null && !isPaused()) {
            server.tickServer(() -> true);
        }
    }

    private void renderFrame(boolean renderLevel) {
        FrameTimingBridge.frameStarted();
        long renderStart = System.nanoTime();
        waitUntil(renderStart + (long) (renderWorkMs * 1_000_000.0));
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (level != null) {
            gui.extractRenderState(graphics, DeltaTracker.ONE);
        }
        lastHud = List.copyOf(graphics.lines());
        Screen screen = gui.screen();
        if (screen != null) {
            screen.extractRenderState(graphics, 0, 0, 0f);
        }
        lastFrame = graphics;
        frameTimeNs = System.nanoTime() - renderStart;
        FrameTimingBridge.activeWorkCompleted();
        limitFramerate();
        FrameTimingBridge.frameEnded();
    }

    // Like the game's limiter: waits out 1/limit after the previous frame's wait ended, with
    // vsync capping the limit at the display's refresh rate.
    private void limitFramerate() {
        int limit = framerateLimitTracker.getFramerateLimit();
        int fps = limit > 0 && limit < 260 ? limit : 0;
        int refreshRate = window.getRefreshRate();
        if (options.enableVsync().get() && refreshRate > 0 && (fps == 0 || refreshRate < fps)) {
            fps = refreshRate;
        }
        if (fps > 0) {
            waitUntil(lastLimiterNs + 1_000_000_000L / fps);
        }
        lastLimiterNs = System.nanoTime();
    }

    private static void waitUntil(long deadlineNs) {
        for (long left = deadlineNs - System.nanoTime(); left > 0; left = deadlineNs - System.nanoTime()) {
            LockSupport.parkNanos(Math.min(left, 500_000L));
        }
    }
}
