/*
 * Keeps two pieces of client state, the retro flag and the chosen retro palette, and applies a
 * theme by overwriting the static color fields of AdminTheme. apply(theme) takes the retro palette
 * from the client config, while the two-argument form accepts one directly and falls back to
 * PHOSPHOR for null. Each palette method assigns the same 24 AdminTheme fields, so switching
 * themes replaces every color left by the previous one. UiSoundManager reads isRetro() to choose
 * note-block sounds over its normal sound events.
 */
package com.kf.aiadmin.client.theme;

import com.kf.aiadmin.client.AiAdminClientConfig;
import com.kf.aiadmin.client.gui.components.AdminTheme;

/**
 * Client-side holder of the active settings theme. Applying a theme rebinds
 * {@link AdminTheme}'s palette fields, sets the pixel-border flag, and flips
 * the retro flag; the Retro theme picks its colors from the chosen retro palette.
 */
public final class ThemeManager {

    /**
     * Mirrors whether the last applied theme was RETRO; false until apply is first called.
     */
    private static boolean retro;
    /**
     * Starts as PHOSPHOR so palette() never returns null, even before apply runs.
     */
    private static AiAdminClientConfig.RetroPalette palette = AiAdminClientConfig.RetroPalette.PHOSPHOR;

    public static void apply(AiAdminClientConfig.Theme theme) {
        apply(theme, AiAdminClientConfig.retroPalette());
    }

    public static void apply(AiAdminClientConfig.Theme theme, AiAdminClientConfig.RetroPalette pal) {
        // The palette is stored even for non-retro themes, so palette() reports the last requested
        // palette rather than the one on screen.
        palette = pal == null ? AiAdminClientConfig.RetroPalette.PHOSPHOR : pal;
        // Set before the switch, so isRetro() and the pixel-border flag change together with the
        // colors.
        retro = theme == AiAdminClientConfig.Theme.RETRO;
        AdminTheme.PIXEL_BORDER = retro;
        // A constant not listed here hits the empty default and leaves AdminTheme's colors as they
        // were, while retro and PIXEL_BORDER are still updated.
        switch (theme) {
            case CYBERPUNK -> cyberpunk();
            case VANILLA -> vanilla();
            // Uses the stored palette, which is never null here because of the PHOSPHOR fallback
            // above.
            case RETRO -> retro(palette);
            case DARK -> dark();
            default -> { }
        }
    }

    public static boolean isRetro() {
        return retro;
    }

    public static AiAdminClientConfig.RetroPalette palette() {
        return palette;
    }

    // ------------------------------------------------------------------ palettes

    private static void dark() {
        // Assigns every AdminTheme color field, grouped as surfaces, borders and edges, text,
        // accents, status colors and glow, the same order used by every palette method.
        AdminTheme.WINDOW = 0xF20E1218;
        AdminTheme.WINDOW_HEADER = 0xF60A0E14;
        AdminTheme.CONVERSATION = 0xE6080C11;
        AdminTheme.PANEL = 0xF0111620;
        AdminTheme.FIELD_BG = 0xFF0B0F15;
        AdminTheme.BUBBLE_USER = 0xF01C2C3E;
        AdminTheme.BUBBLE_AI = 0xF0141B24;
        AdminTheme.CARD_HEADER = 0xF0131A26;
        AdminTheme.SHADOW = 0x55000000;

        AdminTheme.BORDER = 0xFF202C3A;
        AdminTheme.BORDER_HI = 0xFF3B536B;
        AdminTheme.TOP_EDGE = 0xFF3A4E63;
        AdminTheme.SEPARATOR = 0xFF1B2532;

        AdminTheme.TEXT = 0xFFE8EEF5;
        AdminTheme.TEXT_DIM = 0xFF8A98A8;
        AdminTheme.TEXT_FAINT = 0xFF5A6878;

        AdminTheme.ACCENT = 0xFF3F9BF0;
        AdminTheme.ACCENT_SOFT = 0x803F9BF0;
        AdminTheme.ACCENT_2 = 0xFF7C5CFF;

        AdminTheme.SUCCESS = 0xFF53C463;
        AdminTheme.ERROR = 0xFFE2574C;
        AdminTheme.WARN = 0xFFE0A24A;
        AdminTheme.NEUTRAL = 0xFF7C8B9C;

        AdminTheme.GLOW = 0x553F9BF0;
    }

