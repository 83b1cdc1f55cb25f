// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (the game is not served by a registry): the sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER
}
