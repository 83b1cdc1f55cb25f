// Stand-in for Minecraft's net.minecraft.server.packs.resources.IoSupplier (the game is not served by a
// registry): opens something that may fail with an IOException.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
