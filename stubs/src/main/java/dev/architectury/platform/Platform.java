// Stand-in for Architectury's dev.architectury.platform.Platform (Architectury is not served by a registry):
// the game and config folders (property standin.gameDir, default "run") and the loaded mods, read from every
// META-INF/mods.toml on the classpath.
package dev.architectury.platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Platform {
    private static volatile Map<String, Mod> mods;

    private Platform() {
    }

    public static Path getGameFolder() {
        // The folder comes from the standin.gameDir property or a relative run folder, unlike
        // Architectury, which returns the mod loader's game directory.
        return Path.of(System.getProperty("standin.gameDir", "run"));
    }

    public static Path getConfigFolder() {
        Path config = getGameFolder().resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }

    public static Collection<Mod> getMods() {
        return loadedMods().values();
    }

    private static Map<String, Mod> loadedMods() {
        Map<String, Mod> result = mods;
        if (result == null) {
            synchronized (Platform.class) {
                if (mods == null) mods = Collections.unmodifiableMap(readModsTomls());
                result = mods;
            }
        }
        return result;
    }

    private record ModInfo(String getModId, String getVersion, String getName) implements Mod {
    }

    private static Map<String, Mod> readModsTomls() {
        Map<String, Mod> found = new LinkedHashMap<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = Platform.class.getClassLoader();
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                try (InputStream in = url.openStream()) {
                    for (Map<String, String> entry : readModsSections(new String(in.readAllBytes(), StandardCharsets.UTF_8))) {
                        String id = entry.get("modId");
                        if (id == null || found.containsKey(id)) continue;
                        // Values are kept as written, so a version of ${file.jarVersion} stays
                        // literal, unlike Forge, which fills it in from the jar manifest.
                        found.put(id, new ModInfo(id, entry.getOrDefault("version", "0.0NONE"),
                                entry.getOrDefault("displayName", id)));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    /** The key = value pairs of each [[mods]] table; strings may be '...', "..." or multi-line '''...'''. */
    static List<Map<String, String>> readModsSections(String toml) {
        List<Map<String, String>> sections = new ArrayList<>();
        Map<String, String> current = null;
        String[] lines = toml.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[")) {
                current = line.equals("[[mods]]") ? new HashMap<>() : null;
                if (current != null) sections.add(current);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String key = line.substring(0, eq).trim();
            String raw = line.substring(eq + 1).trim();
            String value;
            if (raw.startsWith("'''") || raw.startsWith("\"\"\"")) {
                String quote = raw.substring(0, 3);
                StringBuilder sb = new StringBuilder(raw.substring(3));
                while (sb.indexOf(quote) < 0 && i + 1 < lines.length) {
                    sb.append('\n').append(lines[++i]);
                }
                int end = sb.indexOf(quote);
                value = end < 0 ? sb.toString() : sb.substring(0, end);
            } else if (raw.startsWith("\"") || raw.startsWith("'")) {
                // A quoted string ends at the next matching quote and no escapes are processed,
                // unlike TOML, where a double-quoted basic string honours backslash escapes.
                int end = raw.indexOf(raw.charAt(0), 1);
                value = end < 0 ? raw.substring(1) : raw.substring(1, end);
            } else {
                int hash = raw.indexOf('#');
                value = (hash < 0 ? raw : raw.substring(0, hash)).trim();
            }
            if (current != null) current.put(key, value);
        }
        return sections;
    }
}
