// Stand-in for Minecraft's net.minecraft.locale.Language (the game is not served by a registry): the en_us
// table, loaded once from every assets/<namespace>/lang/en_us.json that the class loader sees.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class Language {
    private static volatile Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = table;
    }

    /** getInstance */
    public static Language m_128107_() {
        // The table is loaded once and never replaced; the game swaps the instance when the
        // selected language changes.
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

    private static Map<String, String> loadFromClasspath() {
        Map<String, String> table = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        try {
            // Every namespace's en_us.json is merged here; the game's default instance reads only
            // the minecraft namespace's file.
            for (URL url : Collections.list(loader.getResources("assets"))) {
                URI uri = url.toURI();
                Path assets = "jar".equals(uri.getScheme()) ? jarFileSystem(uri).getPath("/assets") : Path.of(uri);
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
            }
        } catch (IOException | URISyntaxException e) {
            System.err.println("[Language] Could not read the lang files: " + e);
        }
        return table;
    }

    private static FileSystem jarFileSystem(URI uri) throws IOException {
        try {
            return FileSystems.newFileSystem(uri, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            return FileSystems.getFileSystem(uri);
        }
    }

    private static void read(InputStream in, Map<String, String> table) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                // Values are stored unchanged; the game's loader rewrites numeric format
                // specifiers such as %d to %s.
                table.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
