// Stand-in for Minecraft's net.minecraft.client.gui.Font (the game is not served by a registry):
// a font with a fixed advance of 6 px per character and a line height of 9; formatting codes take no room.
package net.minecraft.client.gui;

public class Font {
    public static final int ADVANCE = 6;

    /** lineHeight */
    public final int f_92710_ = 9;

    public Font() {
    }

    /** width(text) */
    public int m_92895_(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += ADVANCE;
        }
        return width;
    }

    /** plainSubstrByWidth(text, maxWidth): the longest start of the text that fits. */
    public String m_92834_(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        int end = 0;
        while (end < text.length() && m_92895_(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }
}
