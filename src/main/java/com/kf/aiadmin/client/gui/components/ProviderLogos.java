/*
 * Maps each AiProvider value to an 8x8 monogram and a tint color, and draws them either as a
 * square plate or as a plate followed by a text label. drawPlate joins the two: it blends the tint
 * into the theme's panel and border colors for the badge, then offsets and scales the glyph to fit
 * the plate and passes it to AdminIcons.draw. drawChip sets a 12 px plate and the text inside a 16
 * px tall chip. chipWidth repeats its width formula so callers can lay out before drawing. A null
 * provider gets the same glyph and color as CUSTOM.
 */
package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.admin.AiProvider;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Provider identity marks drawn from small custom pixel glyphs, each
 * provider getting a monogram on a tinted plate.
 *
 * Glyphs use the AdminIcons bitmap format: 8x8, 'o' = lit ink.
 */
public final class ProviderLogos {

    // -- pixel monograms, 8x8 ------------------------------------------------

    private static final String[] GEMINI = {
            "...oo...",
            "...oo...",
            "..oooo..",
            "oooooooo",
            "..oooo..",
            "...oo...",
            "...oo...",
            "........",
    };
    private static final String[] OPENAI = {
            "..oooo..",
            ".o....o.",
            "o..oo..o",
            "o.o..o.o",
            "o..oo..o",
            ".o....o.",
            "..oooo..",
            "........",
    };
    private static final String[] DEEPSEEK = {
            "........",
            "..o.....",
            ".ooo..o.",
            "oooo.oo.",
            "ooooooo.",
            ".ooooo..",
            "..ooo...",
            "........",
    };
    private static final String[] KIMI = {
            "...ooo..",
            "..oo....",
            ".oo.....",
            ".oo.....",
            ".oo.....",
            "..oo....",
            "...ooo..",
            "........",
    };
    private static final String[] ANTHROPIC = {
            "...oo...",
            "..o..o..",
            "..o..o..",
            ".o....o.",
            ".oooooo.",
            "o......o",
            "o......o",
            "........",
    };
    private static final String[] MISTRAL = {
            "o......o",
            "oo....oo",
            "o.o..o.o",
            "o..oo..o",
            "o......o",
            "o......o",
            "o......o",
            "........",
    };
    private static final String[] MINIMAX = {
            ".oooooo.",
            ".o....o.",
            ".o.oo.o.",
            ".o.oo.o.",
            ".o....o.",
            ".oooooo.",
            "........",
            "........",
    };
    private static final String[] GROQ = {
            "...ooo..",
            "..ooo...",
            ".ooo....",
            "oooooo..",
            "...ooo..",
            "..ooo...",
            ".oo.....",
            "........",
    };
    /**
     * This glyph and OPENCODE use the bottom row; the others leave it blank.
     */
    private static final String[] XAI = {
            "........",
            "o......o",
            ".o....o.",
            "..o..o..",
            "...oo...",
            "..o..o..",
            ".o....o.",
            "o......o",
    };
    private static final String[] QWEN = {
            "........",
            "...oo...",
            "..o..o..",
            ".o....o.",
            ".o....o.",
            "..o..o..",
            "...oo...",
            "........",
    };
    private static final String[] OPENCODE = {
            "........",
            ".oo.....",
            "..oo....",
            "...oo...",
            "..oo....",
            ".oo.....",
            "........",
            "..oooo..",
    };
    private static final String[] CUSTOM = {
            "........",
            "oooooooo",
            "...o....",
            "........",
            "oooooooo",
            "..o.....",
            "........",
            "........",
    };

    /**
     * Resolves a provider's monogram; null falls back to the CUSTOM glyph.
     */
    public static String[] glyph(AiProvider provider) {
        if (provider == null) {
            return CUSTOM;
        }
        // This switch expression names every constant with no default, so a new AiProvider
        // constant will not compile until it is added here and in color.
        return switch (provider) {
            case GEMINI -> GEMINI;
            case OPENAI -> OPENAI;
            case DEEPSEEK -> DEEPSEEK;
            case KIMI -> KIMI;
            case ANTHROPIC -> ANTHROPIC;
            case MISTRAL -> MISTRAL;
            case MINIMAX -> MINIMAX;
            case GROQ -> GROQ;
            case XAI -> XAI;
            case QWEN -> QWEN;
            case OPENCODE -> OPENCODE;
            case CUSTOM -> CUSTOM;
        };
    }

