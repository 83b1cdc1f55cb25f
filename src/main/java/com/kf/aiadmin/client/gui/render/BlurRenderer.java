/*
 * Blurs the world behind a screen with a post-processing shader chain, but only when the config
 * allows it and a level is loaded. The chain is built lazily on the first call and resized
 * whenever the window's framebuffer size changes. Any throwable while building or running the
 * chain sets a sticky failure flag and releases the chain through close, so render returns false
 * and callers draw their plain overlay instead.
 */
package com.kf.aiadmin.client.gui.render;

import com.kf.aiadmin.AiAdminMod;
import com.kf.aiadmin.client.AiAdminClientConfig;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;

public final class BlurRenderer {
    private static final ResourceLocation BLUR_CHAIN =
            new ResourceLocation("ai_admin", "shaders/post/aiadmin_blur.json");
    private static PostChain chain;
    /**
     * Nothing here resets this flag, so one failure keeps blur off from then on.
     */
    private static boolean failed;
    /**
     * -1 never matches a real framebuffer size, so the first render after creation or close always
     * resizes the chain.
     */
    private static int width = -1;
    private static int height = -1;

    private BlurRenderer() {
    }

    public static boolean render(Minecraft minecraft, float partialTick) {
        if (!AiAdminClientConfig.backgroundBlur() || failed || minecraft.f_91073_ == null) {
            return false;
        }
        try {
            if (chain == null) {
                chain = new PostChain(
                        minecraft.m_91097_(),
                        minecraft.m_91098_(),
                        minecraft.m_91385_(),
                        BLUR_CHAIN
                );
            }

            Window window = minecraft.m_91268_();
            int framebufferWidth = window.m_85441_();
            int framebufferHeight = window.m_85442_();
            if (framebufferWidth != width || framebufferHeight != height) {
                width = framebufferWidth;
                height = framebufferHeight;
                chain.m_110025_(width, height);
            }

            chain.m_110023_(partialTick);
            // Rebinds the main target and restores blend and depth state so later GUI drawing
            // lands over the blurred frame.
            minecraft.m_91385_().m_83947_(false);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            return true;
        } catch (Throwable error) {
            failed = true;
            close();
            AiAdminMod.LOGGER.warn("[{}] Background blur unavailable, falling back to overlay", AiAdminMod.MOD_ID, error);
            return false;
        }
    }

    public static void close() {
        if (chain != null) {
            try {
                chain.close();
            } catch (Throwable ignored) {
            }
            chain = null;
        }
        width = -1;
        height = -1;
    }
}
