package com.kf.aiadmin.client.gui.components;

import net.minecraft.Util;

/**
 * Petits utilitaires d'animation de l'UI admin, en millisecondes réelles.
 */
public final class AdminAnim {
    private static final float BACK = 1.70158f;

    private AdminAnim() {}

    /** Horloge de l'UI, en millisecondes réelles (celle du jeu, comme Util.m_137550_()). */
    public static long now() {
        return Util.m_137550_();
    }

    /** Avancement de 0 à 1 d'une animation démarrée à startMs et durant durationMs. */
    public static float progress(long startMs, long durationMs, long nowMs) {
        if (durationMs <= 0) return 1f;
        return clamp01((nowMs - startMs) / (float) durationMs);
    }

    public static float easeOutCubic(float t) {
        float u = 1f - clamp01(t);
        return 1f - u * u * u;
    }

    /** Comme easeOutCubic, avec un léger dépassement avant de se poser sur 1. */
    public static float easeOutBack(float t) {
        float u = clamp01(t) - 1f;
        return 1f + (BACK + 1f) * u * u * u + BACK * u * u;
    }

    /** Rapproche current de target d'au plus step, sans le dépasser. */
    public static float approach(float current, float target, float step) {
        if (current < target) return Math.min(target, current + step);
        return Math.max(target, current - step);
    }

    public static float clamp01(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }

    /** Pulsation douce 0..1..0 sur une période. */
    public static float pulse(long nowMs, long periodMs) {
        if (periodMs <= 0) return 0f;
        float t = Math.floorMod(nowMs, periodMs) / (float) periodMs;
        return 0.5f - 0.5f * (float) Math.cos(t * Math.PI * 2.0);
    }

    /** Phase 0..1 du point index sur count, décalée pour des points qui rebondissent l'un après l'autre. */
    public static float dotPhase(long nowMs, long periodMs, int index, int count) {
        return pulse(nowMs - index * periodMs / Math.max(1, count), periodMs);
    }
}
