package com.kf.aiadmin.client.gui.components;

/**
 * Horloge de l'UI admin, en millisecondes réelles (AdminAnim.now()).
 */
public final class AdminUiClock {
    /** Instant d'ouverture en ms réelles. */
    private static volatile long openMs = AdminAnim.now();
    /** Instant où la fermeture a été amorcée, -1 si l'UI est encore ouverte normalement. */
    private static volatile long closeStartMs = -1;

    private AdminUiClock() {}

    /** (Ré)initialise l'horloge d'ouverture et annule toute fermeture amorcée. */
    public static void markOpen() {
        openMs = AdminAnim.now();
        closeStartMs = -1;
    }

    /** Amorce la fermeture ; sans effet si elle est déjà amorcée. */
    public static void markCloseStart() {
        if (closeStartMs < 0) closeStartMs = AdminAnim.now();
    }

    public static long openMs() { return openMs; }
    public static long closeStartMs() { return closeStartMs; }
    public static boolean isClosing() { return closeStartMs >= 0; }

    /** Progression de la fermeture sur durationMs, 0 si elle n'est pas amorcée. */
    public static float closeProgress(long durationMs) {
        if (closeStartMs < 0) return 0f;
        return AdminAnim.progress(closeStartMs, durationMs, AdminAnim.now());
    }
}
