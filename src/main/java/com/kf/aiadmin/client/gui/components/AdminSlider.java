/*
 * Draws a labelled horizontal slider whose value always lies in [min, max] on a grid of step-sized
 * increments counted from min. Mouse press, drag and release move the value through setFromMouse
 * into setValue, which snaps it through clamp and calls onChange only when the stored value
 * actually moves. Each render frame advances a hover animation from the elapsed time, then draws
 * the label and formatted value above a track whose filled width and knob position come from
 * ratio().
 */
package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.client.sound.UiSoundManager;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Themed horizontal value slider. Renders a labelled bar with the current
 * value, drag-to-set, hover animation, and a click sound. Calls
 * {@code onChange} with the new value whenever it changes.
 */
public class AdminSlider extends AbstractWidget {

    private final Font font;
    private final String label;
    private final String suffix;
    private final float min;
    private final float max;
    private final float step;
    private final Consumer<Float> onChange;

    /**
     * Snapped and clamped value; the constructor sets it without calling onChange, so listeners
     * only hear about later changes.
     */
    private float value;
    /**
     * True from a left press inside the widget until the left-button release, so drags keep
     * updating even after the pointer leaves the bounds.
     */
    private boolean dragging;

    /**
     * Hover animation level in [0, 1]; it drives every colour blend in the render method.
     */
    private float hoverT;
    private long lastMs = AdminAnim.now();
    private boolean wasHovered;
    private boolean draggingWas = false;

    public AdminSlider(int x, int y, int width, Font font, String label, String suffix,
                       float min, float max, float step, float initial, Consumer<Float> onChange) {
        super(x, y, width, 22, Component.m_237113_(label));
        this.font = font;
        this.label = label;
        this.suffix = suffix == null ? "" : suffix;
        this.min = min;
        this.max = max;
        // A zero or negative step would break the division in clamp, so it falls back to 0.01.
        this.step = step <= 0f ? 0.01f : step;
        this.value = clamp(initial);
        this.onChange = onChange;
    }

    public float value() {
        return value;
    }

    public void setValue(float newValue) {
        float clamped = clamp(newValue);
        // The small tolerance stops onChange from firing when a drag lands on the value already
        // held.
        if (Math.abs(clamped - value) > 1.0e-4f) {
            value = clamped;
            if (onChange != null) {
                onChange.accept(value);
            }
        }
    }

    /**
     * Snaps to the nearest step counted from min, then limits the result to the range; with min 0,
     * max 10 and step 0.5, a raw 3.3 gives 6.6 steps, which rounds to 7, so the result is 3.5,
     * while 10.2 snaps to 10.
     */
    private float clamp(float raw) {
        float snapped = Math.round((raw - min) / step) * step + min;
        return Math.max(min, Math.min(max, snapped));
    }

    private float ratio() {
        // An empty or inverted range yields 0 instead of dividing by zero or by a negative span.
        return max <= min ? 0f : (value - min) / (max - min);
    }

    /**
     * Decimal places follow the step size: step 1 with value 42 and suffix "%" gives "42%", step
     * 0.1 gives "0.5", and anything finer gives two decimals.
     */
    private String display() {
        if (step >= 1f) {
            return String.format(Locale.ROOT, "%d%s", Math.round(value), suffix);
        }
        if (step >= 0.1f) {
            return String.format(Locale.ROOT, "%.1f%s", value, suffix);
        }
        return String.format(Locale.ROOT, "%.2f%s", value, suffix);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        this.m_168802_(output);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long now = AdminAnim.now();
        // Elapsed milliseconds are capped at 60 so a long gap between frames cannot jump the
        // animation straight to its target.
        float dt = Math.min(60f, now - lastMs);
        lastMs = now;

        // Holding a drag keeps the hovered look even when the pointer leaves the widget.
        boolean hovered = this.m_274382_() || dragging;
        hoverT = AdminAnim.approach(hoverT, hovered ? 1f : 0f, dt / 110f);
        // The hover sound plays only on the frame hovering begins, not on every hovered frame.
        if (hovered && !wasHovered) {
            UiSoundManager.hover();
        }
        wasHovered = hovered;

        // When f_93623_ is false, everything is drawn at 45% of its normal alpha.
        float alpha = this.f_93623_ ? 1f : 0.45f;
        int textColor = AdminTheme.lerpColor(AdminTheme.TEXT_DIM, AdminTheme.TEXT, hoverT);

        // Label (left) + value (right)
        graphics.m_280056_(font, label, this.m_252754_(), this.m_252907_(),
                AdminTheme.alpha(textColor, alpha), false);
        String valueText = display();
        int valueW = font.m_92895_(valueText);
        // Right-aligns the value text by subtracting its measured width from the widget's right
        // edge.
        graphics.m_280056_(font, valueText, this.m_252754_() + this.f_93618_ - valueW, this.m_252907_(),
                AdminTheme.alpha(AdminTheme.lerpColor(AdminTheme.TEXT_FAINT, AdminTheme.ACCENT, hoverT), alpha), false);

        int trackX = this.m_252754_();
        int trackY = this.m_252907_() + 13;
        int trackW = this.f_93618_;
        int trackH = 3;

        // Track background + filled portion
        graphics.m_280509_(trackX, trackY, trackX + trackW, trackY + trackH,
                AdminTheme.alpha(AdminTheme.FIELD_BG, alpha));
        graphics.m_280637_(trackX, trackY, trackW, trackH,
                AdminTheme.alpha(AdminTheme.BORDER, alpha));
        // With a track 100 wide and a value halfway through the range, filled is 50, so the knob
        // spans x + 47 to x + 53.
        int filled = Math.round(trackW * AdminAnim.clamp01(ratio()));
        if (filled > 0) {
            graphics.m_280509_(trackX, trackY, trackX + filled, trackY + trackH,
                    AdminTheme.alpha(AdminTheme.lerpColor(AdminTheme.ACCENT, AdminTheme.ACCENT_2, hoverT), alpha));
        }

        // Knob
        int knobX = trackX + filled - 3;
        int knobColor = AdminTheme.lerpColor(AdminTheme.BORDER_HI, AdminTheme.ACCENT, 0.5f + hoverT * 0.5f);
        graphics.m_280509_(knobX, trackY - 3, knobX + 6, trackY + 6, AdminTheme.alpha(AdminTheme.FIELD_BG, alpha));
        graphics.m_280637_(knobX, trackY - 3, 6, 9, AdminTheme.alpha(knobColor, alpha));
        if (hoverT > 0.05f) {
            graphics.m_280637_(knobX - 1, trackY - 4, 8, 11, AdminTheme.alpha(AdminTheme.GLOW, alpha * hoverT));
        }

        if (dragging && !draggingWas) {
            draggingWas = true;
        } else if (!dragging && draggingWas) {
            draggingWas = false;
        }
    }

    private void setFromMouse(double mouseX) {
        // Converts the pointer position to a fraction of the width; the max with 1 guards a zero
        // width, and clamp01 pins drags past either end to min or max.
        float ratio = (float) ((mouseX - this.m_252754_()) / Math.max(1.0, this.f_93618_));
        setValue(min + AdminAnim.clamp01(ratio) * (max - min));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button starts a drag; it jumps the value to the pointer at once and
        // consumes the event.
        if (button == 0 && this.f_93623_ && this.f_93624_ && this.m_5953_(mouseX, mouseY)) {
            dragging = true;
            setFromMouse(mouseX);
            UiSoundManager.click();
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            setFromMouse(mouseX);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return false;
    }
}
