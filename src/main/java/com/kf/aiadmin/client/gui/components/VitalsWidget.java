/*
 * Draws a one-row header of server telemetry read from VitalsModel, using only static methods and
 * no stored state. Without data it shows a single faint "waiting" line whose brightness is
 * modulated by AdminAnim.pulse. Otherwise the width is split into four equal cells for TPS, RAM,
 * entities and chunks, each drawn by drawCell with a label, a right-aligned value and an optional
 * fill bar. A TPS history sparkline is then traced over the right side of the first cell with
 * drawLine. Value colours come from the tpsColor and ramColor thresholds, and stale data makes the
 * values pulse.
 */
package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.client.vitals.VitalsModel;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Compact server telemetry header.
 */
public final class VitalsWidget {

    private VitalsWidget() {
    }

    public static void render(GuiGraphics graphics, Font font, int x, int y, int w, int h, long now, float alpha) {
        graphics.m_280509_(x, y, x + w, y + h, AdminTheme.alpha(AdminTheme.CONVERSATION, alpha));
        graphics.m_280637_(x, y, w, h, AdminTheme.alpha(AdminTheme.SEPARATOR, alpha));

        if (!VitalsModel.hasData()) {
            String waiting = "SERVER TELEMETRY - WAITING";
            float shimmer = 0.45F + 0.25F * AdminAnim.pulse(now, 1400L);
            graphics.m_280056_(font, waiting, x + 6, y + (h - 8) / 2,
                    AdminTheme.alpha(AdminTheme.TEXT_FAINT, alpha * shimmer), false);
            return;
        }

        // Four cells share the width minus a 4 px inset on each side; for example, w = 208 gives
        // cellW = 50.
        int cellW = (w - 8) / 4;
        int cellY = y + 4;
        int barY = y + h - 5;
        boolean stale = VitalsModel.isStale();

        final String[] labels = {"TPS", "RAM", "ENT", "CHK"};
        // RAM bytes are divided by 2^30 and shown with one decimal, so 3221225472 bytes becomes
        // "3.0G".
        final String[] values = {
                format(VitalsModel.tps()),
                String.format(Locale.ROOT, "%.1fG", VitalsModel.ramUsed() / 1073741824.0),
                Integer.toString(VitalsModel.entities()),
                Integer.toString(VitalsModel.chunks())
        };
        final int[] colors = {
                tpsColor(VitalsModel.tps()),
                ramColor(VitalsModel.ramRatio()),
                AdminTheme.ACCENT_2,
                AdminTheme.NEUTRAL
        };
        // Bar fractions are 0 for ENT and CHK, so drawCell draws no bar for them; TPS is measured
        // against 20 and capped at 1.
        final float[] bars = {
                Math.min(1.0F, VitalsModel.tps() / 20.0F),
                VitalsModel.ramRatio(),
                0,
                0
        };

        for (int i = 0; i < 4; i++) {
            drawCell(graphics, font, x + 4 + i * cellW, cellY, cellW,
                    barY, labels[i], values[i], colors[i], bars[i], alpha, stale, now, i);
        }

        // TPS history sparkline in the right part of the TPS cell.
        int sparkW = Math.min(30, cellW - 10);
        // The sparkline needs at least three samples and a width above 8, which means cellW must
        // be at least 19.
        if (sparkW > 8 && VitalsModel.historyCount() > 2) {
            int sx = x + 4 + cellW - sparkW - 3;
            int sy = cellY + 3;
            int sh = 7;
            int prevX = sx;
            // TPS 0..20 maps to 7 px, from the bottom up to the top; TPS 10 rounds 3.5 up to 4,
            // giving sy + 3.
            int prevY = sy + sh - Math.round(AdminAnim.clamp01(VitalsModel.historyAt(0) / 20.0F) * sh);
            for (int i = 1; i < VitalsModel.historyCount(); i++) {
                // Samples are spread evenly, so the last one lands at sx + sparkW - 1.
                int px = sx + Math.round(i / (float) (VitalsModel.historyCount() - 1) * (sparkW - 1));
                int py = sy + sh - Math.round(AdminAnim.clamp01(VitalsModel.historyAt(i) / 20.0F) * sh);
                // Every segment takes the colour of the current TPS, not of its own sample.
                drawLine(graphics, prevX, prevY, px, py,
                        AdminTheme.alpha(tpsColor(VitalsModel.tps()), alpha * 0.45F));
                prevX = px;
                prevY = py;
            }
        }
    }

    private static void drawCell(GuiGraphics graphics, Font font, int x, int y, int w, int barY,
                                 String label, String value, int color, float bar, float alpha,
                                 boolean stale, long now, int index) {
        graphics.m_280056_(font, label, x, y, AdminTheme.alpha(AdminTheme.TEXT_FAINT, alpha), false);
        int vw = font.m_92895_(value);
        int vx = x + w - vw - 4;
        // Stale values scale their alpha by 150 + 80 times the phase out of 255; the cell index is
        // passed so each cell gets its own phase.
        int pulseAlpha = stale
                ? (int) (150.0F + 80.0F * AdminAnim.dotPhase(now, 900L, index, 4))
                : 255;
        graphics.m_280056_(font, value, vx, y, AdminTheme.alpha(color, alpha * pulseAlpha / 255.0F), false);
        if (bar > 0.0F) {
            // The bar is 8 px narrower than the cell; a separator-coloured track is drawn first
            // and the fill on top, at least 1 px wide.
            int fw = w - 8;
            graphics.m_280509_(x, barY, x + fw, barY + 1, AdminTheme.alpha(AdminTheme.SEPARATOR, alpha));
            graphics.m_280509_(x, barY, x + Math.max(1, Math.round(fw * AdminAnim.clamp01(bar))), barY + 1,
                    AdminTheme.alpha(color, alpha * 0.85F));
        }
    }

    /**
     * Plots a one-pixel Bresenham line; the 64-step guard covers sparkline segments, which span at
     * most 29 × 7 px.
     */
    private static void drawLine(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;
        int x = x0;
        int y = y0;
        int guard = 0;
        while (guard++ < 64) {
            graphics.m_280509_(x, y, x + 1, y + 1, color);
            if (x == x1 && y == y1) {
                break;
            }
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x += sx;
            }
            if (e2 < dx) {
                err += dx;
                y += sy;
            }
        }
    }

    /**
     * 18 TPS and up counts as healthy, 12 up to 18 as a warning, and anything lower as an error.
     */
    private static int tpsColor(float tps) {
        if (tps >= 18.0F) {
            return AdminTheme.SUCCESS;
        }
        if (tps >= 12.0F) {
            return AdminTheme.WARN;
        }
        return AdminTheme.ERROR;
    }

    /**
     * RAM use below 70% is healthy, below 88% is a warning, and above that is an error.
     */
    private static int ramColor(float ratio) {
        if (ratio < 0.70F) {
            return AdminTheme.SUCCESS;
        }
        if (ratio < 0.88F) {
            return AdminTheme.WARN;
        }
        return AdminTheme.ERROR;
    }

    private static String format(float value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
