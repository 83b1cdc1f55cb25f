// Stand-in for Minecraft's net.minecraft.locale.Language (the game is not served by a registry): the en_us
// table, loaded once from every assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[a-z0-9_.-]+/lang/en_us\\.json");
    private static volatile Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    /** getInstance */
    public static Language m_128107_() {
        Language result = instance;
        if (result == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(loadFromClasspath());
                result = instance;
            }
        }
        return result;
    }

    /** getOrDefault: the translation, or the key itself when there is none. */
    public String m_6834_(String key) {
        return table.getOrDefault(key, key);
    }

    /** has */
    public boolean m_6722_(String key) {
        return table.containsKey(key);
    }

    private static Map<String, String> loadFromClasspath() {
        Map<String, String> table = new HashMap<>();
        String classPath = System.getProperty("java.class.path", "");
        for (String entry : classPath.split(File.pathSeparator)) {
            if (entry.isEmpty()) continue;
            Path path = Path.of(entry);
            try {
                if (Files.isDirectory(path)) {
                    Path assets = path.resolve("assets");
                    if (!Files.isDirectory(assets)) continue;
                    try (Stream<Path> namespaces = Files.list(assets)) {
                        for (Path ns : (Iterable<Path>) namespaces::iterator) {
                            Path file = ns.resolve("lang").resolve("en_us.json");
                            if (Files.isRegularFile(file)) {
                                try (InputStream in = Files.newInputStream(file)) {
                                    read(in, table);
                                }
                            }
                        }
                    }
                } else if (Files.isRegularFile(path) && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(path.toFile())) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry je = entries.nextElement();
                            if (LANG_FILE.matcher(je.getName()).matches()) {
                                try (InputStream in = jar.getInputStream(je)) {
                                    read(in, table);
                                }
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[Language] Skipping " + entry + ": " + e);
            }
        }
        return table;
    }

    private static void read(InputStream in, Map<String, String> table) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                table.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
