/*
 * A labelled on/off switch widget whose state lives in value. setValue is the one place that
 * changes that state and calls onChange, and both outside code and a left click go through it.
 * Each frame the drawing code eases knobT and hoverT toward their targets in steps based on
 * elapsed milliseconds, so a change from either path slides the knob over the next frames instead
 * of jumping. A hover sound plays once when the pointer enters, and a click sound plays on each
 * click toggle.
 */
package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.client.sound.UiSoundManager;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Switch animé : piste + knob qui glisse, piste et bordure passent à la couleur d'accent quand ON.
 * Label à gauche.
 */
public class AdminToggle extends AbstractWidget {

    private final Font font;
    private final String label;
    private final Consumer<Boolean> onChange;
    private boolean value;
    private float knobT;   // 0 = gauche (off), 1 = droite (on)
    /**
     * Eased toward 1 while hovered and toward 0 otherwise; it blends the label from TEXT_DIM to
     * TEXT.
     */
    private float hoverT;
    /**
     * Time of the previous frame, used to size each animation step; it starts at construction
     * time, so the first frame measures from there.
     */
    private long lastMs = AdminAnim.now();
    /**
     * Hover state from the last frame, so the hover sound fires only on the change into hover, not
     * on every hovered frame.
     */
    private boolean wasHovered;

    public AdminToggle(int x, int y, int width, Font font, String label, boolean initial, Consumer<Boolean> onChange) {
        super(x, y, width, 18, Component.m_237113_(label));
        this.font = font;
        this.label = label;
        this.value = initial;
        this.onChange = onChange;
        // The knob starts at its final position, so a toggle created ON does not slide in on its
        // first frame.
        this.knobT = initial ? 1f : 0f;
    }

    public boolean value() { return value; }

    public void setValue(boolean v) {
        // The callback runs only on a real change; setting the current value again does nothing
        // and does not notify.
        if (this.value != v) {
            this.value = v;
            if (onChange != null) onChange.accept(v);
        }
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        long now = AdminAnim.now();
        // Elapsed time is capped at 60 ms, so after a 2000 ms stall the knob step passed to
        // approach is 60/90, not 2000/90.
        float dt = Math.min(60f, now - lastMs);
        lastMs = now;
        boolean hovered = m_274382_() && this.f_93623_;
        hoverT = AdminAnim.approach(hoverT, hovered ? 1f : 0f, dt / 110f);
        knobT = AdminAnim.approach(knobT, value ? 1f : 0f, dt / 90f);
        if (hovered && !wasHovered) UiSoundManager.hover();
        wasHovered = hovered;
        // When f_93623_ is false, label, track, border, glow and knob all draw at 45% opacity.
        float dimA = this.f_93623_ ? 1f : 0.45f;

        // Label
        int labelColor = AdminTheme.alpha(AdminTheme.lerpColor(AdminTheme.TEXT_DIM, AdminTheme.TEXT, hoverT), dimA);
        g.m_280056_(font, label, m_252754_(), m_252907_() + 5, labelColor, false);

        // Switch
        int sw = 24, sh = 10;
        // The switch is right-aligned with a 2 px margin and vertically centred by halving the
        // space f_93619_ leaves beyond its 10 px height.
        int sx = m_252754_() + this.f_93618_ - sw - 2;
        int sy = m_252907_() + (this.f_93619_ - sh) / 2;
        int offFill = AdminTheme.shade(AdminTheme.PANEL, 0.9f);
        int fill = AdminTheme.lerpColor(offFill, AdminTheme.ACCENT, knobT);
        g.m_280509_(sx, sy, sx + sw, sy + sh, AdminTheme.alpha(fill, dimA));
        int border = AdminTheme.lerpColor(AdminTheme.BORDER, AdminTheme.ACCENT, knobT);
        g.m_280637_(sx, sy, sw, sh, AdminTheme.alpha(border, dimA));
        // lueur quand ON
        if (knobT > 0.1f) {
            g.m_280637_(sx - 1, sy - 1, sw + 2, sh + 2,
                    AdminTheme.alpha(AdminTheme.GLOW, dimA * knobT * (0.55f + 0.35f * AdminAnim.pulse(now, 1500))));
        }
        // Knob
        int knob = 8;
        int knobMinX = sx + 1;
        int knobMaxX = sx + sw - knob - 1;
        // The knob stays 1 px inside each end: with sw 24 and knob 8 it runs from sx+1 to sx+15,
        // so knobT 0.5 gives sx+1+7 = sx+8.
        int knobX = (int) Math.round(knobMinX + (knobMaxX - knobMinX) * knobT);
        int knobColor = AdminTheme.lerpColor(AdminTheme.TEXT_FAINT, AdminTheme.WINDOW_HEADER, knobT);
        g.m_280509_(knobX, sy + 1, knobX + knob, sy + 1 + knob, AdminTheme.alpha(knobColor, dimA));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 toggles, and only when f_93623_ and f_93624_ are set and the point is
        // inside; returning true consumes the click.
        if (button == 0 && this.f_93623_ && this.f_93624_ && m_5953_(mouseX, mouseY)) {
            setValue(!value);
            UiSoundManager.click();
            return true;
        }
        return false;
    }
}
