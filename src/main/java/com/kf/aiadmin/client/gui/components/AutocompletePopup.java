/*
 * Shows autocomplete suggestions above an anchor point in two steps that keep no state. layout
 * turns the items into a Layout record. The caller passes that same Layout to render and uses
 * Layout.hit to map mouse positions to row indices. Both steps use ROW_H and PAD, so the rows
 * render draws match the indices hit returns. Selection, time and fade opacity are supplied on
 * each call.
 */
package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.client.autocomplete.AutocompleteEngine;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Popup d'autocomplétion : liste de suggestions au-dessus du champ de chat,
 * fondu via alpha, l'item sélectionné s'illumine.
 * Rendu pur/stateless.
 */
public final class AutocompletePopup {

    public static final int ROW_H = 12;
    public static final int PAD = 2;

    public record Layout(int x, int y, int w, int h, int count) {
        /** Index de la ligne sous la souris, ou -1. */
        public int hit(double mx, double my) {
            if (mx < x || mx >= x + w || my < y || my >= y + h) return -1;
            // The row is the offset below the top padding divided by the row height: y 100, my 120
            // gives (120-100-2)/12 = 1. Points in the top padding give a small negative value that
            // the int cast turns to 0. Points in the bottom padding give count, which is rejected.
            int idx = (int) ((my - y - PAD) / ROW_H);
            return idx >= 0 && idx < count ? idx : -1;
        }
    }

    /**
     * Calcule la géométrie du popup, juste au-dessus d'un (anchorX, anchorY).
     * La largeur s'adapte au contenu, bornée à inputWidth.
     */
    public static Layout layout(Font font, List<AutocompleteEngine.Suggestion> items,
                                 int anchorX, int anchorY, int inputWidth) {
        int n = items.size();
        int maxW = 80;
        for (AutocompleteEngine.Suggestion s : items) {
            // A row needs value width plus category width plus a 6 px gap and 28 px margin, with a
            // floor of 80: a 50 px value and 30 px category give 114.
            maxW = Math.max(maxW, font.m_92895_(s.value()) + font.m_92895_(s.category()) + 6 + 28);
        }
        // Width never exceeds inputWidth; values too wide for it are shortened in render.
        int w = Math.min(inputWidth, maxW);
        int h = n * ROW_H + PAD * 2;
        // The popup's bottom sits 4 px above anchorY: three items give h = 3*12 + 2*2 = 40, so y =
        // anchorY - 44.
        int y = anchorY - h - 4;
        return new Layout(anchorX, y, w, h, n);
    }

    /** Rend le popup (fondu via alpha). Affiche une hint "TAB" à droite. */
    public static void render(GuiGraphics g, Font font, List<AutocompleteEngine.Suggestion> items,
                              Layout l, int selectedIndex, long nowMs, float alpha) {
        // An empty list draws nothing, not even the panel.
        if (items.isEmpty()) return;
        // ombre + panneau
        g.m_280509_(l.x() + 2, l.y() + 3, l.x() + l.w() + 2, l.y() + l.h() + 3,
                AdminTheme.alpha(AdminTheme.SHADOW, alpha));
        g.m_280509_(l.x(), l.y(), l.x() + l.w(), l.y() + l.h(),
                AdminTheme.alpha(AdminTheme.WINDOW_HEADER, alpha));
        g.m_280637_(l.x(), l.y(), l.w(), l.h(),
                AdminTheme.alpha(AdminTheme.BORDER_HI, alpha));
        // accent supérieur
        g.m_280509_(l.x(), l.y(), l.x() + l.w(), l.y() + 1,
                AdminTheme.alpha(AdminTheme.ACCENT_SOFT, alpha));

        int rowY = l.y() + PAD;
        for (int i = 0; i < items.size(); i++) {
            AutocompleteEngine.Suggestion s = items.get(i);
            // A selectedIndex outside 0..size-1 highlights no row.
            boolean sel = i == selectedIndex;
            if (sel) {
                g.m_280509_(l.x() + 1, rowY, l.x() + l.w() - 1, rowY + ROW_H,
                        AdminTheme.alpha(AdminTheme.ACCENT, alpha * 0.2f));
                g.m_280509_(l.x() + 1, rowY, l.x() + 3, rowY + ROW_H,
                        AdminTheme.alpha(AdminTheme.ACCENT, alpha * (0.55f + 0.35f * AdminAnim.pulse(nowMs, 700))));
            }
            String val = s.value();
            // Room left for the value after the right-aligned category and margins. A wider value
            // is replaced by m_92834_ at width max(20, valMax - 4), followed by "..".
            int valMax = l.w() - font.m_92895_(s.category()) - 18;
            if (font.m_92895_(val) > valMax) val = font.m_92834_(val, Math.max(20, valMax - 4)) + "..";
            g.m_280056_(font, val, l.x() + 6, rowY + 2,
                    AdminTheme.alpha(sel ? AdminTheme.TEXT : AdminTheme.TEXT_DIM, alpha), false);
            String cat = s.category();
            g.m_280056_(font, cat, l.x() + l.w() - font.m_92895_(cat) - 5, rowY + 2,
                    AdminTheme.alpha(sel ? AdminTheme.ACCENT : AdminTheme.TEXT_FAINT, alpha), false);
            rowY += ROW_H;
        }

        // hint "TAB" à droite au-dessus du popup
        String tab = "TAB";
        // The hint is drawn 8 px above the Layout box, outside the area that hit tests.
        g.m_280056_(font, tab, l.x() + l.w() - font.m_92895_(tab) - 4, l.y() - 8,
                AdminTheme.alpha(AdminTheme.TEXT_FAINT, alpha), false);
    }

    private AutocompletePopup() {}
}
