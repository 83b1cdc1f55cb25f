package com.kf.aiadmin.admin;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * Centralized operator-permission checks.
 *
 * <p>The required operator level is {@value #REQUIRED_OP_LEVEL}, matching vanilla
 * {@code /op} semantics where level 2 covers cheat-style actions like {@code /give},
 * {@code /gamemode creative}, {@code /setblock} and {@code /teleport}.
 */
public final class PermissionHelper {
    /** Vanilla operator level required to execute admin actions. */
    public static final int REQUIRED_OP_LEVEL = 2;

    /** Whether the given Brigadier source is permitted to run admin actions. */
    public static boolean hasPermission(CommandSourceStack source) {
        return source.m_6761_(REQUIRED_OP_LEVEL);
    }

    /** Convenience: resolve a player's permission without needing a source. */
    public static boolean hasPermission(ServerPlayer player) {
        return player.m_20310_(REQUIRED_OP_LEVEL);
    }

    private PermissionHelper() {
    }
}
