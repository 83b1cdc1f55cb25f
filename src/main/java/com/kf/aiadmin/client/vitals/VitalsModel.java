/*
 * Keeps the latest server vitals snapshot in static fields and a 40-slot ring buffer of past TPS
 * readings. update overwrites every value, stamps the time and only then sets hasData. isStale is
 * true until the first update or once 4000 ms pass without another. historyAt reads the buffer
 * oldest-first.
 */
package com.kf.aiadmin.client.vitals;

public final class VitalsModel {
    /**
     * Ring buffer capacity; once full, each new sample overwrites the oldest.
     */
    private static final int HISTORY = 40;
    private static final float[] TPS_HISTORY = new float[HISTORY];
    private static int historyIndex = 0;
    private static int historyCount = 0;
    private static volatile boolean hasData = false;
    private static volatile long updatedAtMs = 0L;
    private static volatile float mspt;
    private static volatile float tps;
    private static volatile long ramUsed;
    private static volatile long ramMax;
    private static volatile int entities;
    private static volatile int chunks;
    private static volatile int players;

    public static void update(float newMspt, float newTps, long newRamUsed, long newRamMax,
                              int newEntities, int newChunks, int newPlayers) {
        mspt = newMspt;
        tps = newTps;
        ramUsed = newRamUsed;
        ramMax = newRamMax;
        entities = newEntities;
        chunks = newChunks;
        players = newPlayers;
        updatedAtMs = System.currentTimeMillis();
        hasData = true;

        TPS_HISTORY[historyIndex] = newTps;
        // The index wraps modulo 40 while the count stops at 40, so after 45 updates historyIndex
        // is 5 and historyCount stays 40.
        historyIndex = (historyIndex + 1) % HISTORY;
        if (historyCount < HISTORY) historyCount++;
    }

    public static boolean hasData() { return hasData; }
    public static boolean isStale() { return !hasData || System.currentTimeMillis() - updatedAtMs > 4000; }
    public static float mspt() { return mspt; }
    public static float tps() { return tps; }
    public static long ramUsed() { return ramUsed; }
    public static long ramMax() { return ramMax; }
    public static float ramRatio() {
        // A zero or negative max yields 0 instead of dividing by it; min caps the ratio at 1 when
        // used exceeds max.
        if (ramMax <= 0) return 0f;
        return Math.min(1f, (float) ramUsed / ramMax);
    }
    public static int entities() { return entities; }
    public static int chunks() { return chunks; }
    public static int players() { return players; }

    public static int historyCount() { return historyCount; }

    public static float historyAt(int index) {
        // Out-of-range indexes return 20 rather than throwing.
        if (index < 0 || index >= historyCount) return 20f;
        // Oldest stored sample in the ring buffer is index 0.
        int start = (historyIndex - historyCount + HISTORY) % HISTORY;
        return TPS_HISTORY[(start + index) % HISTORY];
    }

    private VitalsModel() {}
}
