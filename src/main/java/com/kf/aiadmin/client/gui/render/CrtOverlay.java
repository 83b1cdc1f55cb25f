package com.kf.aiadmin.client.gui.render;

import com.kf.aiadmin.client.AiAdminClientConfig;
import com.kf.aiadmin.client.gui.components.AdminTheme;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The subtle retro-CRT overlay drawn over the chat screen.
 *
 * <p>Everything here renders from a tiled scanline texture and a few
 * theme-colored fills. The layers, back-to-front:
 * <ol>
 *   <li>The 4&times;4 scanline texture tiled across the whole frame.</li>
 *   <li>A soft horizontal accent band sweeping top-to-bottom on a 5.2s
 *       cycle.</li>
 *   <li>A faint, breathing full-frame dimming plus a rare one-pixel
 *       glitch line.</li>
 *   <li>Top and bottom edge darkening.</li>
 *   <li>Faint vertical side bands fading toward the center.</li>
 * </ol>
 * Every layer multiplies through {@code alpha}, and nothing is drawn when
 * {@code alpha <= 0.01F}, when {@link AiAdminClientConfig#crtScanlines()} is
 * off, or when the textures are not loaded.
 */
public final class CrtOverlay {
    private CrtOverlay() {
    }

    public static void render(GuiGraphics graphics, int width, int height, long now, float alpha) {
        if (alpha <= 0.01F || !AiAdminClientConfig.crtScanlines()) {
            return;
        }
        if (!UiNoiseTexture.isLoaded()) {
            return;
        }

        float scanAlphaF = alpha * 0.85F;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // 1. Scanline band, tiled 4px vertically across the full frame.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, Math.min(1.0F, scanAlphaF));
        graphics.m_280411_(UiNoiseTexture.SCANLINES, 0, 0, width, height, 0.0F, 0.0F, width, height, UiNoiseTexture.SCAN_SIZE, UiNoiseTexture.SCAN_SIZE);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        // 2. Analog sweep: a soft band moving top->bottom on a slow cycle.
        long sweepPeriod = 5200L;
        float sweepPhase = (float) (now % sweepPeriod) / (float) sweepPeriod;
        int sweepY = Math.round(sweepPhase * (height + 160.0F)) - 80;
        int bandFull = AdminTheme.alpha(AdminTheme.ACCENT, 0.045F * scanAlphaF);
        int fadeOut = 0x00000000;
        int bandHeight = 30;
        graphics.m_280024_(0, sweepY, width, sweepY + bandHeight, fadeOut, bandFull);
        graphics.m_280024_(0, sweepY + bandHeight, width, sweepY + bandHeight + 32, bandFull, fadeOut);

        // 3. Subtle flicker: very low-opacity overall dimming breathes on a
        //    ~93ms beat, plus a rare (~every ~7s) short burst on a faint row.
        float flicker = 0.016F + 0.014F * (float) Math.sin(now / 93.0);
        graphics.m_280509_(0, 0, width, height, AdminTheme.alpha(0xFF000000, flicker * scanAlphaF));

        long burstCycle = 6800L;
        long burstPhase = now % burstCycle;
        if (burstPhase < 130L) {
            int burstY = (int) ((burstPhase * 37L + (now / burstCycle) * 211L) % Math.max(1, height));
            graphics.m_280509_(0, burstY, width, burstY + 1, AdminTheme.alpha(AdminTheme.TEXT, 0.20F * scanAlphaF));
        }

        // 4. Top/bottom edge darkening for a recessed-screen feel.
        int edgeDark = AdminTheme.alpha(0xFF000000, 0.42F * scanAlphaF);
        graphics.m_280024_(0, 0, width, 54, edgeDark, 0x00000000);
        graphics.m_280024_(0, height - 46, width, height, 0x00000000, edgeDark);

        // 5. Very faint vignette-like vertical glow: side bands that start dark
        //    at the very edge and fade to fully transparent toward the center.
        int sideSteps = 10;
        int sideStrip = 5;
        for (int i = 0; i < sideSteps; i++) {
            float t = (float) i / (float) sideSteps;
            int stripAlpha = (int) (18.0F * (1.0F - t) * scanAlphaF);
            int color = Math.min(255, stripAlpha) << 24;
            graphics.m_280509_(i * sideStrip, 0, (i + 1) * sideStrip, height, color);
            graphics.m_280509_(width - (i + 1) * sideStrip, 0, width - i * sideStrip, height, color);
        }

        RenderSystem.disableBlend();
    }
}
