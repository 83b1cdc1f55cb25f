package com.kf.aiadmin.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Flat EditBox with an accent focus ring and animated focus intensity. */
public class AdminTextField extends EditBox {

    private float focusT;
    private long lastMs;
    private boolean maskInput = false;

    public AdminTextField(Font font, int x, int y, int w, int h, String placeholder) {
        super(font, x, y, w, h, Component.m_237113_(placeholder));
        m_94182_(false);
        m_257771_(Component.m_237113_(placeholder));
        lastMs = AdminAnim.now();
    }

    /** Render every character as '*'. */
    public AdminTextField maskInput() {
        this.maskInput = true;
        // One asterisk per character keeps the drawn width in step with the real text length;
        // empty or null text yields an empty sequence.
        m_94149_((text, pos) -> {
            if (text == null || text.isEmpty()) {
                return FormattedCharSequence.f_13691_;
            }
            StringBuilder stars = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                stars.append('*');
            }
            return FormattedCharSequence.m_13714_(stars.toString(), Style.f_131099_);
        });
        return this;
    }

    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long now = AdminAnim.now();
        // Frame time is capped at 60 milliseconds as in the slider, so the focus animation cannot
        // jump after a stall.
        float dt = Math.min(60f, now - lastMs);
        lastMs = now;

        // The focus target is 1 only when both m_93696_() and m_142518_() are true.
        float focusTarget = (m_93696_() && m_142518_()) ? 1f : 0f;
        focusT = AdminAnim.approach(focusT, focusTarget, dt / 130f);

        int bg = AdminTheme.FIELD_BG;
        int border = AdminTheme.lerpColor(AdminTheme.BORDER, m_142518_() ? AdminTheme.ACCENT : AdminTheme.BORDER, focusT);
        // When m_142518_() is false, the blended border is replaced by a darkened plain border.
        if (!m_142518_()) {
            border = AdminTheme.shade(AdminTheme.BORDER, 0.85f);
        }

        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, bg);
        graphics.m_280637_(m_252754_(), m_252907_(), f_93618_, f_93619_, border);
        // bright bottom edge when focused
        if (focusT > 0.04f) {
            graphics.m_280509_(m_252754_() + 1, m_252907_() + f_93619_ - 1, m_252754_() + f_93618_ - 1,
                    m_252907_() + f_93619_, AdminTheme.alpha(AdminTheme.ACCENT, focusT));
        }

        // Called last so the base drawing lands on top of the custom background.
        super.m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    public void setDimmed(boolean dimmed) {
        m_94202_(dimmed ? AdminTheme.TEXT_DIM : AdminTheme.TEXT);
    }

    public boolean isMasked() {
        return maskInput;
    }
}
