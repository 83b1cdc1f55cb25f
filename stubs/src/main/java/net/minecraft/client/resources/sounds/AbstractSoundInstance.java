// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractSoundInstance (the game is not served
// by a registry): a sound's id, volume, pitch, looping and position.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final RandomSource random;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected Attenuation attenuation = Attenuation.LINEAR;
    protected boolean relative;

    /**
     * The source argument is dropped here; the game's instance keeps it and reports it through
     * getSource.
     */
    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.random = random;
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }

    @Override
    public boolean m_7775_() {
        return looping;
    }

    @Override
    public boolean m_7796_() {
        return relative;
    }

    @Override
    public float m_7769_() {
        return volume;
    }

    @Override
    public float m_7783_() {
        return pitch;
    }

    @Override
    public Attenuation m_7438_() {
        return attenuation;
    }
}
