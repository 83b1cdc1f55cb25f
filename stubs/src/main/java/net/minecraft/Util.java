// Stand-in for Minecraft's net.minecraft.Util (the game is not served by a registry): the monotonic millisecond clock.
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** Milliseconds from the monotonic clock, like the game's getMillis. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
