// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (the game is not served by a registry):
// a literal text or a translation key.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String translationKey;

    MutableComponent(String literal, String translationKey) {
        this.literal = literal;
        this.translationKey = translationKey;
    }

    @Override
    public String getString() {
        return literal != null ? literal : Language.m_128107_().m_6834_(translationKey);
    }

    @Override
    public String toString() {
        return literal != null ? "literal{" + literal + "}" : "translation{key='" + translationKey + "'}";
    }
}
