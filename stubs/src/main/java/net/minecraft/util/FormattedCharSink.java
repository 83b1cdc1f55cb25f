// Stand-in for Minecraft's net.minecraft.util.FormattedCharSink (the game is not served by a registry):
// receives one styled code point; false stops the iteration.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
