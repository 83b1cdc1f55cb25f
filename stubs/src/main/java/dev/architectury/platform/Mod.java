// Stand-in for Architectury's dev.architectury.platform.Mod (Architectury is not served by a registry): a loaded mod's metadata.
package dev.architectury.platform;

public interface Mod {
    String getModId();

    String getVersion();

    String getName();
}
