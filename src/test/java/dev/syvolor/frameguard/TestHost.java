package dev.syvolor.frameguard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import dev.syvolor.frameguard.config.FrameGuardConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * Starts the host example once per test run, in a temporary game directory, and runs its actions.
 */
public final class TestHost {
    private static Path gameDir;
    /**
     * What the log printed while the host started.
     */
    static String startLog;

    private TestHost() {}

    public static synchronized Path start() {
        if (gameDir == null) {
            try {
                gameDir = Files.createTempDirectory("frameguard-game");
                ByteArrayOutputStream log = new ByteArrayOutputStream();
                PrintStream err = System.err;
                System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
                try {
                    Main.start(gameDir);
                } finally {
                    System.setErr(err);
                    startLog = log.toString(StandardCharsets.UTF_8);
                    err.print(startLog);
                }
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        return gameDir;
    }

    /**
     * A new world with the default config, fast uncapped-by-vsync frames and timing restarted.
     */
    public static FrameGuardRuntime fresh() {
        run("world leave", "world join", "option enableVsync off", "option framerateLimit 250",
                "refresh 60", "focus on", "minimize off", "pause off", "server 0");
        FrameGuardRuntime runtime = FrameGuardClient.runtime();
        runtime.applyConfig(FrameGuardConfig.defaults());
        runtime.onClientTick(Minecraft.getInstance());
        FrameTimingBridge.resetForTest();
        return runtime;
    }

    /**
     * Runs each line as a host action and returns everything printed.
     */
    public static String run(String... lines) {
        start();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        for (String line : lines) Main.perform(line, out);
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
