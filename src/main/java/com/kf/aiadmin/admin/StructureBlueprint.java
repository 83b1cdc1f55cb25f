package com.kf.aiadmin.admin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Procedurally generated structure blueprints. A blueprint is a deterministic list
 * of {@link BlockEntry} positions relative to an origin.
 *
 * <p>Generation only reads positions and block ids; it never touches level state,
 * so it is safe to call during a preview.
 */
public final class StructureBlueprint {
    /** Minimum dimension of generated structures. */
    public static final int MIN_SIZE = 1;
    /** Maximum dimension of generated structures. */
    public static final int MAX_SIZE = 32;
    /** Hard cap on the number of blocks a single build may place. */
    public static final long MAX_BLOCKS = 65536L;

    public record BlockEntry(BlockPos pos, Block block) {}

    /** Generated blueprint with a count of blocks. */
    public record Blueprint(String type, BlockPos base, int size, List<BlockEntry> blocks) {
        public int count() { return blocks.size(); }
    }

    /** Whether {@code type} names a known structure kind. */
    public static boolean isValidType(String type) {
        if (type == null) return false;
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "wall", "floor", "platform", "cube", "tower", "house", "pyramid" -> true;
            default -> false;
        };
    }

    /** Canonical (lower-case) structure type, with "platform" mapped onto "floor". */
    public static String canonicalType(String type) {
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if ("platform".equals(t)) return "floor";
        return t;
    }

    public static int clampSize(int size) {
        return Math.max(MIN_SIZE, Math.min(size, MAX_SIZE));
    }

    /**
     * Generates a blueprint of the given kind, anchored at {@code base}. An unrecognized
     * kind yields a blueprint with no blocks; callers should validate via
     * {@link #isValidType(String)} first.
     */
    public static Blueprint generate(String rawType, BlockPos base, int size) {
        String type = canonicalType(rawType);
        int clamped = clampSize(size);
        List<BlockEntry> out = new ArrayList<>();
        switch (type) {
            case "wall" -> wall(base, clamped, out);
            case "floor" -> floor(base, clamped, out);
            case "cube" -> cube(base, clamped, out);
            case "tower" -> tower(base, clamped, out);
            case "house" -> house(base, clamped, out);
            case "pyramid" -> pyramid(base, clamped, out);
            default -> { /* unknown -> empty */ }
        }
        if (out.size() > MAX_BLOCKS) out = new ArrayList<>(out.subList(0, (int) MAX_BLOCKS));
        return new Blueprint(type, base.m_7949_(), clamped, out);
    }

    // --- generators ---

    private static void wall(BlockPos base, int size, List<BlockEntry> out) {
        for (int dx = 0; dx < size; dx++) {
            for (int dy = 0; dy < size; dy++) {
                out.add(new BlockEntry(base.m_7918_(dx, dy, 0), Blocks.f_50069_));
            }
        }
    }

    private static void floor(BlockPos base, int size, List<BlockEntry> out) {
        for (int dx = 0; dx < size; dx++) {
            for (int dz = 0; dz < size; dz++) {
                out.add(new BlockEntry(base.m_7918_(dx, 0, dz), Blocks.f_50652_));
            }
        }
    }

    private static void cube(BlockPos base, int size, List<BlockEntry> out) {
        for (int dx = 0; dx < size; dx++) {
            for (int dy = 0; dy < size; dy++) {
                for (int dz = 0; dz < size; dz++) {
                    out.add(new BlockEntry(base.m_7918_(dx, dy, dz), Blocks.f_50069_));
                }
            }
        }
    }

    private static void tower(BlockPos base, int size, List<BlockEntry> out) {
        int height = Math.min(size * 2, 64);
        // 3x3 column `height` tall, hollow in the centre above the base layer
        for (int dy = 0; dy < height; dy++) {
            for (int dx = 0; dx < 3; dx++) {
                for (int dz = 0; dz < 3; dz++) {
                    if (dx == 1 && dz == 1 && dy > 0) continue;
                    out.add(new BlockEntry(base.m_7918_(dx, dy, dz), Blocks.f_50069_));
                }
            }
        }
    }

    private static void house(BlockPos base, int size, List<BlockEntry> out) {
        int width = Math.max(3, size);
        int wallHeight = Math.max(2, size / 2);
        int doorX = width / 2;
        // floor
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < width; dz++) {
                out.add(new BlockEntry(base.m_7918_(dx, 0, dz), Blocks.f_50652_));
            }
        }
        // hollow walls with a front door gap
        for (int dy = 1; dy < wallHeight; dy++) {
            for (int dx = 0; dx < width; dx++) {
                for (int dz = 0; dz < width; dz++) {
                    boolean border = dx == 0 || dz == 0 || dx == width - 1 || dz == width - 1;
                    if (!border) continue;
                    boolean door = (dz == 0) && dx == doorX && dy <= 2;
                    if (door) continue;
                    out.add(new BlockEntry(base.m_7918_(dx, dy, dz), Blocks.f_50069_));
                }
            }
        }
        // roof
        for (int dx = 0; dx < width; dx++) {
            for (int dz = 0; dz < width; dz++) {
                out.add(new BlockEntry(base.m_7918_(dx, wallHeight, dz), Blocks.f_50076_));
            }
        }
    }

    private static void pyramid(BlockPos base, int size, List<BlockEntry> out) {
        for (int dy = 0; dy < size; dy++) {
            int half = size - 1 - dy;
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -half; dz <= half; dz++) {
                    out.add(new BlockEntry(base.m_7918_(dx, dy, dz), Blocks.f_50062_));
                }
            }
        }
    }

    private StructureBlueprint() {
    }
}
