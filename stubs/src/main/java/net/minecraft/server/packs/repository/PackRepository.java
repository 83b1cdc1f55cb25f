// Stand-in for Minecraft's net.minecraft.server.packs.repository.PackRepository (the game is not served by a
// registry): the client's packs: the built-in ones (always selected, at the bottom) and every folder or .zip
// in <game>/resourcepacks that holds a pack.mcmeta, its id being file/<file name> as in the game; which of them
// are selected.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import net.minecraft.network.chat.Component;

public class PackRepository {
    private final Path folder;
    private Map<String, Pack> available = new LinkedHashMap<>();
    private List<Pack> selected = List.of();

    public PackRepository(Path folder) {
        this.folder = folder;
        // This stub scans the folder and selects the built-in packs at once; the game's repository
        // stays empty until reload is called.
        m_10506_();
        m_10509_(List.of());
    }

    /** reload: scans the packs again; a selected pack that is gone is dropped. */
    public synchronized void m_10506_() {
        List<String> keep = new ArrayList<>(m_10523_());
        Map<String, Pack> found = new LinkedHashMap<>();
        found.put("vanilla", new Pack("vanilla", Component.m_237113_("Default"), true, null));
        found.put("mod_resources", new Pack("mod_resources", Component.m_237113_("Mod Resources"), true, null));
        if (Files.isDirectory(folder)) {
            try (Stream<Path> entries = Files.list(folder)) {
                entries.sorted().forEach(entry -> {
                    String name = entry.getFileName().toString();
                    if (hasMetadata(entry)) {
                        found.put("file/" + name, new Pack("file/" + name, Component.m_237113_(name), false, entry));
                    }
                });
            } catch (IOException e) {
                System.out.println("[resources] Could not list " + folder + ": " + e);
            }
        }
        available = found;
        selected = rebuildSelected(keep);
    }

    private static boolean hasMetadata(Path entry) {
        if (Files.isDirectory(entry)) {
            return Files.isRegularFile(entry.resolve("pack.mcmeta"));
        }
        if (Files.isRegularFile(entry) && entry.getFileName().toString().endsWith(".zip")) {
            try (ZipFile zip = new ZipFile(entry.toFile())) {
                return zip.getEntry("pack.mcmeta") != null;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    private List<Pack> rebuildSelected(Collection<String> ids) {
        List<Pack> result = new ArrayList<>();
        for (String id : ids) {
            Pack pack = available.get(id);
            if (pack != null && !result.contains(pack)) {
                result.add(pack);
            }
        }
        int bottom = 0;
        for (Pack pack : available.values()) {
            if (pack.m_10449_() && !result.contains(pack)) {
                result.add(bottom++, pack);
            }
        }
        return List.copyOf(result);
    }

    /** setSelected */
    public synchronized void m_10509_(Collection<String> ids) {
        selected = rebuildSelected(ids);
    }

    /** addPack: selects an available pack on top; false when unknown or already selected. */
    public synchronized boolean m_275855_(String id) {
        Pack pack = available.get(id);
        if (pack == null || selected.contains(pack)) {
            return false;
        }
        List<Pack> list = new ArrayList<>(selected);
        list.add(pack);
        selected = List.copyOf(list);
        return true;
    }

    /** getAvailablePacks */
    public synchronized Collection<Pack> m_10519_() {
        return List.copyOf(available.values());
    }

    /** getSelectedIds */
    public synchronized Collection<String> m_10523_() {
        List<String> ids = new ArrayList<>();
        for (Pack pack : selected) {
            ids.add(pack.m_10446_());
        }
        return ids;
    }

    /** getSelectedPacks */
    public synchronized Collection<Pack> m_10524_() {
        return selected;
    }
}