    private static void cyberpunk() {
        // Same field set as dark(), so nothing from a previously applied palette survives.
        AdminTheme.WINDOW = 0xF4070512;
        AdminTheme.WINDOW_HEADER = 0xF8100620;
        AdminTheme.CONVERSATION = 0xEE070311;
        AdminTheme.PANEL = 0xF00C0618;
        AdminTheme.FIELD_BG = 0xFF08030F;
        AdminTheme.BUBBLE_USER = 0xF01A0B2C;
        AdminTheme.BUBBLE_AI = 0xF00C1420;
        AdminTheme.CARD_HEADER = 0xF0140A24;
        AdminTheme.SHADOW = 0x66000000;

        AdminTheme.BORDER = 0xFF2A1240;
        AdminTheme.BORDER_HI = 0xFF7A1FA8;
        AdminTheme.TOP_EDGE = 0xFF00E5FF;
        AdminTheme.SEPARATOR = 0xFF1C0A2E;

        AdminTheme.TEXT = 0xFFE9FBFF;
        AdminTheme.TEXT_DIM = 0xFF9FB4C8;
        AdminTheme.TEXT_FAINT = 0xFF5F7386;

        AdminTheme.ACCENT = 0xFF00E5FF;
        AdminTheme.ACCENT_SOFT = 0x8000E5FF;
        AdminTheme.ACCENT_2 = 0xFFFF2E88;

        AdminTheme.SUCCESS = 0xFF39FF9C;
        AdminTheme.ERROR = 0xFFFF3355;
        AdminTheme.WARN = 0xFFFFD02E;
        AdminTheme.NEUTRAL = 0xFF8C7BA8;

        AdminTheme.GLOW = 0x6600E5FF;
    }

    private static void vanilla() {
        // Same field set again; here BORDER_HI and TEXT take the same value.
        AdminTheme.WINDOW = 0xF4121212;
        AdminTheme.WINDOW_HEADER = 0xF51A1A1A;
        AdminTheme.CONVERSATION = 0xE60D0D0D;
        AdminTheme.PANEL = 0xF01C1C1C;
        AdminTheme.FIELD_BG = 0xFF000000;
        AdminTheme.BUBBLE_USER = 0xF0242630;
        AdminTheme.BUBBLE_AI = 0xF01A1A1A;
        AdminTheme.CARD_HEADER = 0xF0232323;
        AdminTheme.SHADOW = 0x66000000;

        AdminTheme.BORDER = 0xFF3A3A3A;
        AdminTheme.BORDER_HI = 0xFFFFFFFF;
        AdminTheme.TOP_EDGE = 0xFFA0A0A0;
        AdminTheme.SEPARATOR = 0xFF2B2B2B;

        AdminTheme.TEXT = 0xFFFFFFFF;
        AdminTheme.TEXT_DIM = 0xFFC6C6C6;
        AdminTheme.TEXT_FAINT = 0xFF8B8B8B;

        AdminTheme.ACCENT = 0xFFFFFF55;
        AdminTheme.ACCENT_SOFT = 0x80FFFF55;
        AdminTheme.ACCENT_2 = 0xFF55FFFF;

        AdminTheme.SUCCESS = 0xFF55FF55;
        AdminTheme.ERROR = 0xFFFF5555;
        AdminTheme.WARN = 0xFFFFAA00;
        AdminTheme.NEUTRAL = 0xFFAAAAAA;

        AdminTheme.GLOW = 0x40FFFF55;
    }

    // ---------------------------------------------------------- retro variants

    private static void retro(AiAdminClientConfig.RetroPalette pal) {
        // For a constant not listed, the default branch leaves the colors unchanged even though
        // apply has already set PIXEL_BORDER to true.
        switch (pal) {
            case AMBER -> amber();
            case SYNTHWAVE -> synthwave();
            case PHOSPHOR -> phosphor();
            default -> { }
        }
    }

