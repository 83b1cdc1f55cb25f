// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem (the game is not served by a registry):
// there is no GPU here, so the state calls the mod makes are accepted and do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean flag) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
