package com.kf.aiadmin.client.preview;

import com.kf.aiadmin.admin.StructureBlueprint;
import com.kf.aiadmin.network.AiAdminNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Client-side state for the server-driven ghost preview.
 *
 * The client only learns a preview's metadata (id, type, size, base, block
 * count) from the server. For the outline it regenerates the blueprint locally
 * via the shared {@link StructureBlueprint} generator and keeps just the
 * exposed block faces.
 *
 * Confirm/cancel requests are sent to the server.
 */
public final class GhostPreview {
    /** Face directions used by {@link Face#dir()}. */
    public static final int DIR_POS_X = 0;
    public static final int DIR_NEG_X = 1;
    public static final int DIR_POS_Y = 2;
    public static final int DIR_NEG_Y = 3;
    public static final int DIR_POS_Z = 4;
    public static final int DIR_NEG_Z = 5;

    /** Max faces kept for rendering. */
    private static final int MAX_FACES = 14_000;
    /**
     * Client-side preview lifetime in milliseconds, which is 30 seconds.
     */
    public static final long TTL_MS = 30_000L;

    /** One outline face of a ghost block: block position plus a face direction. */
    public record Face(int x, int y, int z, int dir) {
    }

    private static final List<Face> NO_FACES = List.of();

    private static boolean active;
    private static boolean pending;
    private static int id = -1;
    private static String type = "";
    private static int size;
    private static BlockPos base = BlockPos.f_121853_;
    private static int blockCount;
    private static long startedAtMs;
    private static List<Face> faces = NO_FACES;

    private GhostPreview() {
    }

    /** A server preview has started: record metadata and build the outline. */
    public static void show(int previewId, String previewType, int previewSize, BlockPos previewBase, int blocks) {
        id = previewId;
        type = previewType == null ? "" : previewType;
        size = previewSize;
        // A null base is replaced, so base is never null.
        base = previewBase == null ? BlockPos.f_121853_ : previewBase.m_7949_();
        blockCount = blocks;
        startedAtMs = System.currentTimeMillis();
        active = true;
        pending = false;
        // The outline is regenerated locally from the received type, base and size. Only exposed
        // faces are kept.
        faces = buildFaces(StructureBlueprint.generate(type, base, size));
    }

    /** The server cleared the preview (confirmed / cancelled / expired). */
    public static void clear(int previewId, byte outcome) {
        // A clear for a different or stale id is ignored, so an older message cannot hide a newer
        // preview.
        if (!active || previewId != id) {
            return;
        }
        active = false;
        pending = false;
        faces = NO_FACES;
        // Any outcome other than executed or cancelled is reported as expired.
        String message = switch (outcome) {
            case AiAdminNetwork.BUILD_OUTCOME_EXECUTED -> "Preview confirmed - structure built.";
            case AiAdminNetwork.BUILD_OUTCOME_CANCELLED -> "Preview cancelled.";
            default -> "Preview expired.";
        };
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_(message), true);
        }
    }

    /** Sends a confirm request to the server; returns false if not active or already pending. */
    public static boolean requestConfirm() {
        if (!active || pending) {
            return false;
        }
        // Pending blocks a second confirm or cancel until show, clear or tick resets it.
        pending = true;
        AiAdminNetwork.confirmBuild(id);
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Validating preview on the server..."), true);
        }
        return true;
    }

    /** Sends a cancel request to the server; returns false if not active or already pending. */
    public static boolean requestCancel() {
        if (!active || pending) {
            return false;
        }
        pending = true;
        AiAdminNetwork.cancelBuild(id);
        return true;
    }

    /** Client-side expiry so the outline disappears once the TTL has passed. */
    public static void tick() {
        // This uses wall-clock time, so the outline expires even if no clear arrives from the
        // server.
        if (active && System.currentTimeMillis() - startedAtMs > TTL_MS) {
            active = false;
            pending = false;
            faces = NO_FACES;
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237113_("Ghost preview expired."), true);
            }
        }
    }

    /** Builds the exposed-face list: a face is emitted only when its neighbor is open. */
    private static List<Face> buildFaces(StructureBlueprint.Blueprint blueprint) {
        List<StructureBlueprint.BlockEntry> blocks = blueprint.blocks();
        if (blocks.isEmpty()) {
            return NO_FACES;
        }
        // Positions are keyed by their m_121878_ value. Capacity is twice the block count, with a
        // minimum of 16, to limit rehashing.
        Set<Long> solid = new HashSet<>(Math.max(16, blocks.size() * 2));
        for (StructureBlueprint.BlockEntry entry : blocks) {
            solid.add(entry.pos().m_121878_());
        }
        ArrayList<Face> result = new ArrayList<>();
        for (StructureBlueprint.BlockEntry entry : blocks) {
            BlockPos pos = entry.pos();
            for (int dir = 0; dir < 6; dir++) {
                // A face is dropped when the neighbour in that direction is also in the blueprint.
                // For example, two adjacent blocks give 12 - 2 = 10 faces.
                if (!solid.contains(neighborLong(pos, dir))) {
                    result.add(new Face(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), dir));
                    if (result.size() >= MAX_FACES) {
                        // An unmodifiable copy means callers of faces() cannot change the stored
                        // list.
                        return List.copyOf(result);
                    }
                }
            }
        }
        return List.copyOf(result);
    }

    private static long neighborLong(BlockPos pos, int dir) {
        return switch (dir) {
            case DIR_POS_X -> pos.m_122029_().m_121878_();
            case DIR_NEG_X -> pos.m_122024_().m_121878_();
            case DIR_POS_Y -> pos.m_7494_().m_121878_();
            case DIR_NEG_Y -> pos.m_7495_().m_121878_();
            case DIR_POS_Z -> pos.m_122019_().m_121878_();
            // Every dir other than 0 through 4 lands here, not only DIR_NEG_Z.
            default -> pos.m_122012_().m_121878_();
        };
    }

    public static boolean active() {
        return active;
    }

    public static boolean isPending() {
        return pending;
    }

    public static int id() {
        return id;
    }

    public static String type() {
        return type;
    }

    public static int size() {
        return size;
    }

    public static BlockPos base() {
        return base;
    }

    public static int blockCount() {
        return blockCount;
    }

    public static float remainingRatio() {
        if (!active) {
            return 0.0F;
        }
        long elapsed = System.currentTimeMillis() - startedAtMs;
        // This is the fraction of the TTL left, clamped to the range 0 to 1. For example, 12 000
        // ms elapsed gives 1 - 12000/30000 = 0.6.
        return Math.max(0.0F, Math.min(1.0F, 1.0F - elapsed / (float) TTL_MS));
    }

    /** The exposed ghost faces to outline; empty when nothing is previewed. */
    public static List<Face> faces() {
        return faces;
    }
}
