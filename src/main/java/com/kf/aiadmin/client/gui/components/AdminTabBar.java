package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.client.sound.UiSoundManager;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Segmented tab bar. Owns the selected index and click handling. Call
 * {@link #render} each frame and {@link #mouseClicked} from the screen's mouse
 * handler.
 */
public final class AdminTabBar {

    private final String[] labels;
    private int x;
    private int y;
    private int w;
    private int h = 20;

    private int selected;
    private int hovered = -1;

    /**
     * One hover animation level per tab, indexed like labels.
     */
    private final float[] hoverT;

    public AdminTabBar(String... labels) {
        this.labels = labels;
        this.hoverT = new float[labels.length];
    }

    public void setBounds(int x, int y, int w) {
        this.x = x;
        this.y = y;
        this.w = w;
    }

    public int selected() {
        return selected;
    }

    /**
     * Out-of-range indexes are ignored and the current selection is kept.
     */
    public void setSelected(int index) {
        if (index >= 0 && index < labels.length) {
            this.selected = index;
        }
    }

    /** Select programmatically and play the standard click sound if changed. */
    public void select(int index) {
        if (index >= 0 && index < labels.length && index != selected) {
            this.selected = index;
            UiSoundManager.click();
        }
    }

    public void render(GuiGraphics graphics, Font font, int mouseX, int mouseY, long now, float opacity) {
        int count = labels.length;
        int gap = 2;
        // Tabs share the width after the 2-pixel gaps; for w 200 and three tabs, tabW is (200 - 4)
        // / 3 = 65, so tabs start at x, x + 67 and x + 134, and integer division leaves 1 pixel
        // unused.
        int tabW = (w - gap * (count - 1)) / count;
        int newHovered = -1;

        for (int i = 0; i < count; i++) {
            int tx = x + i * (tabW + gap);
            boolean hover = mouseX >= tx && mouseX < tx + tabW && mouseY >= y && mouseY < y + h;
            if (hover) {
                newHovered = i;
            }
            float target = hover ? 1f : 0f;
            // Each frame moves the level a fixed 0.25 of the way, with no elapsed-time scaling.
            hoverT[i] = AdminAnim.approach(hoverT[i], target, 0.25f);

            boolean active = i == selected;
            int bg = active
                    ? AdminTheme.lerpColor(AdminTheme.PANEL, AdminTheme.ACCENT, 0.16f)
                    : AdminTheme.lerpColor(AdminTheme.CONVERSATION, AdminTheme.PANEL, hoverT[i]);
            graphics.m_280509_(tx, y, tx + tabW, y + h, AdminTheme.alpha(bg, opacity));

            int border = active ? AdminTheme.ACCENT : AdminTheme.lerpColor(AdminTheme.SEPARATOR, AdminTheme.BORDER_HI, hoverT[i]);
            graphics.m_280637_(tx, y, tabW, h, AdminTheme.alpha(border, opacity));

            String text = labels[i];
            int textW = font.m_92895_(text);
            // Centres the label horizontally; y + 6 places it inside the 20-pixel height.
            int tx2 = tx + (tabW - textW) / 2;
            int textColor = active ? AdminTheme.ACCENT : AdminTheme.lerpColor(AdminTheme.TEXT_FAINT, AdminTheme.TEXT_DIM, hoverT[i]);
            graphics.m_280056_(font, text, tx2, y + 6, AdminTheme.alpha(textColor, opacity), false);

            // Active indicator: glowing underline that pulses.
            if (active) {
                // A 1-pixel underline inset 2 pixels from each side, its alpha scaled by 0.7 plus
                // 0.3 times the pulse value.
                graphics.m_280509_(tx + 2, y + h - 2, tx + tabW - 2, y + h - 1,
                        AdminTheme.alpha(AdminTheme.ACCENT, opacity * (0.7f + 0.3f * AdminAnim.pulse(now, 1200L))));
            }
        }
        // The hover sound plays when the pointer enters a different tab, and again when it leaves
        // all tabs and comes back.
        if (newHovered >= 0 && newHovered != hovered) {
            UiSoundManager.hover();
        }
        hovered = newHovered;
    }

    /** Consume a click. Returns the clicked tab index or {@code -1}. */
    public int mouseClicked(double mouseX, double mouseY) {
        // Rejects clicks above or below the bar before scanning the columns.
        if (mouseY < y || mouseY >= y + h) {
            return -1;
        }
        int count = labels.length;
        int gap = 2;
        int tabW = (w - gap * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            int tx = x + i * (tabW + gap);
            // Clicks in a gap between tabs match no tab and fall through to -1; clicking the tab
            // that is already selected returns its index without a sound.
            if (mouseX >= tx && mouseX < tx + tabW) {
                select(i);
                return i;
            }
        }
        return -1;
    }

    public int hovered() {
        return hovered;
    }
}
