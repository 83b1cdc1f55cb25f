// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget (the game is not served by a registry):
// the main framebuffer's size; binding it does nothing without a GPU.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** bindWrite(setViewport) */
    public void m_83947_(boolean setViewport) {
    }
}
