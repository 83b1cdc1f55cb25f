/*
 * Runs float animations driven by wall-clock time. start registers a tween in the shared ACTIVE
 * list and at once reports the from value; tick, called repeatedly, turns elapsed time into
 * progress, applies the easing, interpolates, and on finishing runs onComplete once and drops the
 * tween. TweenHandle.cancel and clear remove tweens from the same list, so callbacks fired inside
 * tick may cancel or start tweens.
 */
package com.kf.aiadmin.client.anim;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.util.Mth;

/**
 * Lightweight time-based tweening for the CRT UI.
 *
 * <p>Callers register tweens via
 * {@link #to(float, float, long, Function, Consumer)} and receive the
 * current value through the update callback, or use {@link TweenHandle} to cancel.</p>
 */
public final class TweenEngine {

    private interface Ease {
        float apply(float t);
    }

    // ── Tween ───────────────────────────────────────────────────────────

    private static final class Tween {
        final long startMs;
        final long durationMs;
        final float from;
        final float to;
        final Ease ease;
        final Consumer<Float> onUpdate;
        final Runnable onComplete;
        /**
         * Guards onComplete so it runs once even if the tween were visited again after reaching
         * the end.
         */
        boolean completed;

        Tween(long startMs, long durationMs, float from, float to, Ease ease, Consumer<Float> onUpdate, Runnable onComplete) {
            this.startMs = startMs;
            this.durationMs = durationMs;
            this.from = from;
            this.to = to;
            this.ease = ease;
            this.onUpdate = onUpdate;
            this.onComplete = onComplete;
        }
    }

    private static final List<Tween> ACTIVE = new ArrayList<>();

    public static TweenHandle to(float from, float to, long durationMs, Function<Float, Float> easing, Consumer<Float> onUpdate) {
        // Same as start with no completion callback.
        return start(from, to, durationMs, easing, onUpdate, null);
    }

    public static TweenHandle start(final float from, final float to, final long durationMs,
                                    Function<Float, Float> easing, Consumer<Float> onUpdate, Runnable onComplete) {
        // Duration is floored to 1 ms so the division in tick never divides by zero; a zero or
        // negative duration finishes on the next tick. A null easing becomes the identity
        // function.
        Tween tween = new Tween(System.currentTimeMillis(),
                Math.max(1, durationMs),
                from, to,
                easing == null ? (t -> t) : t -> easing.apply(t),
                onUpdate, onComplete);
        ACTIVE.add(tween);
        onUpdate.accept(from);
        return new TweenHandle(tween);
    }

    /** Advances all tweens and drops the finished ones; callbacks may start or cancel tweens. */
    public static void tick() {
        if (ACTIVE.isEmpty()) return;
        final long now = System.currentTimeMillis();
        // Iterating a copy lets callbacks add to or remove from ACTIVE without disturbing this
        // loop; tweens added during a tick are first advanced on the next tick.
        final Iterator<Tween> it = new ArrayList<>(ACTIVE).iterator();
        while (it.hasNext()) {
            Tween t = it.next();
            if (!ACTIVE.contains(t)) continue;   // cancelled by an earlier callback
            // For a tween 100 ms into a 400 ms run, the ratio is 0.25; with from 0, to 100 and an
            // eased value of 0.25 the reported value is 25.
            float raw = Mth.m_14036_((float) (now - t.startMs) / t.durationMs, 0.0f, 1.0f);
            float eased = t.ease.apply(raw);
            float value = t.from + (t.to - t.from) * eased;
            t.onUpdate.accept(value);
            if (raw >= 1.0f) {
                if (!t.completed) {
                    t.completed = true;
                    if (t.onComplete != null) t.onComplete.run();
                }
                ACTIVE.remove(t);
            }
        }
    }

    public static void clear() { ACTIVE.clear(); }

    public static final class TweenHandle {
        private final Tween tween;
        private TweenHandle(Tween t) { this.tween = t; }
        /**
         * A cancelled tween is simply removed, so its onComplete never runs; cancelling one that
         * has already finished has no effect.
         */
        public void cancel() { ACTIVE.remove(tween); }
    }

    private TweenEngine() {}
}
