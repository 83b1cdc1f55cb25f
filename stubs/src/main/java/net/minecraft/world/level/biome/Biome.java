// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (the game is not served by a registry): a
// biome (its id lives in the holder's key).
package net.minecraft.world.level.biome;

public class Biome {
    public Biome() {
    }
}
