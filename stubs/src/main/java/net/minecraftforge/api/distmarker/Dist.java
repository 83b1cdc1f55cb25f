// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist (Forge is not served by a registry): the physical side.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
