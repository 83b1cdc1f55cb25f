// Stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture (the game is not served by a
// registry): a texture made from an in-memory image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    /**
     * Unlike the game, nothing is uploaded.
     */
    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
