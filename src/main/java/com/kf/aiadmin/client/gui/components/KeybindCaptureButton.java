/*
 * Draws a button that toggles a capture mode on click; while capturing, keyPressed turns the next
 * key into the binding for the given KeyMapping and saves it to client config under configId. The
 * owning screen must forward key events to keyPressed, and may use isCapturing or cancelCapture to
 * react or abort. Rendering reads the capturing flag to swap the bound key's name for a pulsing
 * prompt in the warning colour.
 */
package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.client.AiAdminClientConfig;
import com.kf.aiadmin.client.sound.UiSoundManager;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.sounds.SoundManager;

/**
 * Keybind button that captures the next key press (binding it and writing it to the client
 * config): click to start capturing, then press a key. Keys are passed in through
 * {@link #keyPressed}.
 */
public class KeybindCaptureButton extends AdminButton {
    private final KeyMapping mapping;
    private final String configId;
    /**
     * The only mutable state here: set by a click, cleared by a second click, escape, a bound key
     * or cancelCapture.
     */
    private boolean capturing;

    public KeybindCaptureButton(int x, int y, int w, int h, String label, KeyMapping mapping, String configId) {
        // The press callback does nothing; toggling is done by the overridden m_7435_ below.
        super(x, y, w, h, null, label, null, b -> {});
        this.mapping = mapping;
        this.configId = configId;
    }

    public KeyMapping mapping() { return mapping; }
    public boolean isCapturing() { return capturing; }
    public void cancelCapture() { capturing = false; }

    /**
     * Binds the pressed key while capturing; escape cancels. Returns true if consumed.
     */
    public boolean keyPressed(int keyCode, int scanCode) {
        if (!capturing) return false;
        // Escape ends capture and is reported as consumed, leaving the mapping and config
        // unchanged.
        if (keyCode == 256) { capturing = false; return true; } // escape
        InputConstants.Key key = InputConstants.m_84827_(keyCode, scanCode);
        mapping.m_90848_(key);
        KeyMapping.m_90854_();
        // The same key object applied to the mapping is saved, so the stored value matches the
        // live binding.
        AiAdminClientConfig.setKeybind(configId, key.m_84874_());
        capturing = false;
        UiSoundManager.success();
        return true;
    }

    @Override
    public void m_7435_(SoundManager sound) {
        // A click while already capturing turns capture off; the inherited press fields are reset
        // to replay the press animation.
        capturing = !capturing;
        pressStartMs = AdminAnim.now();
        pressT = 1.0f;
        UiSoundManager.click();
    }

    @Override
    public void m_87963_(GuiGraphics gr, int mouseX, int mouseY, float partialTick) {
        long now = AdminAnim.now();
        updateHoverState(mouseX, mouseY);
        float appear = AdminAnim.easeOutCubic(AdminAnim.progress(AdminUiClock.openMs() + appearDelayMs, 190, now));
        // Disabled buttons draw at 45% of the appear alpha.
        float appearA = appear * (this.f_93623_ ? 1f : 0.45f);
        float pulse = capturing ? 0.6f + 0.4f * AdminAnim.pulse(now, 700) : 0f;
        // While capturing, the body blends toward WARN by 0.2 plus 0.1 times pulse, e.g. 0.3 when
        // pulse is 1.
        int body = capturing
                ? AdminTheme.lerpColor(AdminTheme.PANEL, AdminTheme.WARN, 0.2f + 0.1f * pulse)
                : AdminTheme.lerpColor(AdminTheme.PANEL, AdminTheme.lerpColor(AdminTheme.PANEL, accentColor, 0.16f), hoverT);
        int border = capturing ? AdminTheme.WARN
                : AdminTheme.lerpColor(AdminTheme.BORDER, AdminTheme.BORDER_HI, hoverT);

        beginScale(gr);
        drawGlow(gr, appearA);
        gr.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, AdminTheme.alpha(body, appearA));
        gr.m_280637_(this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, AdminTheme.alpha(border, appearA));

        // Centres 8-pixel-high text: with height 20, ty is y plus 6.
        int ty = this.m_252907_() + (this.f_93619_ - 8) / 2;
        gr.m_280056_(this.font, this.label, this.m_252754_() + 7, ty,
                AdminTheme.alpha(AdminTheme.TEXT_DIM, appearA), false);

        String key = capturing ? "PRESS A KEY..." : mapping.m_90863_().getString();
        int keyColor = capturing ? AdminTheme.WARN : AdminTheme.lerpColor(AdminTheme.ACCENT, AdminTheme.ACCENT_2, hoverT);
        int kw = this.font.m_92895_(key);
        // Right-aligns the key text 7 pixels from the right edge, matching the label's left inset;
        // while capturing its alpha also follows pulse.
        gr.m_280056_(this.font, key, this.m_252754_() + this.f_93618_ - kw - 7, ty,
                AdminTheme.alpha(keyColor, appearA * (capturing ? pulse : 1f)), false);
        endScale(gr);
    }
}
