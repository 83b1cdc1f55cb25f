// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager (the game is not served by a registry):
// "plays" a sound by printing `[sound] <id> volume=<v> pitch=<p>` (volume clamped to 0..1 as the engine
// does) and recording it; sounds of a mod namespace must be declared in that mod's assets/<ns>/sounds.json
// (vanilla's are taken as known); tickable sounds are ticked every client tick until they stop.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    /** One sound that was played. */
    public record Played(String id, float volume, float pitch) {
    }

    /** Every sound played so far, in order. */
    public final List<Played> played = Collections.synchronizedList(new ArrayList<>());

    private final List<TickableSoundInstance> ticking = new ArrayList<>();
    private final Map<String, Set<String>> declared = new HashMap<>();
    private final Set<String> warned = new HashSet<>();

    public SoundManager() {
    }

    /** play */
    public synchronized void m_120367_(SoundInstance sound) {
        String id = sound.m_7904_().toString();
        if (!known(id)) {
            if (warned.add(id)) {
                System.out.println("[sound] Unable to play unknown soundEvent: " + id);
            }
            return;
        }
        float volume = Math.max(0.0F, Math.min(1.0F, sound.m_7769_()));
        float pitch = Math.max(0.5F, Math.min(2.0F, sound.m_7783_()));
        if (volume == 0.0F && !sound.m_7784_()) {
            return;
        }
        played.add(new Played(id, volume, pitch));
        System.out.println(String.format(Locale.ROOT, "[sound] %s volume=%.2f pitch=%.2f", id, volume, pitch));
        if (sound instanceof TickableSoundInstance tickable && !ticking.contains(tickable)) {
            ticking.add(tickable);
        }
    }

    /** Host: the client tick; tickable sounds tick and are dropped once stopped. */
    public synchronized void tick() {
        for (TickableSoundInstance sound : new ArrayList<>(ticking)) {
            if (sound.m_7801_()) {
                ticking.remove(sound);
                continue;
            }
            sound.m_7788_();
            if (sound.m_7801_()) {
                ticking.remove(sound);
            }
        }
    }

    /** Host: the tickable sounds still playing. */
    public synchronized List<TickableSoundInstance> playing() {
        return List.copyOf(ticking);
    }

    private boolean known(String id) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        if (namespace.equals("minecraft")) {
            return true;
        }
        // Sounds are read once per namespace and kept; the game rereads sounds.json on each
        // resource reload.
        return declared.computeIfAbsent(namespace, SoundManager::readDeclared).contains(path);
    }

    private static Set<String> readDeclared(String namespace) {
        Set<String> names = new HashSet<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = SoundManager.class.getClassLoader();
            }
            Enumeration<URL> files = loader.getResources("assets/" + namespace + "/sounds.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    names.addAll(json.keySet());
                }
            }
        } catch (Exception e) {
            // On failure the names read so far stay; with none, every sound of the namespace
            // counts as unknown.
            System.out.println("[sound] Could not read sounds.json of " + namespace + ": " + e);
        }
        return names;
    }
}
