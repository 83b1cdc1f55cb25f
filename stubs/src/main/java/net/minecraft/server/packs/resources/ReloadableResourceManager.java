// Stand-in for Minecraft's net.minecraft.server.packs.resources.ReloadableResourceManager (the game is not
// served by a registry): client assets from the selected resource packs (the top pack wins), then from the
// classpath, where the game's and the mods' own assets are (the built-in packs).
package net.minecraft.server.packs.resources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;

public class ReloadableResourceManager implements ResourceManager {
    private volatile List<Pack> packs = List.of();

    public ReloadableResourceManager() {
    }

    /** Host: the packs to read, bottom first (what a reload hands over). */
    public void setPacks(List<Pack> selected) {
        this.packs = List.copyOf(selected);
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        String text = id.toString();
        int colon = text.indexOf(':');
        String file = "assets/" + text.substring(0, colon) + "/" + text.substring(colon + 1);
        List<Pack> current = new ArrayList<>(packs);
        for (int i = current.size() - 1; i >= 0; i--) {
            Pack pack = current.get(i);
            Path root = pack.path();
            if (root == null) {
                continue;
            }
            if (Files.isDirectory(root)) {
                Path found = root.resolve(file);
                if (Files.isRegularFile(found)) {
                    return Optional.of(new Resource(() -> Files.newInputStream(found)));
                }
            } else if (inZip(root, file)) {
                return Optional.of(new Resource(() -> readZipEntry(root, file)));
            }
        }
        // Unlike the game, whose manager answers only from its loaded packs, this stub falls back
        // to the classpath when no selected pack has the file, so a resource can be found even
        // with no packs set.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ReloadableResourceManager.class.getClassLoader();
        }
        URL url = loader.getResource(file);
        if (url == null) {
            return Optional.empty();
        }
        return Optional.of(new Resource(url::openStream));
    }

    private static boolean inZip(Path zip, String file) {
        try (ZipFile archive = new ZipFile(zip.toFile())) {
            return archive.getEntry(file) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private static ByteArrayInputStream readZipEntry(Path zip, String file) throws IOException {
        try (ZipFile archive = new ZipFile(zip.toFile())) {
            ZipEntry entry = archive.getEntry(file);
            if (entry == null) {
                throw new IOException("Missing " + file + " in " + zip);
            }
            return new ByteArrayInputStream(archive.getInputStream(entry).readAllBytes());
        }
    }
}
