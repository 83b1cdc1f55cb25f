// Stand-in for Minecraft's net.minecraft.server.packs.repository.Pack (the game is not served by a registry):
// a resource pack the repository found: id, title, whether it is always on, and where its files are.
package net.minecraft.server.packs.repository;

import java.nio.file.Path;

import net.minecraft.network.chat.Component;

public class Pack {
    private final String id;
    private final Component title;
    private final boolean required;
    private final Path path;

    public Pack(String id, Component title, boolean required, Path path) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.path = path;
    }

    /** getId */
    public String m_10446_() {
        return id;
    }

    /** getTitle */
    public Component m_10429_() {
        return title;
    }

    /** isRequired */
    public boolean m_10449_() {
        return required;
    }

    /** Host: the pack's folder or zip, null for a built-in pack. */
    public Path path() {
        return path;
    }
}
