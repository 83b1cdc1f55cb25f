// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture (the game is not served by a
// registry): a texture the texture manager holds, with its filter flags.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    protected boolean blur;
    protected boolean mipmap;

    /** setFilter(blur, mipmap) */
    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    @Override
    public void close() {
    }
}
