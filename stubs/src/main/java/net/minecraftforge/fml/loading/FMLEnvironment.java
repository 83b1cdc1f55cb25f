// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment (Forge is not served by a registry): the
// running dist, CLIENT unless the property standin.dist says DEDICATED_SERVER.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = Dist.valueOf(System.getProperty("standin.dist", "CLIENT"));

    private FMLEnvironment() {
    }
}
