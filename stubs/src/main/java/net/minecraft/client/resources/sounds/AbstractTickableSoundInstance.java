// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractTickableSoundInstance (the game is
// not served by a registry): a sound of a sound event that is ticked until it says it is stopped.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound.m_11660_(), source, random);
    }
}
