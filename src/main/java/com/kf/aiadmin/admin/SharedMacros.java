/*
 * Keeps a list of shared prompt macros in memory, backed by a JSON file in the config folder. init
 * sets the file path and then loads it, and all returns the current list under the same lock that
 * load uses. When the file is missing, load writes two default entries and uses them. Otherwise it
 * parses the file, skipping malformed or blank entries and shortening long fields.
 */
package com.kf.aiadmin.admin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kf.aiadmin.AiAdminMod;

import dev.architectury.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * A small persisted list of shared prompt macros, stored as JSON in the config folder.
 */
public final class SharedMacros {

    public record Entry(String name, String prompt, boolean autoSend) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Object LOCK = new Object();

    /**
     * Always an unmodifiable list, which load replaces as a whole rather than editing in place.
     */
    private static List<Entry> macros = List.of();
    private static Path path;

    /**
     * Until this runs, path is null, so load returns at once and all keeps returning the empty
     * list.
     */
    public static void init() {
        path = Platform.getConfigFolder().resolve("ai_admin_macros.json");
        load();
    }

    public static List<Entry> all() {
        synchronized (LOCK) {
            return macros;
        }
    }

    private static void load() {
        synchronized (LOCK) {
            try {
                if (path == null) return;
                if (!Files.exists(path)) {
                    List<Entry> defaults = new ArrayList<>();
                    defaults.add(new Entry("Server Status", "Give me a quick status report of the server", true));
                    defaults.add(new Entry("Day", "time set day", true));
                    saveFile(defaults);
                    macros = List.copyOf(defaults);
                    return;
                }
                JsonArray arr = GSON.fromJson(Files.readString(path), JsonArray.class);
                List<Entry> loaded = new ArrayList<>();
                if (arr != null) {
                    for (JsonElement el : arr) {
                        if (!el.isJsonObject()) continue;
                        JsonObject obj = el.getAsJsonObject();
                        String name = obj.has("name") ? obj.get("name").getAsString() : "";
                        String prompt = obj.has("prompt") ? obj.get("prompt").getAsString() : "";
                        // A missing autoSend key counts as true, so only an explicit false turns
                        // auto-send off.
                        boolean autoSend = !obj.has("autoSend") || obj.get("autoSend").getAsBoolean();
                        // Entries with a missing or blank name or prompt are dropped rather than
                        // kept with empty text.
                        if (!name.isBlank() && !prompt.isBlank()) {
                            // Longer values are cut, for example a 30-character name keeps its
                            // first 24 characters.
                            loaded.add(new Entry(truncate(name, 24), truncate(prompt, 512), autoSend));
                        }
                    }
                }
                macros = List.copyOf(loaded);
            } catch (Exception e) {
                AiAdminMod.LOGGER.error("[{}] Failed to read shared macro list", AiAdminMod.MOD_ID, e);
                macros = List.of();
            }
        }
    }

    /**
     * Writes the entries as a pretty-printed JSON array that replaces any existing file.
     */
    private static void saveFile(List<Entry> entries) throws Exception {
        JsonArray arr = new JsonArray();
        for (Entry e : entries) {
            JsonObject obj = new JsonObject();
            obj.addProperty("name", e.name());
            obj.addProperty("prompt", e.prompt());
            obj.addProperty("autoSend", e.autoSend());
            arr.add(obj);
        }
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        Files.writeString(path, GSON.toJson(arr), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    private static String truncate(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max);
    }

    private SharedMacros() {}
}
