// Stand-in for Minecraft's net.minecraft.network.chat.Style (the game is not served by a registry): the
// (here always plain) style of chat text.
package net.minecraft.network.chat;

public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style();

    private Style() {
    }
}
