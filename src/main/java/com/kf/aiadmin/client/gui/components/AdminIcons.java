/*
 * Holds pixel-art glyphs as arrays of eight-character strings and paints them with one filled
 * rectangle per 'o' cell. Callers pass one of the public arrays to draw along with a position, an
 * integer scale and a packed color int; AdminIconButton, for example, draws at scale 1 inside an
 * 8-pixel centered box. pixelSize reports the footprint for layout without reading the glyph
 * itself. The class keeps no state, so draw calls can happen in any order within a render pass.
 */
package com.kf.aiadmin.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/**
 * 8x8 monochrome pixel glyphs for the admin chrome, drawn at integer scale. Each
 * is a string array; {@code 'o'} is an opaque pixel, anything else is transparent.
 */
public final class AdminIcons
{
    /**
     * Private constructor: the class offers only static members.
     */
    private AdminIcons()
    {
    }

    /**
     * The references are final, but the array elements can still be reassigned, and draw reads
     * them afresh on every call, so any change affects every later draw.
     */
    public static final String[] GIVE = {
        "...oo...",
        "...oo...",
        "oooooooo",
        "oooooooo",
        "...oo...",
        "...oo...",
        "........",
        "........"
    };

    public static final String[] TELEPORT = {
        "...oo...",
        "..oooo..",
        ".oooooo.",
        "........",
        ".oooooo.",
        "..oooo..",
        "...oo...",
        "........"
    };

    public static final String[] GAMEMODE = {
        "...oo...",
        ".oooooo.",
        "oo.oo.oo",
        "oooooooo",
        "oo.oo.oo",
        ".oooooo.",
        "...oo...",
        "........"
    };

    public static final String[] KICK = {
        "....o...",
        "....oo..",
        "oooooooo",
        "oooooooo",
        "....oo..",
        "....o...",
        "........",
        "........"
    };

    public static final String[] BIOME = {
        "...oo...",
        "..oooo..",
        ".oooooo.",
        "..oooo..",
        "...oo...",
        "...oo...",
        "...oo...",
        "........"
    };

    // pin
    public static final String[] LOCATION = {
        "..oooo..",
        ".oooooo.",
        ".oooooo.",
        ".oooooo.",
        "..oooo..",
        "...oo...",
        "...oo...",
        "........"
    };

    public static final String[] MODS = {
        "........",
        ".oo..oo.",
        ".oo..oo.",
        "........",
        ".oo..oo.",
        ".oo..oo.",
        "........",
        "........"
    };

    // question mark
    public static final String[] HELP = {
        "..oooo..",
        ".o....o.",
        "......o.",
        "....oo..",
        "....o...",
        "........",
        "....o...",
        "........"
    };

    public static final String[] SETTINGS = {
        "..o.....",
        "ooooooo.",
        "..o.....",
        "........",
        ".....o..",
        "ooooooo.",
        ".....o..",
        "........"
    };

    public static final String[] TRASH = {
        "..oooo..",
        ".oooooo.",
        "..o..o..",
        ".oooooo.",
        ".oooooo.",
        ".oooooo.",
        "..oooo..",
        "........"
    };

    /**
     * CLOSE and WAND are the only glyphs here that fill the eighth row, so only they reach the
     * full 8x8 box that pixelSize reports.
     */
    public static final String[] CLOSE = {
        "o......o",
        ".o....o.",
        "..o..o..",
        "...oo...",
        "...oo...",
        "..o..o..",
        ".o....o.",
        "o......o"
    };

    // outward arrow
    public static final String[] SEND = {
        "........",
        "...o....",
        "...oo...",
        "ooooooo.",
        "ooooooo.",
        "...oo...",
        "...o....",
        "........"
    };

    /**
     * This glyph uses the rightmost column, so at scale s its right edge reaches x + 8*s.
     */
    public static final String[] CHECK = {
        "........",
        ".......o",
        "......oo",
        "o....oo.",
        "oo..oo..",
        ".oooo...",
        "..oo....",
        "........"
    };

    public static final String[] CROSS = {
        "oo....oo",
        ".oo..oo.",
        "..oooo..",
        "...oo...",
        "..oooo..",
        ".oo..oo.",
        "oo....oo",
        "........"
    };

    public static final String[] KEY = {
        "..oo....",
        ".o..o...",
        ".o..o...",
        "..oo....",
        "...o....",
        "...o.o..",
        "...o.o..",
        "........"
    };

    public static final String[] GLOBE = {
        "..oooo..",
        ".o.oo.o.",
        ".oooooo.",
        "oo.oo.oo",
        ".oooooo.",
        ".o.oo.o.",
        "..oooo..",
        "........"
    };

    // magic wand
    public static final String[] WAND = {
        ".....oo.",
        "....ooo.",
        "...ooo..",
        "..ooo...",
        ".ooo....",
        "ooo.....",
        "oo......",
        "o......."
    };

    // radar sweep
    public static final String[] SCAN = {
        "..oooo..",
        ".o....o.",
        "o..o...o",
        "o.oo...o",
        "o......o",
        ".o....o.",
        "..oooo..",
        "........"
    };

    // lightning
    public static final String[] BOLT = {
        "...ooo..",
        "..ooo...",
        ".ooo....",
        "oooooo..",
        "...ooo..",
        "..ooo...",
        ".oo.....",
        "........"
    };

    // pulse line
    public static final String[] PULSE = {
        "........",
        "......o.",
        "....o.o.",
        "..o.o.o.",
        "o.o.o.o.",
        "oooooooo",
        "........",
        "........"
    };

    // dot grid
    public static final String[] GRID = {
        "........",
        ".oo.oo..",
        ".oo.oo..",
        "........",
        ".oo.oo..",
        ".oo.oo..",
        "........",
        "........"
    };

    /** Draw a glyph with its top-left at ({@code x},{@code y}) at integer {@code scale}. */
    public static void draw(GuiGraphics g, String[] glyph, int x, int y, int scale, int color)
    {
        // Rows are walked top to bottom, and each row by its own length, so a shorter or longer
        // string just draws fewer or more cells; an empty array draws nothing, and a null glyph or
        // row throws a NullPointerException.
        for (int row = 0; row < glyph.length; row++)
        {
            String line = glyph[row];
            for (int col = 0; col < line.length(); col++)
            {
                // Only a lowercase 'o' paints; '.', spaces and an uppercase 'O' are all skipped.
                if (line.charAt(col) == 'o')
                {
                    // Each cell becomes a scale-by-scale filled rectangle: at scale 2, row 1, col
                    // 3 spans from (x+6, y+2) to (x+8, y+4).
                    g.m_280509_(x + col * scale, y + row * scale,
                        x + (col + 1) * scale, y + (row + 1) * scale, color);
                }
            }
        }
    }

    /** Pixel size of a glyph at {@code scale} (glyphs are 8x8). */
    public static int pixelSize(String[] glyph, int scale)
    {
        // Returns 8*scale no matter how many rows or columns the glyph actually has; at scale 2
        // this is 16.
        return 8 * scale;
    }
}
