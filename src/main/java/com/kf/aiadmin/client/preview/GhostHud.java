/*
 * Each call draws a bottom-centred panel while a ghost preview is active, and returns early if
 * either client-state check fails. The text is built from GhostPreview's id, type, size, block
 * count and pending state, together with the client's confirm and cancel key names. All colours
 * share a pulsing opacity, and a bar at the bottom shrinks with the preview's remaining ratio.
 */
package com.kf.aiadmin.client.preview;

import com.kf.aiadmin.client.AiAdminClient;
import com.kf.aiadmin.client.gui.components.AdminAnim;
import com.kf.aiadmin.client.gui.components.AdminPanel;
import com.kf.aiadmin.client.gui.components.AdminTheme;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * HUD prompt shown while a ghost preview is active.
 *
 * Tells the admin how to confirm or cancel. Rendered only when no GUI is open.
 */
public final class GhostHud {
    private GhostHud() {
    }

    public static void render(GuiGraphics graphics) {
        if (!GhostPreview.active()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != null || minecraft.f_91074_ == null) {
            return;
        }
        Font font = minecraft.f_91062_;
        int screenW = minecraft.m_91268_().m_85445_();
        int screenH = minecraft.m_91268_().m_85446_();

        long now = AdminAnim.now();
        float pulse = AdminAnim.pulse(now, 1400L);
        // A pulse of 0 gives opacity 0.88 and a pulse of 1 gives 1.0, so the panel never fades
        // far.
        float opacity = 0.88F + 0.12F * pulse;

        String title = "GHOST PREVIEW";
        String meta = "#" + GhostPreview.id() + "  " + GhostPreview.type().toUpperCase(Locale.ROOT)
                + " " + GhostPreview.size() + "  " + GhostPreview.blockCount() + " BLOCKS";
        String keys = AiAdminClient.confirmKeyName() + "  BUILD     "
                + AiAdminClient.cancelKeyName() + "  CANCEL";
        String state = GhostPreview.isPending() ? "VALIDATING ON SERVER..." : "SERVER-VALIDATED PREVIEW";

        // The width follows the key line and is clamped to 220 to 360; for example, a 150-pixel
        // key line gives 280.
        int width = Math.max(220, Math.min(360, font.m_92895_(keys) + 130));
        int height = 38;
        int x = (screenW - width) / 2;
        // The panel is 38 pixels tall and sits 62 pixels above the bottom edge, so its top is at
        // screenH - 100.
        int y = screenH - 62 - height;

        AdminPanel.window(graphics, x, y, width, height, opacity);
        graphics.m_280509_(x, y, x + 3, y + height, AdminTheme.alpha(AdminTheme.ACCENT, opacity));
        graphics.m_280056_(font, title, x + 8, y + 5, AdminTheme.alpha(AdminTheme.ACCENT, opacity), false);
        // Right-aligned with a 7-pixel margin from the panel's right edge.
        graphics.m_280056_(font, meta, x + width - font.m_92895_(meta) - 7, y + 5,
                AdminTheme.alpha(AdminTheme.TEXT_FAINT, opacity), false);
        graphics.m_280056_(font, keys, x + 8, y + 16, AdminTheme.alpha(AdminTheme.TEXT, opacity), false);
        int stateColor = GhostPreview.isPending() ? AdminTheme.WARN : AdminTheme.TEXT_FAINT;
        graphics.m_280056_(font, state, x + width - font.m_92895_(state) - 7, y + 16,
                AdminTheme.alpha(stateColor, opacity), false);

        int barY = y + height - 5;
        int barW = width - 14;
        graphics.m_280509_(x + 7, barY, x + 7 + barW, barY + 2, AdminTheme.alpha(AdminTheme.SEPARATOR, opacity));
        // A width of 280 gives barW 266, and a ratio of 0.5 then fills 133 pixels; the Math.max
        // floor keeps at least one pixel visible.
        int remaining = Math.max(1, Math.round(barW * GhostPreview.remainingRatio()));
        // Below a quarter of the remaining time the bar switches to the error colour.
        int remainingColor = GhostPreview.remainingRatio() < 0.25F ? AdminTheme.ERROR : AdminTheme.ACCENT;
        graphics.m_280509_(x + 7, barY, x + 7 + remaining, barY + 2, AdminTheme.alpha(remainingColor, opacity));
    }
}
