// Stand-in for Minecraft's net.minecraft.util.Mth (the game is not served by a registry): the math helpers the mod uses.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** clamp */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
