package dev.syvolor.frameguard.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;

/**
 * Reads and writes frameguard.json. Every failure is logged and answered with defaults or false,
 * never thrown to the caller.
 */
public final class ConfigStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path file;
    private final Logger logger;

    public ConfigStore(Path file, Logger logger) {
        this.file = file;
        this.logger = logger;
    }

    /**
     * A missing file gives the defaults and writes them. An unreadable or malformed file gives the
     * defaults and is left as it is, so a hand edit is not overwritten.
     */
    public FrameGuardConfig load() {
        if (!Files.exists(file)) {
            FrameGuardConfig defaults = FrameGuardConfig.defaults();
            save(defaults);
            return defaults;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            FrameGuardConfig loaded = GSON.fromJson(reader, FrameGuardConfig.class);
            if (loaded == null) throw new JsonParseException("the file is empty");
            return loaded.validated();
        } catch (IOException | RuntimeException failure) {
            logger.warn("Could not read {}; using the defaults", file, failure);
            return FrameGuardConfig.defaults();
        }
    }

    /**
     * Writes a temporary file beside the target and moves it over the target, so a crash never
     * leaves half a file.
     */
    public boolean save(FrameGuardConfig config) {
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(temporary, GSON.toJson(config), StandardCharsets.UTF_8);
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException | RuntimeException failure) {
            logger.error("Could not save {}", file, failure);
            return false;
        }
    }
}
