/*
 * Keeps one in-memory AiSettings instance behind a shared lock and mirrors it to a pretty-printed
 * JSON file. init must run first to resolve the path and load the file; get returns the cached
 * instance, and save replaces it and then rewrites the file. A missing file, or one whose content
 * lacks a provider or model, is overwritten with the settings already held. Read and write
 * failures are only logged.
 */
package com.kf.aiadmin.admin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kf.aiadmin.AiAdminMod;

import dev.architectury.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Reads/writes the user's AI provider settings at {@code config/ai_admin.json}
 * in the platform's config folder.
 */
public final class AiAdminConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Object LOCK = new Object();

    private static Path configPath;
    /**
     * Starts as defaults so get has a value before init runs or when the file is unusable.
     */
    private static AiSettings settings = AiSettings.defaults();

    private AiAdminConfig() {}

    public static void init() {
        configPath = Platform.getConfigFolder().resolve("ai_admin.json");
        load();
    }

    private static void load() {
        synchronized (LOCK) {
            try {
                if (Files.exists(configPath)) {
                    String json = Files.readString(configPath);
                    AiSettings loaded = GSON.fromJson(json, AiSettings.class);
                    // A parsed object missing provider or model is rejected, and the file is
                    // rewritten from the settings already held.
                    if (loaded != null && loaded.provider() != null && loaded.model() != null) {
                        settings = loaded;
                    } else {
                        saveInternal(settings);
                    }
                } else {
                    saveInternal(settings);
                }
            } catch (Exception e) {
                AiAdminMod.LOGGER.error("[{}] Failed to read AI config", AiAdminMod.MOD_ID, e);
            }
        }
    }

    public static AiSettings get() {
        synchronized (LOCK) {
            return settings;
        }
    }

    public static void save(AiSettings newSettings) {
        synchronized (LOCK) {
            saveInternal(newSettings);
        }
    }

    /**
     * Takes no lock itself; both callers already hold LOCK.
     */
    private static void saveInternal(AiSettings newSettings) {
        // Assigned before the write, so the in-memory value changes even if writing the file
        // fails.
        settings = newSettings;
        try {
            // Resolves the path here as well, so a save before init still has a target.
            if (configPath == null) {
                configPath = Platform.getConfigFolder().resolve("ai_admin.json");
            }
            if (configPath.getParent() != null) {
                Files.createDirectories(configPath.getParent());
            }
            Files.writeString(configPath, GSON.toJson(newSettings),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (Exception e) {
            AiAdminMod.LOGGER.error("[{}] Failed to write AI config", AiAdminMod.MOD_ID, e);
        }
    }
}
