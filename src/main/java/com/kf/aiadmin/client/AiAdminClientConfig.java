package com.kf.aiadmin.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kf.aiadmin.AiAdminMod;

import dev.architectury.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Per-player client preferences, persisted to config/ai_admin_client.json.
 *
 * <p>Separate from the server's config: these are UI/UX choices (theme, UI
 * scale, sounds, keybinds) that belong to the local player.
 */
public final class AiAdminClientConfig {

    /**
     * Persisted by name(), so renaming a constant makes existing configs fall back to DARK.
     */
    public enum Theme {
        DARK, CYBERPUNK, VANILLA, RETRO
    }

    /** Retro console colour palette. */
    public enum RetroPalette {
        /** Green phosphor. */
        PHOSPHOR,
        /** Warm amber phosphor, like an amber monochrome monitor. */
        AMBER,
        /** Magenta and cyan neon. */
        SYNTHWAVE
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Serialises save and load, so a load and a save in this process never overlap.
     */
    private static final Object LOCK = new Object();

    private static Path path;
    /**
     * The defaults stay in place when the file is missing or unreadable.
     */
    private static Data data = new Data();

    /** JSON model. Field names persist verbatim - never rename them. */
    public static final class Data {
        /** Stored by enum name so unknown themes degrade gracefully to DARK. */
        public String theme = Theme.DARK.name();
        /** Active retro palette, stored by enum name (see {@link RetroPalette}). */
        public String retroPalette = RetroPalette.PHOSPHOR.name();
        /** CRT scanline overlay, default on. */
        public boolean crtScanlines = true;
        /** UI scale multiplier, clamped to [0.75, 1.25] on read. */
        public float uiScale = 1.0f;
        /** 0.5 = transparent ... 1.0 = fully opaque, clamped on read. */
        public float opacity = 1.0f;
        public boolean backgroundBlur = true;
        /** Menu click/hover sounds, 0..1. */
        public float uiVolume = 1.0f;
        /** AI chatter + action-result sounds, 0..1. */
        public float aiVolume = 1.0f;
        public boolean soundsEnabled = true;

        // Keybinds, stored as InputConstants key names. Empty string = keep the
        // registered default. Applied at client init.
        public String keyOpen = "";
        public String keyMacro1 = "";
        public String keyMacro2 = "";
        public String keyMacro3 = "";
        public String keyConfirm = "";
        public String keyCancel = "";
    }

    private AiAdminClientConfig() {}

    /** Loads the client config if it exists. Safe to call more than once. */
    public static void init() {
        path = Platform.getConfigFolder().resolve("ai_admin_client.json");
        load();
    }

    public static Theme theme() {
        try {
            return Theme.valueOf(data.theme);
        } catch (IllegalArgumentException e) {
            return Theme.DARK;
        }
    }

    public static void setTheme(Theme theme) {
        data.theme = theme.name();
        save();
    }

    public static RetroPalette retroPalette() {
        try {
            return RetroPalette.valueOf(data.retroPalette);
        } catch (IllegalArgumentException | NullPointerException e) {
            return RetroPalette.PHOSPHOR;
        }
    }

    public static void setRetroPalette(RetroPalette palette) {
        data.retroPalette = palette.name();
        save();
    }

    public static boolean crtScanlines() {
        return data.crtScanlines;
    }

    public static void setCrtScanlines(boolean enabled) {
        data.crtScanlines = enabled;
        save();
    }

    public static float uiScale() {
        // Clamped on read as well, since the file can hold any value. A stored 2.0 reads back as
        // 1.25.
        return clamp(data.uiScale, 0.75f, 1.25f);
    }

    public static void setUiScale(float scale) {
        data.uiScale = clamp(scale, 0.75f, 1.25f);
        // Not written to disk here; callers persist via save().
    }

    public static float opacity() {
        return clamp(data.opacity, 0.5f, 1.0f);
    }

    /**
     * Like setUiScale, this setter and the ones below change memory only. Nothing reaches disk
     * until save().
     */
    public static void setOpacity(float opacity) {
        data.opacity = clamp(opacity, 0.5f, 1.0f);
    }

    public static boolean backgroundBlur() {
        return data.backgroundBlur;
    }

    public static void setBackgroundBlur(boolean blur) {
        data.backgroundBlur = blur;
    }

    public static float uiVolume() {
        return clamp(data.uiVolume, 0.0f, 1.0f);
    }

    public static void setUiVolume(float volume) {
        data.uiVolume = clamp(volume, 0.0f, 1.0f);
    }

    public static float aiVolume() {
        return clamp(data.aiVolume, 0.0f, 1.0f);
    }

    public static void setAiVolume(float volume) {
        data.aiVolume = clamp(volume, 0.0f, 1.0f);
    }

    public static boolean soundsEnabled() {
        return data.soundsEnabled;
    }

    public static void setSoundsEnabled(boolean enabled) {
        data.soundsEnabled = enabled;
    }

    /** Stored KeyMapping key name for {@code id}, or "" when unset/default. */
    public static String keybind(String id) {
        // Ids must match the Binding.configId values in AiAdminClient. Any other id reads as "",
        // which keeps the default key.
        return switch (id) {
            case "open" -> data.keyOpen;
            case "macro1" -> data.keyMacro1;
            case "macro2" -> data.keyMacro2;
            case "macro3" -> data.keyMacro3;
            case "confirm" -> data.keyConfirm;
            case "cancel" -> data.keyCancel;
            default -> "";
        };
    }

    /** Persists the KeyMapping key name for {@code id} ("" restores the default). */
    public static void setKeybind(String id, String value) {
        switch (id) {
            // Null is stored as "", which restores the default key at the next init.
            case "open" -> data.keyOpen = value == null ? "" : value;
            case "macro1" -> data.keyMacro1 = value == null ? "" : value;
            case "macro2" -> data.keyMacro2 = value == null ? "" : value;
            case "macro3" -> data.keyMacro3 = value == null ? "" : value;
            case "confirm" -> data.keyConfirm = value == null ? "" : value;
            case "cancel" -> data.keyCancel = value == null ? "" : value;
            // Unknown ids return before save(), so nothing is written.
            default -> { return; }
        }
        save();
    }

    /** Writes the config to disk. */
    public static void save() {
        synchronized (LOCK) {
            try {
                // Lets save() work even if init() has not run yet.
                if (path == null) {
                    path = Platform.getConfigFolder().resolve("ai_admin_client.json");
                }
                if (path.getParent() != null) {
                    Files.createDirectories(path.getParent());
                }
                // CREATE plus TRUNCATE_EXISTING replaces the whole file on every save.
                Files.writeString(path, GSON.toJson(data),
                        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            } catch (Exception e) {
                // Failures are only logged. Callers are not told, and the in-memory values stay as
                // they were set.
                AiAdminMod.LOGGER.warn("[{}] Failed to write client config", AiAdminMod.MOD_ID, e);
            }
        }
    }

    private static void load() {
        synchronized (LOCK) {
            try {
                // Before init, or when no file exists yet, the current values are kept.
                if (path == null || !Files.exists(path)) {
                    return;
                }
                Data loaded = GSON.fromJson(Files.readString(path), Data.class);
                // Gson returns null for an empty file, which keeps the current data. Fields absent
                // from the JSON keep their Data defaults.
                if (loaded != null) {
                    data = loaded;
                }
            } catch (Exception e) {
                AiAdminMod.LOGGER.warn("[{}] Failed to read client config", AiAdminMod.MOD_ID, e);
            }
        }
    }

    private static float clamp(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }
}
