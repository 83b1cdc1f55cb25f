package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.client.gui.render.UiNoiseTexture;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Reusable composite panel renderers built from flat fills and outlines, with
 * an optional sharp pixel-art frame when {@link AdminTheme#PIXEL_BORDER} is set.
 */
public final class AdminPanel {

    private AdminPanel() {}

    /** Main window / modal frame. */
    public static void window(GuiGraphics graphics, int x, int y, int w, int h, float opacity) {
        // The pixel style returns early, so none of the halo, accent or highlight layers below are
        // drawn over the sharp frame.
        if (AdminTheme.PIXEL_BORDER) {
            // sharp double border + dark drop shadow
            graphics.m_280509_(x + 3, y + 4, x + w + 3, y + h + 4, AdminTheme.alpha(AdminTheme.SHADOW, opacity));
            graphics.m_280509_(x, y, x + w, y + h, AdminTheme.alpha(AdminTheme.WINDOW, opacity));
            // The outer ring at -2 is the row and column the corner ticks later overdraw.
            graphics.m_280637_(x - 2, y - 2, w + 4, h + 4, AdminTheme.alpha(AdminTheme.BORDER, opacity));
            graphics.m_280637_(x - 1, y - 1, w + 2, h + 2, AdminTheme.alpha(AdminTheme.TOP_EDGE, opacity * 0.6f));
            graphics.m_280637_(x + 1, y + 1, w - 2, h - 2, AdminTheme.alpha(AdminTheme.SEPARATOR, opacity));
            // chunky pixel corner ticks
            drawPixelCorners(graphics, x, y, w, h, opacity);
            // Grain goes last so it covers the body and every frame line drawn before it.
            noise(graphics, x, y, w, h, opacity * 0.9f);
            return;
        }
        // shadow
        graphics.m_280509_(x + 3, y + 4, x + w + 4, y + h + 4, AdminTheme.alpha(AdminTheme.SHADOW, opacity));
        // pixel-neon halo behind the frame
        graphics.m_280637_(x - 3, y - 3, w + 6, h + 6, AdminTheme.alpha(AdminTheme.GLOW, opacity * 0.45f));
        graphics.m_280637_(x - 2, y - 2, w + 4, h + 4, AdminTheme.alpha(AdminTheme.GLOW, opacity * 0.9f));
        // body
        graphics.m_280509_(x, y, x + w, y + h, AdminTheme.alpha(AdminTheme.WINDOW, opacity));
        // bright stroke just outside the body, then the regular border
        graphics.m_280637_(x - 1, y - 1, w + 2, h + 2, AdminTheme.alpha(AdminTheme.BORDER_HI, opacity * 0.9f));
        graphics.m_280637_(x, y, w, h, AdminTheme.alpha(AdminTheme.BORDER, opacity));
        // inner top highlight
        graphics.m_280509_(x + 8, y + 1, x + w - 8, y + 2,
                AdminTheme.alpha(AdminTheme.lerpColor(AdminTheme.TOP_EDGE, 0xFFFFFFFF, 0.22f), opacity * 0.5f));
        // accent line along the very top like a title-bar bezel
        graphics.m_280509_(x + 1, y, x + Math.min(w - 1, 92), y + 1, AdminTheme.alpha(AdminTheme.ACCENT_SOFT, opacity));
        noise(graphics, x, y, w, h, opacity * 0.9f);
    }

    /** Title-bar band shaded slightly darker towards the bottom. */
    public static void header(GuiGraphics graphics, int x, int y, int w, int h, float opacity) {
        graphics.m_280024_(x, y, x + w, y + h,
                AdminTheme.alpha(AdminTheme.WINDOW_HEADER, opacity),
                AdminTheme.alpha(AdminTheme.shade(AdminTheme.WINDOW_HEADER, 0.92f), opacity));
        // These two bottom rows use the band's last two pixels, with the accent sitting right
        // above them.
        graphics.m_280509_(x, y + h - 2, x + w, y + h - 1, AdminTheme.alpha(AdminTheme.SEPARATOR, opacity));
        graphics.m_280509_(x, y + h - 1, x + w, y + h, AdminTheme.alpha(AdminTheme.BORDER, opacity));
        // short accent line at the lower left of the band
        graphics.m_280509_(x, y + h - 3, x + Math.min(w, 44), y + h - 2, AdminTheme.alpha(AdminTheme.ACCENT_SOFT, opacity));
        // dotted pixel ticks along the top edge of the band
        if (AdminTheme.PIXEL_BORDER) {
            // Ticks start 8 pixels in, repeat every 12 and stay 8 pixels from the right; w = 40
            // gives ticks at 8 and 20, and no ticks when w is 16 or less.
            for (int tx = 8; tx < w - 8; tx += 12) {
                graphics.m_280509_(x + tx, y, x + tx + 1, y + 1, AdminTheme.alpha(AdminTheme.TOP_EDGE, opacity * 0.45f));
            }
        }
    }

    /** Section/container card. */
    public static void section(GuiGraphics graphics, int x, int y, int w, int h, float opacity) {
        graphics.m_280509_(x, y, x + w, y + h, AdminTheme.alpha(AdminTheme.CONVERSATION, opacity));
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + 2,
                AdminTheme.alpha(AdminTheme.lerpColor(AdminTheme.CONVERSATION, 0xFFFFFFFF, 0.035f), opacity));
        graphics.m_280637_(x, y, w, h, AdminTheme.alpha(AdminTheme.BORDER, opacity));
        if (AdminTheme.PIXEL_BORDER) {
            graphics.m_280509_(x + 1, y + 1, x + 7, y + 2, AdminTheme.alpha(AdminTheme.ACCENT, opacity * 0.8f));
        }
    }

    /** Thin horizontal separator line across a width. */
    public static void separator(GuiGraphics graphics, int x1, int x2, int y, float opacity) {
        graphics.m_280509_(x1, y, x2, y + 1, AdminTheme.alpha(AdminTheme.SEPARATOR, opacity));
    }

    /** Short accent mark used under titles. */
    public static void titleAccent(GuiGraphics graphics, int x, int y, float opacity) {
        // The solid accent runs 26 pixels and the soft tail adds 8 more, 34 in total.
        graphics.m_280509_(x, y, x + 26, y + 1, AdminTheme.alpha(AdminTheme.ACCENT, opacity));
        graphics.m_280509_(x + 26, y, x + 34, y + 1, AdminTheme.alpha(AdminTheme.ACCENT_SOFT, opacity));
    }

    /** Four L-shaped chunky pixel corner ticks just outside the frame. */
    private static void drawPixelCorners(GuiGraphics graphics, int x, int y, int w, int h, float opacity) {
        // Each arm is 12 pixels long and 1 pixel thick, laid on the outer ring at -2 and at w + 1
        // / h + 1.
        int len = 12;
        int c = AdminTheme.alpha(AdminTheme.ACCENT, opacity);
        // top-left
        graphics.m_280509_(x - 2, y - 2, x - 2 + len, y - 1, c);
        graphics.m_280509_(x - 2, y - 2, x - 1, y - 2 + len, c);
        // top-right
        graphics.m_280509_(x + w + 1 - len, y - 2, x + w + 2, y - 1, c);
        graphics.m_280509_(x + w + 1, y - 2, x + w + 2, y - 2 + len, c);
        // bottom-left
        graphics.m_280509_(x - 2, y + h + 1, x - 2 + len, y + h + 2, c);
        graphics.m_280509_(x - 2, y + h + 1 - len, x - 1, y + h + 2, c);
        // bottom-right
        graphics.m_280509_(x + w + 1 - len, y + h + 1, x + w + 2, y + h + 2, c);
        graphics.m_280509_(x + w + 1, y + h + 1 - len, x + w + 2, y + h + 2, c);
    }

    /** Subtle grain overlay across a region. No-op when noise is off / missing. */
    private static void noise(GuiGraphics graphics, int x, int y, int w, int h, float opacity) {
        // An empty or negative region, or a texture that failed to load, draws nothing.
        if (!UiNoiseTexture.isLoaded() || w <= 0 || h <= 0) {
            return;
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The opacity scales the texture's alpha through the shader color, which needs blending
        // enabled.
        RenderSystem.setShaderColor(1f, 1f, 1f, opacity);
        // tile the 64x64 noise texture across the target region
        graphics.m_280411_(UiNoiseTexture.NOISE, x, y, w, h, 0f, 0f, w, h, UiNoiseTexture.NOISE_SIZE, UiNoiseTexture.NOISE_SIZE);
        // The tint must be reset here or every later draw would inherit this opacity.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // Blending is left off afterwards whatever its state was before the call.
        RenderSystem.disableBlend();
    }
}
