package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.client.sound.UiSoundManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * Animated, icon-capable button replacing the vanilla {@code Button} look.
 *
 * <p>It is a real {@link Button} (so it hit-tests, registers renderables and receives
 * {@code mouseClicked} via the screen's normal dispatch), but it owns its own draw
 * entirely: hover glow + border, an accent flare along the bottom edge, a
 * hover ease, a click-scale "bounce", and optional pixel glyph + stacked
 * title/subtitle.
 */
public class AdminButton extends Button
{
    protected final Font font;
    protected final List<String> tooltipLines = new ArrayList<>();

    protected String label;
    protected final String subtitle;
    protected String[] icon;
    protected int accentColor = AdminTheme.ACCENT;

    /** 0..1 hover ease. */
    protected float hoverT;
    /** 0..1 press bounce, decays back to 0. */
    protected float pressT;
    /** Stagger delay so a row of buttons appears in a cascade. */
    protected long appearDelayMs;

    protected long lastMs;
    protected long pressStartMs = -1;
    private boolean wasHovered;

    public AdminButton(int x, int y, int w, int h, String[] icon, String label, String subtitle, Button.OnPress onPress)
    {
        super(x, y, w, h, Component.m_237113_(label == null ? "" : label), onPress, Button.f_252438_);
        this.font = Minecraft.m_91087_().f_91062_;
        this.icon = icon;
        this.label = label == null ? "" : label;
        this.subtitle = subtitle;
        this.lastMs = AdminAnim.now();
    }

    /** Replace the label text (and the narration component) at runtime. */
    public AdminButton setLabel(String label)
    {
        this.label = label == null ? "" : label;
        this.m_93666_(Component.m_237113_(this.label));
        return this;
    }

    /** Swap the pixel glyph at runtime. */
    public AdminButton setIcon(String[] icon)
    {
        this.icon = icon;
        return this;
    }

    public AdminButton tooltip(String... lines)
    {
        tooltipLines.clear();
        for (String l : lines)
        {
            if (l != null && !l.isEmpty())
            {
                tooltipLines.add(l);
            }
        }
        return this;
    }

    public AdminButton accent(int color)
    {
        this.accentColor = color;
        return this;
    }

    public AdminButton appearDelay(long delayMs)
    {
        this.appearDelayMs = delayMs;
        return this;
    }

    public boolean hasTooltip()
    {
        return !tooltipLines.isEmpty();
    }

    public List<String> tooltipLines()
    {
        return tooltipLines;
    }

    /* ------------------------------------------------------------------ */

    /** Advance hover + hover-sound tracking and decay the press bounce. */
    protected void updateHoverState(int mouseX, int mouseY)
    {
        long now = AdminAnim.now();
        float dt = Math.min(60f, now - lastMs);
        lastMs = now;

        boolean hov = this.m_198029_() && this.f_93623_;
        hoverT = AdminAnim.approach(hoverT, hov ? 1f : 0f, dt / 100f);

        if (hov && !wasHovered)
        {
            UiSoundManager.hover();
        }
        wasHovered = hov;

        if (pressStartMs >= 0)
        {
            pressT = Math.max(0f, 1f - (now - pressStartMs) / 150f);
            if (pressT <= 0f)
            {
                pressStartMs = -1;
            }
        }
    }

    /**
     * Apply the hover-grow + click-bounce scale around the button centre. Always performs
     * a matched push/pop, so callers must pair this with {@link #endScale}.
     */
    protected void beginScale(GuiGraphics g)
    {
        float s = (1f + 0.05f * hoverT) * (1f - 0.025f * pressT);
        float cx = this.m_252754_() + this.f_93618_ / 2f;
        float cy = this.m_252907_() + this.f_93619_ / 2f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, cy, 0f);
        g.m_280168_().m_85841_(s, s, 1f);
        g.m_280168_().m_252880_(-cx, -cy, 0f);
    }

    protected void endScale(GuiGraphics g)
    {
        g.m_280168_().m_85849_();
    }

    /** Two accent outlines around the button, fading in with hover. */
    protected void drawGlow(GuiGraphics g, float alpha)
    {
        drawGlow(g, alpha, 0);
    }

    protected void drawGlow(GuiGraphics g, float alpha, int yOff)
    {
        if (hoverT <= 0.03f)
        {
            return;
        }
        int c = AdminTheme.alpha(AdminTheme.GLOW, alpha * hoverT);
        g.m_280637_(this.m_252754_() - 2, this.m_252907_() - 2 + yOff, this.f_93618_ + 4, this.f_93619_ + 4, c);
        g.m_280637_(this.m_252754_() - 1, this.m_252907_() - 1 + yOff, this.f_93618_ + 2, this.f_93619_ + 2,
            AdminTheme.alpha(AdminTheme.GLOW, alpha * hoverT * 1.6f));
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick)
    {
        long now = AdminAnim.now();
        updateHoverState(mouseX, mouseY);
        float appear = AdminAnim.easeOutCubic(AdminAnim.progress(AdminUiClock.openMs() + appearDelayMs, 190L, now));
        float dim = this.f_93623_ ? 1f : 0.45f;
        float a = appear * dim;

        boolean pressed = pressT > 0.35f;

        // Surface: lift slightly on hover, darken on press.
        int base = this.f_93623_ ? AdminTheme.PANEL : AdminTheme.shade(AdminTheme.PANEL, 0.82f);
        int hoverCol = this.f_93623_ ? AdminTheme.lerpColor(base, accentColor, 0.16f) : base;
        int faceA = AdminTheme.lerpColor(base, hoverCol, hoverT);
        if (pressed)
        {
            faceA = AdminTheme.shade(faceA, 0.90f);
        }

        int borderBase = AdminTheme.lerpColor(AdminTheme.BORDER, this.f_93623_ ? AdminTheme.lerpColor(AdminTheme.BORDER_HI, accentColor, 0.45f) : AdminTheme.BORDER, hoverT);
        int textColor = AdminTheme.lerpColor(AdminTheme.TEXT_DIM, AdminTheme.TEXT, hoverT);

        int yOff = -Math.round(hoverT * 1.5f) + (pressed ? 1 : 0) + Math.round((1f - appear) * 4f); // hover-lift + entrance slide

        beginScale(g);
        drawGlow(g, a, yOff);

        // Body gradient + top sheen.
        g.m_280024_(this.m_252754_(), this.m_252907_() + yOff, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_ + yOff,
            AdminTheme.alpha(faceA, a), AdminTheme.alpha(AdminTheme.shade(faceA, 0.9f), a));
        g.m_280509_(this.m_252754_() + 1, this.m_252907_() + 1 + yOff, this.m_252754_() + this.f_93618_ - 1, this.m_252907_() + 2 + yOff,
            AdminTheme.alpha(AdminTheme.lerpColor(faceA, 0xFFFFFFFF, 0.09f), a));

        // Crisp 1px outline.
        g.m_280637_(this.m_252754_(), this.m_252907_() + yOff, this.f_93618_, this.f_93619_, AdminTheme.alpha(borderBase, a));
        // Focus ring (brighter).
        if (this.m_93696_() && this.f_93623_)
        {
            g.m_280637_(this.m_252754_() + 1, this.m_252907_() + 1 + yOff, this.f_93618_ - 2, this.f_93619_ - 2, AdminTheme.alpha(AdminTheme.GLOW, a * 0.8f));
        }
        // Slim accent flare across the southern edge on hover.
        int flare = Math.round(this.f_93618_ * hoverT);
        if (flare > 0)
        {
            g.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ + yOff - 1, this.m_252754_() + flare, this.m_252907_() + this.f_93619_ + yOff, AdminTheme.alpha(accentColor, a * 0.9f));
        }

        // Content: glyph + stacked label/subtitle (or centered label + glyph).
        int pad = 8;
        int maxText = Math.max(8, this.f_93618_ - pad * 2 - (icon != null ? 17 : 0));
        String shown = fit(font, label, maxText);
        int textW = font.m_92895_(shown);
        int glyphPx = 8; // 8x8 glyph scaled 1x
        int glyphX = this.m_252754_() + pad + 6;
        int centerY = this.m_252907_() + this.f_93619_ / 2 + yOff;

        if (subtitle != null)
        {
            int blockH = 11 + 8;
            int y0 = this.m_252907_() + (this.f_93619_ - blockH) / 2 + yOff;
            int textX = this.m_252754_() + pad + 2;
            if (icon != null)
            {
                drawIconPlate(g, glyphX, centerY, a);
                textX = this.m_252754_() + pad + glyphPx + 10;
            }
            int subMax = Math.max(8, this.m_252754_() + this.f_93618_ - pad - textX);
            String sub = fit(font, subtitle, subMax);
            g.m_280056_(font, shown, textX, y0, AdminTheme.alpha(textColor, a), false);
            g.m_280056_(font, sub, textX, y0 + 10, AdminTheme.alpha(AdminTheme.TEXT_FAINT, a), false);
        }
        else
        {
            int contentW = textW + (icon != null ? glyphPx + 8 : 0);
            int startX = this.m_252754_() + (this.f_93618_ - contentW) / 2;
            int textY = this.m_252907_() + (this.f_93619_ - 8) / 2 + yOff;
            if (icon != null)
            {
                drawIconPlate(g, startX + glyphPx / 2 + 2, centerY, a);
                startX += glyphPx + 8;
            }
            g.m_280056_(font, shown, startX, textY, AdminTheme.alpha(textColor, a), false);
        }

        endScale(g);
    }

    /** Accent-tinted 12px glyph plate centred on ({@code cx},{@code cy}). */
    protected void drawIconPlate(GuiGraphics g, int cx, int cy, float a)
    {
        int s = 12;
        int x = cx - s / 2;
        int y = cy - s / 2;
        int bg = AdminTheme.lerpColor(AdminTheme.PANEL, accentColor, 0.16f);
        g.m_280509_(x, y, x + s, y + s, AdminTheme.alpha(bg, a));
        g.m_280637_(x, y, s, s, AdminTheme.alpha(AdminTheme.lerpColor(AdminTheme.BORDER, accentColor, 0.4f), a * 0.8f));
        int glyphColor = AdminTheme.lerpColor(AdminTheme.TEXT_DIM, accentColor, hoverT);
        AdminIcons.draw(g, icon, x + 2, y + 2, 1, AdminTheme.alpha(glyphColor, a));
    }

    /** Truncate {@code s} with an ellipsis so it fits {@code maxW} pixels. */
    public static String fit(Font font, String s, int maxW)
    {
        if (s == null || s.isEmpty())
        {
            return "";
        }
        if (font.m_92895_(s) <= maxW)
        {
            return s;
        }
        String ell = "...";
        int ellW = font.m_92895_(ell);
        String out = s;
        while (!out.isEmpty() && font.m_92895_(out) + ellW > maxW)
        {
            out = out.substring(0, out.length() - 1);
        }
        return out.isEmpty() ? "" : out + ell;
    }

    @Override
    public void m_7435_(SoundManager soundManager)
    {
        // start the click bounce and play the UI click instead of the vanilla click sound
        pressStartMs = AdminAnim.now();
        pressT = 1f;
        UiSoundManager.click();
    }

    /** Helper to assign a staggered delay for a vertical/horizontal row of buttons. */
    public static long stagger(int index, long baseMs)
    {
        return baseMs + index * 34L;
    }

    public boolean contains(double mx, double my)
    {
        return mx >= this.m_252754_() && mx < this.m_252754_() + this.f_93618_ && my >= this.m_252907_() && my < this.m_252907_() + this.f_93619_;
    }

    public static boolean inScreen(Screen screen, int mx, int my)
    {
        return mx >= 0 && my >= 0 && mx < screen.f_96543_ && my < screen.f_96544_;
    }
}
