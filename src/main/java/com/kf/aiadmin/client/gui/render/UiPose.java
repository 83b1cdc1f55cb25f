package com.kf.aiadmin.client.gui.render;

import com.kf.aiadmin.client.AiAdminClientConfig;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Accessibility: the user's global UI scale, applied by scaling about the
 * screen center. While a pose is active, mouse coordinates are mapped into the
 * scaled space so widgets remain clickable.
 */
public final class UiPose {
    private UiPose() {}

    public static float scale() {
        return AiAdminClientConfig.uiScale();
    }

    // Usable dimensions after scaling (how much room we effectively have).
    public static int availableWidth(int width) {
        return Math.max(160, (int) (width / scale()));
    }

    public static int availableHeight(int height) {
        return Math.max(120, (int) (height / scale()));
    }

    public static boolean push(GuiGraphics graphics, int width, int height) {
        float s = scale();
        if (Math.abs(s - 1.0F) < 0.001F) {
            return false;
        }
        float cx = width / 2.0F;
        float cy = height / 2.0F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(cx, cy, 0.0F);
        graphics.m_280168_().m_85841_(s, s, 1.0F);
        graphics.m_280168_().m_252880_(-cx, -cy, 0.0F);
        return true;
    }

    // Clipping ignores the pose: map a scaled-space rectangle back to screen coordinates.
    public static void enableScissor(GuiGraphics graphics, int x1, int y1, int x2, int y2, int width, int height) {
        float s = scale();
        float cx = width / 2.0F;
        float cy = height / 2.0F;
        graphics.m_280588_(Math.round(cx + (x1 - cx) * s), Math.round(cy + (y1 - cy) * s),
                Math.round(cx + (x2 - cx) * s), Math.round(cy + (y2 - cy) * s));
    }

    public static void pop(GuiGraphics graphics, boolean pushed) {
        if (pushed) {
            graphics.m_280168_().m_85849_();
        }
    }

    // Convert raw screen mouse coords into the scaled coordinate space.
    public static double mouseX(double mouseX, int width) {
        float s = scale();
        return width / 2.0 + (mouseX - width / 2.0) / s;
    }

    public static double mouseY(double mouseY, int height) {
        float s = scale();
        return height / 2.0 + (mouseY - height / 2.0) / s;
    }
}
