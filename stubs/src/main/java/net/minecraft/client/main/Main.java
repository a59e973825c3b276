// The host example: stands in for the game's start and plays both the game and the loader.
// Reads actions from standard input, one a line (blank lines and # comments are skipped):
//   frames N MS                 run N loop iterations whose rendering works about MS ms
//   velocity X Y Z | teleport X Y Z | sprint|fly|elytra|ride|boat on|off   (the player)
//   option framerateLimit|enableVsync|renderDistance VALUE | refresh HZ
//   focus|minimize|pause on|off | server MS (work per server tick) | world leave|join
//   /COMMAND | modmenu | click LABEL | type LABEL TEXT | escape | show | hud
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.phys.Vec3;

public final class Main {
    private static final List<ModMenuApi> MOD_MENU_APIS = new ArrayList<>();
    private static Minecraft minecraft;
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;
    private static PrintStream out = System.out;
    private static double serverWorkMs;
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(Component message) { out.println(message.getString()); }
        @Override
        public void sendError(Component message) { out.println("error: " + message.getString()); }
    };

    private Main() {}

    /**
     * Unlike the game's own Main, which parses launch options from args, this one ignores its
     * arguments, fixes the game directory to run and takes its actions from standard input until
     * the input ends.
     */
    public static void main(String[] args) throws IOException {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        start(Path.of("run"));
        minecraft.runTick(true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) perform(line, stdout);
    }

    // Loads the mods, registers the client commands and opens a world; later calls do nothing.
    public static synchronized void start(Path gameDir) throws IOException {
        if (minecraft != null) return;
        FabricLoader.getInstance().setGameDir(gameDir);
        Files.createDirectories(FabricLoader.getInstance().getConfigDir());
        minecraft = new Minecraft();
        addMod("minecraft", "26.1");
        List<JsonObject> mods = new ArrayList<>();
        // Mods are found only as fabric.mod.json resources on the class path, whereas the Fabric
        // loader also scans the mods folder; here only id and version are read, and no
        // dependencies are checked.
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                addMod(mods.get(mods.size() - 1).get("id").getAsString(), mods.get(mods.size() - 1).get("version").getAsString());
            }
        }
        // As the loader does, every mod is known before any entrypoint runs.
        for (JsonObject mod : mods) {
            // Entrypoints are created only through a public no-argument constructor, so the
            // loader's Class::member references and language adapters are not supported; a class
            // that cannot be built ends start with an IOException.
            for (Object entrypoint : entrypoints(mod, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
            for (Object entrypoint : entrypoints(mod, "modmenu")) MOD_MENU_APIS.add((ModMenuApi) entrypoint);
        }
        dispatcher = new CommandDispatcher<>();
        // The command callback fires once here, with an empty build context, rather than each time
        // a world is joined as in Fabric; a later "world join" action registers nothing again.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {});
        world("join");
    }

    public static void perform(String line, PrintStream printStream) {
        out = printStream;
        String action = line.trim();
        // Missing words read as "", which the number and on/off parsers reject.
        String[] words = Arrays.copyOf(action.split("\\s+"), 4);
        Arrays.setAll(words, index -> words[index] == null ? "" : words[index]);
        String rest = action.substring(words[0].length()).trim();
        LocalPlayer player = minecraft.player;
        Screen screen = minecraft.gui.screen();
        try {
            if (action.isEmpty() || action.startsWith("#")) return;
            if (action.startsWith("/")) {
                dispatcher.execute(action.substring(1), SOURCE);
            } else if (player == null && List.of("velocity", "teleport", "sprint", "fly", "elytra", "ride", "boat").contains(words[0])) {
                out.println("no player");
            } else if (screen == null && List.of("click", "type", "escape", "show").contains(words[0])) {
                out.println("no screen");
            } else {
                act(words, rest, action, player, screen);
            }
        } catch (CommandSyntaxException failure) {
            out.println("error: " + failure.getMessage());
        } catch (NumberFormatException badArguments) {
            out.println("bad arguments: " + action);
        }
    }

    private static void act(String[] words, String rest, String action, LocalPlayer player, Screen screen) {
        switch (words[0] + (words[0].equals("option") ? " " + words[1] : "")) {
            case "frames" -> {
                int count = Integer.parseInt(words[1]);
                minecraft.renderWorkMs = Double.parseDouble(words[2]);
                for (int frame = 0; frame < count; frame++) minecraft.runTick(true);
                out.println("ran " + count + " frames");
            }
            case "velocity" -> player.setDeltaMovement(new Vec3(number(words[1]), number(words[2]), number(words[3])));
            case "teleport" -> player.setPos(number(words[1]), number(words[2]), number(words[3]));
            case "sprint" -> player.setSprinting(on(words[1]));
            case "fly" -> player.getAbilities().flying = on(words[1]);
            case "elytra" -> player.setFallFlying(on(words[1]));
            case "ride" -> ride(player, on(words[1]) ? new Entity() : null);
            case "boat" -> ride(player, on(words[1]) ? new AbstractBoat() {} : null);
            case "option framerateLimit" -> minecraft.options.framerateLimit().set(Integer.parseInt(words[2]));
            case "option enableVsync" -> minecraft.options.enableVsync().set(on(words[2]));
            case "option renderDistance" -> minecraft.options.renderDistance().set(Integer.parseInt(words[2]));
            case "refresh" -> minecraft.getWindow().setRefreshRate(Integer.parseInt(words[1]));
            case "focus" -> minecraft.windowActive = on(words[1]);
            case "minimize" -> minecraft.getWindow().setMinimized(on(words[1]));
            case "pause" -> minecraft.paused = on(words[1]);
            case "server" -> {
                serverWorkMs = number(words[1]);
                if (minecraft.singleplayerServer != null) minecraft.singleplayerServer.tickWorkMs = serverWorkMs;
            }
            case "world" -> world(words[1]);
            case "modmenu" -> {
                if (MOD_MENU_APIS.isEmpty()) {
                    out.println("no modmenu entrypoint");
                } else {
                    minecraft.gui.setScreen(MOD_MENU_APIS.get(0).getModConfigScreenFactory().create(screen));
                    printScreen();
                }
            }
            case "click" -> click(screen, rest);
            case "type" -> type(screen, rest);
            case "escape" -> {
                screen.onClose();
                printScreen();
            }
            case "show" -> {
                // Ticks first so the screen's cached status lines are filled in.
                screen.tick();
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                screen.extractRenderState(graphics, 0, 0, 0f);
                graphics.lines().forEach(out::println);
            }
            case "hud" -> (minecraft.lastHud().isEmpty() ? List.of("hud: nothing drawn") : minecraft.lastHud()).forEach(out::println);
            default -> out.println("unknown action: " + action);
        }
    }

    private static void click(Screen screen, String label) {
        AbstractButton button = (AbstractButton) screen.children().stream()
                .filter(widget -> widget instanceof AbstractButton && (widget.getMessage().getString().equals(label)
                        || widget.getMessage().getString().startsWith(label + ": ")))
                .findFirst().orElse(null);
        if (button == null) {
            out.println("no button: " + label);
        } else if (!button.active) {
            out.println("inactive: " + button.getMessage().getString());
        } else {
            button.onPress();
            out.println("clicked " + button.getMessage().getString());
            if (minecraft.gui.screen() != screen) printScreen();
        }
    }

    // The label may hold spaces, so the longest field label that starts the text wins.
    private static void type(Screen screen, String labelAndText) {
        EditBox field = null;
        for (AbstractWidget widget : screen.children()) {
            String label = widget.getMessage().getString();
            if (widget instanceof EditBox box && labelAndText.startsWith(label + " ")
                    && (field == null || label.length() > field.getMessage().getString().length())) field = box;
        }
        if (field == null) {
            out.println("no field: " + labelAndText);
        } else if (!field.canConsumeInput()) {
            out.println("not editable: " + field.getMessage().getString());
        } else {
            field.setValue(labelAndText.substring(field.getMessage().getString().length() + 1));
            out.println(field.getMessage().getString() + ": " + field.getValue());
        }
    }

    private static void world(String change) {
        if (change.equals("leave")) {
            minecraft.gui.setScreen(null);
            minecraft.level = null;
            minecraft.player = null;
            minecraft.singleplayerServer = null;
        } else if (change.equals("join")) {
            minecraft.level = new ClientLevel();
            minecraft.player = new LocalPlayer();
            minecraft.player.setPos(0.0, 64.0, 0.0);
            minecraft.singleplayerServer = new MinecraftServer();
            minecraft.singleplayerServer.tickWorkMs = serverWorkMs;
        } else {
            throw new NumberFormatException(change);
        }
    }

    private static void ride(LocalPlayer player, Entity vehicle) {
        if (vehicle == null) player.stopRiding();
        else player.startRiding(vehicle);
    }

    private static void printScreen() {
        Screen screen = minecraft.gui.screen();
        out.println("screen: " + (screen == null ? "none" : screen.getTitle().getString()));
    }

    private static void addMod(String id, String version) {
        ModMetadata metadata = new Metadata(id, () -> version);
        FabricLoader.getInstance().addMod(() -> metadata);
    }

    private static List<Object> entrypoints(JsonObject mod, String key) throws IOException {
        List<Object> instances = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        for (JsonElement entry : all != null && all.has(key) ? all.getAsJsonArray(key) : List.<JsonElement>of()) {
            String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            try {
                instances.add(Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException failure) {
                throw new IOException("Cannot create entrypoint " + className, failure);
            }
        }
        return instances;
    }

    // A word other than on or off is reported like a bad number.
    private static boolean on(String word) {
        if (!word.equals("on") && !word.equals("off")) throw new NumberFormatException(word);
        return word.equals("on");
    }

    private static double number(String word) { return Double.parseDouble(word); }

    private record Metadata(String id, Version version) implements ModMetadata {
        @Override
        public String getId() { return id; }
        @Override
        public Version getVersion() { return version; }
    }
}