    /**
     * Brand accent used to tint the plate behind the monogram.
     */
    public static int color(AiProvider provider) {
        if (provider == null) {
            // Same value as the CUSTOM case, so null and CUSTOM look alike.
            return 0xFF8A98A8;
        }
        return switch (provider) {
            case GEMINI -> 0xFF4285F4;
            case OPENAI -> 0xFF10A37F;
            case DEEPSEEK -> 0xFF4D6BFE;
            case KIMI -> 0xFF8C7CFF;
            case ANTHROPIC -> 0xFFD97757;
            case MISTRAL -> 0xFFFF7000;
            case MINIMAX -> 0xFFE2165E;
            case GROQ -> 0xFFF55036;
            case XAI -> 0xFFE8EEF5;
            case QWEN -> 0xFF615CED;
            case OPENCODE -> 0xFF43D9C3;
            case CUSTOM -> 0xFF8A98A8;
        };
    }

    /**
     * Draws a branded plate: dark tinted badge + monogram in brand color.
     */
    public static void drawPlate(GuiGraphics graphics, AiProvider provider, int x, int y, int size, float alpha) {
        int tint = color(provider);
        // The badge is the panel color moved 14% toward the tint, and the border below moves 55%
        // toward it, so the brand shows more on the edge than the fill.
        int bg = AdminTheme.lerpColor(AdminTheme.PANEL, tint, 0.14F);
        graphics.m_280509_(x, y, x + size, y + size, AdminTheme.alpha(bg, alpha * 0.95F));
        graphics.m_280637_(x, y, size, size, AdminTheme.alpha(
                AdminTheme.lerpColor(AdminTheme.BORDER, tint, 0.55F), alpha));
        // One-pixel strip just inside the top edge, in the tint at a quarter of the alpha.
        graphics.m_280509_(x + 1, y + 1, x + size - 1, y + 2, AdminTheme.alpha(tint, alpha * 0.25F));

        // The glyph fills the plate less 5 px, with 0.6 as the smallest scale; e.g. size 12 gives
        // 0.875, a 7 px glyph and an offset of 2.5, while size 9 gives 0.5, raised to 0.6.
        float scale = Math.max(0.6F, (size - 5) / 8.0F);
        float gx = x + (size - 8.0F * scale) / 2.0F;
        float gy = y + (size - 8.0F * scale) / 2.0F;
        var pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(gx, gy, 0.0F);
        pose.m_85841_(scale, scale, 1.0F);
        // The glyph is drawn at the origin with unit pixel size and the pose supplies position and
        // scale, which lets the centering use fractional offsets.
        AdminIcons.draw(graphics, glyph(provider), 0, 0, 1, AdminTheme.alpha(tint, alpha));
        // Closes the pose change opened above so the offset and scale do not carry into later
        // drawing.
        pose.m_85849_();
    }

    /**
     * Draws a plate plus a label chip.
     */
    public static void drawChip(GuiGraphics graphics, Font font, AiProvider provider, String text,
                                int x, int y, float alpha) {
        int plate = 12;
        int textW = font.m_92895_(text);
        // Plate 12 plus a 6 px gap, the text width and 7 px right padding; e.g. 30 px of text
        // gives a chip 55 px wide.
        int w = plate + 6 + textW + 7;
        graphics.m_280509_(x, y, x + w, y + 16, AdminTheme.alpha(AdminTheme.PANEL, alpha * 0.82F));
        graphics.m_280637_(x, y, w, 16, AdminTheme.alpha(AdminTheme.BORDER, alpha));
        // A 2 px inset puts the 12 px plate in the middle of the 16 px chip height.
        drawPlate(graphics, provider, x + 2, y + 2, plate, alpha);
        graphics.m_280056_(font, text, x + plate + 6, y + 4,
                AdminTheme.alpha(AdminTheme.TEXT_DIM, alpha), false);
    }

    public static int chipWidth(Font font, String text) {
        // Must stay equal to the width drawChip computes, or layouts built from it will not match
        // the drawn chip.
        return 12 + 6 + font.m_92895_(text) + 7;
    }

    private ProviderLogos() {
    }
}
