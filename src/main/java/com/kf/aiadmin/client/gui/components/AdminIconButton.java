/*
 * Draws a square, text-free button around a centered 8x8 glyph, recomputing colors, alpha and
 * vertical offset every frame from the hover, press and appear animation values. Rendering updates
 * hover state first, then draws glow, background, highlight, border, an optional inner GLOW
 * outline and the glyph between beginScale and endScale.
 */
package com.kf.aiadmin.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Square icon-only button (no text): the glyph is centered and accent-tinted on hover. */
public class AdminIconButton extends AdminButton
{
    /**
     * Width and height both come from size, so the button is always square.
     */
    public AdminIconButton(int x, int y, int size, String[] icon, Button.OnPress onPress)
    {
        super(x, y, size, size, icon, "", null, onPress);
    }

    /** Icon button carrying an accessible label for screen readers. */
    public AdminIconButton(int x, int y, int size, String[] icon, String narrationLabel, Button.OnPress onPress)
    {
        super(x, y, size, size, icon, narrationLabel, null, onPress);
        // narrationLabel also goes to m_93666_ as a literal Component, besides being passed to the
        // super constructor as the label.
        this.m_93666_(Component.m_237113_(narrationLabel));
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick)
    {
        long now = AdminAnim.now();
        updateHoverState(mouseX, mouseY);
        float appear = AdminAnim.easeOutCubic(AdminAnim.progress(AdminUiClock.openMs() + appearDelayMs, 190L, now));
        // Alpha follows the appear factor and drops to 45% of it while f_93623_ is false.
        float a = appear * (this.f_93623_ ? 1f : 0.45f);

        int bg = AdminTheme.lerpColor(AdminTheme.PANEL, AdminTheme.lerpColor(AdminTheme.PANEL, accentColor, 0.18f), hoverT);
        int border = AdminTheme.lerpColor(AdminTheme.BORDER, this.f_93623_ ? AdminTheme.lerpColor(AdminTheme.BORDER_HI, accentColor, 0.4f) : AdminTheme.BORDER, hoverT);
        int glyph = AdminTheme.lerpColor(AdminTheme.TEXT_DIM, accentColor, hoverT);
        // Hover lifts up to 2px (Math.round(1.5f) is 2), pressT above 0.35 pushes down 1px, and an
        // unfinished appear starts up to 4px lower; full hover while pressed gives -2 + 1 = -1.
        int yOff = -Math.round(hoverT * 1.5f) + (pressT > 0.35f ? 1 : 0) + Math.round((1f - appear) * 4f);

        int glyphPx = 8;
        // Centers the 8px glyph drawn at scale 1: a 16px button gives gx = x + 4.
        int gx = this.m_252754_() + (this.f_93618_ - glyphPx) / 2;
        int gy = this.m_252907_() + (this.f_93619_ - glyphPx) / 2 + yOff;

        // All drawing below sits between beginScale and endScale, which are called as a matching
        // pair.
        beginScale(g);
        drawGlow(g, a, yOff);
        g.m_280024_(this.m_252754_(), this.m_252907_() + yOff, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_ + yOff,
            AdminTheme.alpha(bg, a), AdminTheme.alpha(AdminTheme.shade(bg, 0.9f), a));
        g.m_280509_(this.m_252754_() + 1, this.m_252907_() + 1 + yOff, this.m_252754_() + this.f_93618_ - 1, this.m_252907_() + 2 + yOff,
            AdminTheme.alpha(AdminTheme.lerpColor(bg, 0xFFFFFFFF, 0.09f), a));
        g.m_280637_(this.m_252754_(), this.m_252907_() + yOff, this.f_93618_, this.f_93619_, AdminTheme.alpha(border, a));
        // The inner GLOW outline needs both m_93696_() and f_93623_ to be true.
        if (this.m_93696_() && this.f_93623_)
        {
            g.m_280637_(this.m_252754_() + 1, this.m_252907_() + 1 + yOff, this.f_93618_ - 2, this.f_93619_ - 2, AdminTheme.alpha(AdminTheme.GLOW, a * 0.8f));
        }
        AdminIcons.draw(g, icon, gx, gy, 1, AdminTheme.alpha(glyph, a));
        endScale(g);
    }
}
