// Stand-in for Minecraft's net.minecraft.network.chat.Component (the game is not served by a registry):
// literal or translatable text; translatable keys resolve through net.minecraft.locale.Language.
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }

    /** The text with translations resolved. */
    String getString();
}
