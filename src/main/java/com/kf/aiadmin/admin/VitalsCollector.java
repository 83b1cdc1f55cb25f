package com.kf.aiadmin.admin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Server vitals: tick timing, memory use, entity, chunk and player counts.
 */
public final class VitalsCollector {
    /** Number of recent server ticks kept for the TPS approximation. */
    private static final int SAMPLE_WINDOW = 40;
    /** Ring buffer of recent tick durations (nanoseconds). */
    private static final long[] tickDurationsNanos = new long[SAMPLE_WINDOW];
    private static int sampleIndex = 0;
    private static int sampleCount = 0;
    private static long lastTickNanos = 0L;

    /** Called at the start of each server tick: the tick's duration is measured from here. */
    public static void onServerTickStart(MinecraftServer server) {
        lastTickNanos = System.nanoTime();
    }

    /** Called once per server tick, at its end, to feed the mean tick time calculator. */
    public static void onServerTick(MinecraftServer server) {
        long now = System.nanoTime();
        // Skips the sample until a tick start has been recorded.
        if (lastTickNanos != 0L) {
            tickDurationsNanos[sampleIndex] = now - lastTickNanos;
            // Wraps after 40 samples, so the newest duration overwrites the oldest.
            sampleIndex = (sampleIndex + 1) % SAMPLE_WINDOW;
            if (sampleCount < SAMPLE_WINDOW) sampleCount++;
        }
        // Runs after `now` is taken, and the next start resets the clock, so this work never
        // counts toward tick time.
        BuildPreviewManager.tick(server);
    }

    /** Mean tick duration in milliseconds over the most recent samples. */
    public static float meanTickMs() {
        if (sampleCount == 0) return 0f;
        long sum = 0L;
        // Slots fill from index 0, so the first sampleCount entries are all valid, and their order
        // does not affect the mean.
        for (int i = 0; i < sampleCount; i++) sum += tickDurationsNanos[i];
        // For example, 40 samples summing to 2,000,000,000 ns give 50 ms.
        return (float) sum / sampleCount / 1_000_000f;
    }

    /** Approximate ticks-per-second: clamped to the 20 TPS target when ticks are fast. */
    public static float tps() {
        float mspt = meanTickMs();
        // With no samples yet, full speed is reported.
        if (mspt <= 0f) return 20f;
        // For example, 100 ms gives 10 TPS, while 10 ms gives 100, which is capped to 20.
        return Math.min(20f, 1000f / mspt);
    }

    /** Bytes of heap the JVM currently uses. */
    public static long usedRamBytes() {
        Runtime rt = Runtime.getRuntime();
        // Heap in use out of what is currently reserved, not out of the maximum.
        return rt.totalMemory() - rt.freeMemory();
    }

    /** Maximum heap size the JVM will attempt to use. */
    public static long maxRamBytes() {
        return Runtime.getRuntime().maxMemory();
    }

    /** Total entity count across every level loaded on the server. */
    public static int entityCount(MinecraftServer server) {
        int count = 0;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity ignored : level.m_8583_()) count++;
        }
        return count;
    }

    /** Loaded chunk count summed across every level on the server. */
    public static int loadedChunkCount(MinecraftServer server) {
        int count = 0;
        for (ServerLevel level : server.m_129785_()) {
            count += level.m_7726_().m_8482_();
        }
        return count;
    }

    /** How many players are currently connected. */
    public static int playerCount(MinecraftServer server) {
        return server.m_6846_().m_11309_();
    }

    private VitalsCollector() {}
}
