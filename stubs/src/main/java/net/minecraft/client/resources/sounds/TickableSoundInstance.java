// Stand-in for Minecraft's net.minecraft.client.resources.sounds.TickableSoundInstance (the game is not
// served by a registry): a sound the sound manager ticks every client tick until it says it stopped.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    /** isStopped */
    boolean m_7801_();

    /** tick */
    void m_7788_();
}
