package com.kf.aiadmin.client.gui.components;

/**
 * Central theme + GUI color helpers for the AI Admin panel.
 */
public final class AdminTheme {

    private AdminTheme() {}

    // ------------------------------------------------------------------
    // Palette
    // ------------------------------------------------------------------
    public static int WINDOW = 0xF20E1218;
    public static int WINDOW_HEADER = 0xF60A0E14;
    public static int CONVERSATION = 0xE6080C11;
    public static int PANEL = 0xF0111620;
    public static int FIELD_BG = 0xFF0B0F15;
    public static int BUBBLE_USER = 0xF01C2C3E;
    public static int BUBBLE_AI = 0xF0141B24;
    public static int CARD_HEADER = 0xF0131A26;

    public static int SHADOW = 0x55000000;
    public static int BORDER = 0xFF202C3A;
    public static int BORDER_HI = 0xFF3B536B;
    public static int TOP_EDGE = 0xFF3A4E63;
    public static int SEPARATOR = 0xFF1B2532;

    public static int TEXT = 0xFFE8EEF5;
    public static int TEXT_DIM = 0xFF8A98A8;
    public static int TEXT_FAINT = 0xFF5A6878;

    public static int ACCENT = 0xFF3F9BF0;
    public static int ACCENT_SOFT = 0x803F9BF0;
    public static int ACCENT_2 = 0xFF7C5CFF;

    public static int SUCCESS = 0xFF53C463;
    public static int ERROR = 0xFFE2574C;
    public static int WARN = 0xFFE0A24A;
    public static int NEUTRAL = 0xFF7C8B9C;
    public static int GLOW = 0x553F9BF0;

    public static boolean PIXEL_BORDER = false;

    // ------------------------------------------------------------------
    // Color / alpha helpers
    // ------------------------------------------------------------------
    public static int alpha(int color, float factor) {
        // Scales only the alpha byte and keeps RGB; 0xF0 (240) times 0.5 gives 120, which is 0x78,
        // and the result is clamped to 0 to 255 so factors above 1 cannot overflow into other
        // bits.
        int a = (color >>> 24) & 0xFF;
        int na = (int) (a * factor);
        if (na < 0) {
            na = 0;
        }
        if (na > 255) {
            na = 255;
        }
        return (na << 24) | (color & 0x00FFFFFF);
    }

    public static int lerpColor(int from, int to, float t) {
        // Values of t outside 0 to 1 return the matching endpoint rather than extrapolating.
        if (t <= 0f) {
            return from;
        }
        if (t >= 1f) {
            return to;
        }
        int fa = (from >>> 24) & 0xFF, fr = (from >>> 16) & 0xFF, fg = (from >>> 8) & 0xFF, fb = from & 0xFF;
        int ta = (to >>> 24) & 0xFF, tr = (to >>> 16) & 0xFF, tg = (to >>> 8) & 0xFF, tb = to & 0xFF;
        int a = (int) (fa + (ta - fa) * t);
        // Each channel is interpolated separately and truncated; red going from 0x20 to 0x3F at t
        // 0.5 gives 32 + 31 * 0.5 = 47.5, stored as 47.
        int r = (int) (fr + (tr - fr) * t);
        int g = (int) (fg + (tg - fg) * t);
        int b = (int) (fb + (tb - fb) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Multiplies the RGB channels by factor, capped at 255, and leaves alpha unchanged; 0x20 (32)
     * at 0.85 becomes 27.
     */
    public static int shade(int color, float factor) {
        int a = (color >>> 24) & 0xFF;
        int r = Math.min(255, (int) (((color >>> 16) & 0xFF) * factor));
        int g = Math.min(255, (int) (((color >>> 8) & 0xFF) * factor));
        int b = Math.min(255, (int) ((color & 0xFF) * factor));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
