/*
 * Draws up to five preset chips from the macro store in a row after a "MACROS" caption, and turns
 * mouse clicks into the index of the chip that was hit. setBounds must be called first because
 * every coordinate comes from it. render lays the chips out again each frame and stores each
 * chip's left edge, its width and how many chips it drew. mouseClicked reads only those stored
 * values, so it reflects the last rendered frame and returns -1 before any render or after an
 * empty one.
 */
package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.client.macro.MacroStore;
import com.kf.aiadmin.client.sound.UiSoundManager;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Macro chip bar -- a row of clickable preset chips.
 */
public final class MacroBar {

    /**
     * Macros beyond this cap are not drawn as chips; they are summed up as a "+N" count after the
     * last chip.
     */
    private static final int MAX_VISIBLE = 5;

    private int x;
    private int y;
    private int w;
    private int h;

    /**
     * Chip under the mouse in the last frame, or -1; keeping it lets the hover sound play only on
     * entering a different chip.
     */
    private int hovered = -1;
    private int visibleCount;
    /**
     * These arrays grow but never shrink, so entries at or past visibleCount are stale and
     * ignored.
     */
    private int[] chipX = new int[0];
    private int[] chipW = new int[0];

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public int height() {
        return h;
    }

    public void render(GuiGraphics graphics, Font font, int mouseX, int mouseY, long now, float alpha) {
        List<MacroStore.Macro> macros = MacroStore.all();
        if (macros.isEmpty()) {
            // Reset so clicks after an empty frame cannot match chips from an earlier frame.
            visibleCount = 0;
            hovered = -1;
            return;
        }

        graphics.m_280056_(font, "MACROS", x, y + (h - 8) / 2,
                AdminTheme.alpha(AdminTheme.TEXT_FAINT, alpha), false);

        int startX = x + font.m_92895_("MACROS") + 7;
        int available = w - (startX - x);
        int count = Math.min(MAX_VISIBLE, macros.size());

        if (chipX.length < count) {
            chipX = new int[count];
            chipW = new int[count];
        }

        int gap = 3;
        int maxChipW = 92;
        int minChipW = 42;
        int totalGaps = (count - 1) * gap;
        // Shares the free width after gaps and a 20 px reserve, clamped to 42..92; e.g. available
        // 300 with 5 chips gives (300-12-20)/5 = 53, while available 100 gives 13, raised to 42,
        // so the row can run past w.
        int perChip = Math.max(minChipW, Math.min(maxChipW, (available - totalGaps - 20) / Math.max(1, count)));

        int cx = startX;
        int newHovered = -1;
        for (int i = 0; i < count; i++) {
            MacroStore.Macro macro = macros.get(i);
            String label = macro.name();
            // A chip is its label width plus 14 but no wider than perChip; the 42 minimum bounds
            // only perChip, so short labels still give narrow chips.
            int chipW = Math.min(perChip, font.m_92895_(label) + 14);
            chipX[i] = cx;
            this.chipW[i] = chipW;

            // Half-open ranges, the same test mouseClicked applies to the stored chip edges.
            boolean hover = mouseX >= cx && mouseX < cx + chipW && mouseY >= y && mouseY < y + h;
            if (hover) {
                newHovered = i;
            }

            int bg = hover ? AdminTheme.lerpColor(AdminTheme.PANEL, AdminTheme.ACCENT, 0.2F) : AdminTheme.PANEL;
            int border = hover ? AdminTheme.ACCENT : AdminTheme.BORDER;

            graphics.m_280509_(cx, y, cx + chipW, y + h, AdminTheme.alpha(bg, alpha));
            graphics.m_280637_(cx, y, chipW, h, AdminTheme.alpha(border, alpha));

            // Auto-send macros get a thin underline at 55% of the chip width, at least 3 px.
            if (macro.autoSend()) {
                graphics.m_280509_(cx, y + h - 2, cx + Math.max(3, (int) (chipW * 0.55F)), y + h - 1,
                        AdminTheme.alpha(AdminTheme.ACCENT_2, alpha * 0.8F));
            }

            // Labels wider than chipW-10 are cut to fit chipW-14 and end in "..".
            String display = font.m_92895_(label) > chipW - 10
                    ? font.m_92834_(label, chipW - 14) + ".."
                    : label;
            graphics.m_280056_(font, display,
                    cx + (chipW - font.m_92895_(display)) / 2,
                    y + (h - 8) / 2,
                    AdminTheme.alpha(hover ? AdminTheme.TEXT : AdminTheme.TEXT_DIM, alpha), false);

            cx += chipW + gap;
        }

        if (macros.size() > count) {
            graphics.m_280056_(font, "+" + (macros.size() - count), cx + 4, y + (h - 8) / 2,
                    AdminTheme.alpha(AdminTheme.TEXT_FAINT, alpha), false);
        }

        // The sound fires only on moving onto a new chip, not while staying on one or leaving.
        if (newHovered >= 0 && newHovered != hovered) {
            UiSoundManager.hover();
        }
        hovered = newHovered;
        visibleCount = count;
    }

    /**
     * Returns the clicked macro index or -1.
     */
    public int mouseClicked(double mouseX, double mouseY) {
        // All chips share one row, so one vertical test rules out every chip at once.
        if (mouseY < y || mouseY >= y + h) {
            return -1;
        }
        for (int i = 0; i < visibleCount; i++) {
            // Chips never overlap because each starts after the previous width plus the gap, so
            // the first match is the only one.
            if (mouseX >= chipX[i] && mouseX < chipX[i] + chipW[i]) {
                UiSoundManager.click();
                return i;
            }
        }
        return -1;
    }

    public int hovered() {
        return hovered;
    }
}
