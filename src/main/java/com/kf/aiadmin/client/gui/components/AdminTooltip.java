/*
 * Draws a multi-line tooltip near the mouse, keeping no state between calls. It sizes the box to
 * the widest line and places it above and right of the cursor. It then flips or clamps the box to
 * keep it on screen before drawing shadow, panel, border, accent bar and text.
 */
package com.kf.aiadmin.client.gui.components;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Tooltip custom : panneau sombre + bordure + petite ligne accent, fondu local.
 * La première ligne (titre) en couleur pleine, les suivantes atténuées.
 */
public final class AdminTooltip {

    private AdminTooltip() {}

    public static void render(GuiGraphics g, Font font, List<String> lines, int mx, int my,
                              int screenW, int screenH, float alpha) {
        // A null or empty list draws nothing.
        if (lines == null || lines.isEmpty()) return;
        int w = 0;
        for (String l : lines) w = Math.max(w, font.m_92895_(l));
        int padX = 6;
        int padY = 4;
        int lineH = 10;
        int boxW = w + padX * 2;
        int h = lines.size() * lineH + padY * 2;
        int x = mx + 10;
        int y = my - h - 6;
        // If the box would pass the right edge, it flips to the cursor's left: mx 300, boxW 100,
        // screenW 380 gives 410 > 378, so x becomes 192.
        if (x + boxW > screenW - 2) x = mx - boxW - 8;
        if (y < 2) y = my + 14;
        // If the box is too high it drops below the cursor, and this bottom clamp runs last, so it
        // overrides that choice on short screens.
        if (y + h > screenH - 2) y = screenH - h - 2;

        // Final opacity is alpha times 0.96, capped at 1.
        float a = Math.min(1f, alpha * 0.96f);
        g.m_280509_(x + 1, y + 2, x + boxW + 2, y + h + 3, AdminTheme.alpha(AdminTheme.SHADOW, a * 0.6f));
        g.m_280509_(x, y, x + boxW, y + h, AdminTheme.alpha(0xF30D1218, a));
        g.m_280637_(x, y, boxW, h, AdminTheme.alpha(AdminTheme.BORDER_HI, a));
        g.m_280509_(x, y, x + 1, y + h, AdminTheme.alpha(AdminTheme.ACCENT, a)); // barre accent

        int ty = y + padY;
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i);
            int color = i == 0 ? AdminTheme.TEXT : AdminTheme.TEXT_DIM;
            g.m_280056_(font, l, x + padX, ty, AdminTheme.alpha(color, a), false);
            ty += lineH;
        }
    }
}