    private static void phosphor() {
        // The default retro palette, used at startup and whenever apply receives a null palette.
        AdminTheme.WINDOW = 0xF0060B06;
        AdminTheme.WINDOW_HEADER = 0xF8040A03;
        AdminTheme.CONVERSATION = 0xEE030703;
        AdminTheme.PANEL = 0xF00A1208;
        AdminTheme.FIELD_BG = 0xFF020602;
        AdminTheme.BUBBLE_USER = 0xF00A1C0C;
        AdminTheme.BUBBLE_AI = 0xF0081409;
        AdminTheme.CARD_HEADER = 0xF00C1A0D;
        AdminTheme.SHADOW = 0x88000000;

        AdminTheme.BORDER = 0xFF0F3B16;
        AdminTheme.BORDER_HI = 0xFF1E7A2A;
        AdminTheme.TOP_EDGE = 0xFF39FF5C;
        AdminTheme.SEPARATOR = 0xFF0B2A10;

        AdminTheme.TEXT = 0xFFB6FFC2;
        AdminTheme.TEXT_DIM = 0xFF62C977;
        AdminTheme.TEXT_FAINT = 0xFF2F7A40;

        AdminTheme.ACCENT = 0xFF39FF5C;
        AdminTheme.ACCENT_SOFT = 0x8039FF5C;
        AdminTheme.ACCENT_2 = 0xFF9CFF3A;

        AdminTheme.SUCCESS = 0xFF5CFF8A;
        AdminTheme.ERROR = 0xFFFF4B3A;
        AdminTheme.WARN = 0xFFFFD23A;
        AdminTheme.NEUTRAL = 0xFF6FA57A;

        AdminTheme.GLOW = 0x6639FF5C;
    }

    private static void amber() {
        // Writes the same 24 fields as the other palettes, so moving between retro palettes
        // replaces every color.
        AdminTheme.WINDOW = 0xF00C0803;
        AdminTheme.WINDOW_HEADER = 0xF8100A02;
        AdminTheme.CONVERSATION = 0xEE080502;
        AdminTheme.PANEL = 0xF0140D04;
        AdminTheme.FIELD_BG = 0xFF060300;
        AdminTheme.BUBBLE_USER = 0xF0231505;
        AdminTheme.BUBBLE_AI = 0xF01A1004;
        AdminTheme.CARD_HEADER = 0xF01E1406;
        AdminTheme.SHADOW = 0x88000000;

        AdminTheme.BORDER = 0xFF4A2C08;
        AdminTheme.BORDER_HI = 0xFF9A6412;
        AdminTheme.TOP_EDGE = 0xFFFFB000;
        AdminTheme.SEPARATOR = 0xFF2E1B05;

        AdminTheme.TEXT = 0xFFFFD89A;
        AdminTheme.TEXT_DIM = 0xFFC79248;
        AdminTheme.TEXT_FAINT = 0xFF7A5524;

        AdminTheme.ACCENT = 0xFFFFB000;
        AdminTheme.ACCENT_SOFT = 0x80FFB000;
        AdminTheme.ACCENT_2 = 0xFFFF7A00;

        AdminTheme.SUCCESS = 0xFFFFD24A;
        AdminTheme.ERROR = 0xFFFF5A32;
        AdminTheme.WARN = 0xFFFFE08A;
        AdminTheme.NEUTRAL = 0xFFA07A46;

        AdminTheme.GLOW = 0x66FFB000;
    }

    private static void synthwave() {
        // Shares its WARN and NEUTRAL values with cyberpunk(); each method writes its own
        // literals, so changing one leaves the other as it is.
        AdminTheme.WINDOW = 0xF20B0418;
        AdminTheme.WINDOW_HEADER = 0xF8120524;
        AdminTheme.CONVERSATION = 0xEE07020F;
        AdminTheme.PANEL = 0xF0140828;
        AdminTheme.FIELD_BG = 0xFF0A0314;
        AdminTheme.BUBBLE_USER = 0xF0250A3C;
        AdminTheme.BUBBLE_AI = 0xF0150A2A;
        AdminTheme.CARD_HEADER = 0xF01C0A32;
        AdminTheme.SHADOW = 0x99000000;

        AdminTheme.BORDER = 0xFF3B1358;
        AdminTheme.BORDER_HI = 0xFFB12EFF;
        AdminTheme.TOP_EDGE = 0xFF00F0FF;
        AdminTheme.SEPARATOR = 0xFF24103A;

        AdminTheme.TEXT = 0xFFFFE6FA;
        AdminTheme.TEXT_DIM = 0xFFC98FE0;
        AdminTheme.TEXT_FAINT = 0xFF80529A;

        AdminTheme.ACCENT = 0xFF00F0FF;
        AdminTheme.ACCENT_SOFT = 0x8000F0FF;
        AdminTheme.ACCENT_2 = 0xFFFF2E9C;

        AdminTheme.SUCCESS = 0xFF39FFB0;
        AdminTheme.ERROR = 0xFFFF3366;
        AdminTheme.WARN = 0xFFFFD02E;
        AdminTheme.NEUTRAL = 0xFF8C7BA8;

        AdminTheme.GLOW = 0x6600F0FF;
    }

    /**
     * Only static state and methods, so the class is never instantiated.
     */
    private ThemeManager() {
    }
}
