package com.kf.aiadmin.admin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tracks pending !build previews. A preview reserves a blueprint for a short TTL
 * so that the player can confirm before any blocks are placed.
 */
public final class BuildPreviewManager {
    /** Milliseconds a preview stays valid before auto-expiring. */
    public static final long PREVIEW_TTL_MS = 30_000L;

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, Pending> PENDING = new ConcurrentHashMap<>();

    private record Pending(int id, UUID owner, String type, int size, BlockPos base, long expiresAtMs, int blockCount) {
        boolean expired(long now) { return now > expiresAtMs; }
    }

    /**
     * Registers a new preview for {@code player}; returns its id. The given block count
     * is stored with the preview.
     */
    public static int create(ServerPlayer player, String type, int size, BlockPos base, int blockCount) {
        int id = NEXT_ID.getAndIncrement();
        long expires = System.currentTimeMillis() + PREVIEW_TTL_MS;
        PENDING.put(id, new Pending(id, player.m_20148_(), type, StructureBlueprint.clampSize(size),
                base.m_7949_(), expires, blockCount));
        return id;
    }

    public static int blockCount(int previewId) {
        Pending p = PENDING.get(previewId);
        return p == null ? 0 : p.blockCount();
    }

    /** Whether {@code player} currently has any unexpired pending preview. */
    public static boolean hasPreview(UUID player) {
        long now = System.currentTimeMillis();
        for (Pending p : PENDING.values()) {
            if (p.owner().equals(player) && !p.expired(now)) return true;
        }
        return false;
    }

    /**
     * Confirms a preview: generates the blueprint and places every block in the world.
     * Returns a list of result messages (or null if no preview matches). Only the
     * original owner can confirm, and only with operator permission.
     */
    public static List<String> confirm(ServerPlayer player, int previewId) {
        Pending p = PENDING.remove(previewId);
        if (p == null || !p.owner().equals(player.m_20148_())) return null;
        List<String> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (p.expired(now)) {
            out.add("Preview expired - request the build again.");
            return out;
        }
        if (!PermissionHelper.hasPermission(player)) {
            out.add("Operator permission required.");
            return out;
        }
        StructureBlueprint.Blueprint blueprint = StructureBlueprint.generate(p.type(), p.base(), p.size());
        ServerLevel level = player.m_284548_();
        long placed = 0;
        for (StructureBlueprint.BlockEntry entry : blueprint.blocks()) {
            BlockState state = entry.block().m_49966_();
            level.m_7731_(entry.pos(), state, 3);
            placed++;
        }
        out.add("Built a " + p.type() + " (size " + p.size() + ") at X=" + p.base().m_123341_() + ", Y="
                + p.base().m_123342_() + ", Z=" + p.base().m_123343_() + " - placed " + placed + " blocks.");
        return out;
    }

    /** Cancels a pending preview. Returns true when one was cancelled. */
    public static boolean cancel(ServerPlayer player, int previewId) {
        Pending p = PENDING.get(previewId);
        if (p == null || !p.owner().equals(player.m_20148_())) return false;
        PENDING.remove(previewId);
        return true;
    }

    /** Drops any preview that has expired. Called from a server tick. */
    public static void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, Pending>> it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue().expired(now)) it.remove();
        }
    }

    private BuildPreviewManager() {
    }
}
