// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation (the game is not served by a registry):
// a namespaced id (namespace:path) validated with the game's character rules.
package net.minecraft.resources;

public class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Throws IllegalArgumentException, unlike Minecraft, which throws its own
        // ResourceLocationException, a RuntimeException that is not an IllegalArgumentException.
        if (!isValidNamespace(namespace)) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!isValidPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        this(namespaceOf(id), pathOf(id));
    }

    private static String namespaceOf(String id) {
        int colon = id.indexOf(':');
        return colon > 0 ? id.substring(0, colon) : DEFAULT_NAMESPACE;
    }

    private static String pathOf(String id) {
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    /** tryParse: the id, or null when it is not a valid resource location. */
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        String namespace = namespaceOf(id);
        String path = pathOf(id);
        if (!isValidNamespace(namespace) || !isValidPath(path)) return null;
        return new ResourceLocation(namespace, path);
    }

    public static boolean isValidNamespace(String namespace) {
        // An empty namespace is invalid in this stub, unlike Minecraft, which accepts it.
        if (namespace == null || namespace.isEmpty()) return false;
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public static boolean isValidPath(String path) {
        // An empty path is invalid in this stub, so tryParse("minecraft:") gives null, unlike
        // Minecraft, which accepts an empty path.
        if (path == null || path.isEmpty()) return false;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }
}
