/*
 * Turns UI and AI events into short sounds, picking per call between one mod sound event and,
 * while ThemeManager reports the Retro theme, a short run of note-block sounds. Single sounds go
 * straight to playRaw, while multi-note runs go onto a time-stamped queue that tick() drains, so
 * tick() must be called regularly for delayed notes to play. tick() also owns the shared looping
 * hum, starting it while AiAdminConversation reports an AI reply is awaited and asking it to fade
 * out otherwise. Each event method checks the sounds-enabled flag first and scales its volume by
 * the UI or AI volume setting.
 */
package com.kf.aiadmin.client.sound;

import com.kf.aiadmin.client.AiAdminClientConfig;
import com.kf.aiadmin.client.AiAdminConversation;
import com.kf.aiadmin.client.theme.ThemeManager;
import com.kf.aiadmin.sound.AiAdminSounds;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Plays UI and AI feedback sounds. Normally the mod's own sound events are used;
 * while the Retro theme is active, short note-block sequences are played instead.
 * A fading "thinking" hum runs while the AI response is awaited.
 */
public final class UiSoundManager {

    /**
     * Minimum gap between hover sounds; with hovers at 1000, 1040 and 1060 ms the second is
     * dropped (40 < 55) and the third plays (60 >= 55).
     */
    private static final long HOVER_THROTTLE_MS = 55L;

    private static final ResourceLocation NOTE_BIT = new ResourceLocation("minecraft", "block.note_block.bit");
    private static final ResourceLocation NOTE_BELL = new ResourceLocation("minecraft", "block.note_block.bell");
    private static final ResourceLocation NOTE_BASS = new ResourceLocation("minecraft", "block.note_block.bass");
    private static final ResourceLocation NOTE_CHIME = new ResourceLocation("minecraft", "block.note_block.chime");

    /**
     * Time of the last hover that actually played; dropped hovers do not move it, so a steady
     * stream of hovers still sounds about every 55 ms.
     */
    private static long lastHoverMs = 0L;
    /**
     * The one live hum, shared by tick() and close(); it is reset to null only after it reports
     * finished, so a fading hum is kept until its fade-out completes.
     */
    private static ThinkingHum hum;

    /**
     * atMs is an absolute wall-clock due time, not a delay.
     */
    private record Pending(long atMs, ResourceLocation sound, float volume, float pitch) {}

    /**
     * Notes waiting to play, in insertion order; flushPending only takes from the front, so an
     * entry never plays before those queued ahead of it, even if it falls due sooner.
     */
    private static final Deque<Pending> PENDING = new ArrayDeque<>();

    // ---------------------------------------------------------------- public API

    public static void hover() {
        // The enabled check comes before the throttle, so hovers while sounds are off never update
        // lastHoverMs.
        if (!enabled()) return;
        long now = System.currentTimeMillis();
        if (now - lastHoverMs < HOVER_THROTTLE_MS) return;
        lastHoverMs = now;
        // The throttle above applies to both branches, so Retro hovers are limited the same way.
        if (ThemeManager.isRetro()) {
            // With uiVolume 1.0 this plays at 0.2, against 0.35 for the normal sound; a setting of
            // 0.004 gives 0.0008 and is skipped by playRaw's 0.001 floor.
            playRaw(NOTE_BIT, uiVolume() * 0.2f, 1.9f);
            return;
        }
        play(AiAdminSounds.UI_HOVER.get(), uiVolume() * 0.35f, 1.7f);
    }

    public static void click() {
        if (!enabled()) return;
        if (ThemeManager.isRetro()) {
            playRaw(NOTE_BIT, uiVolume() * 0.55f, 1.35f);
            return;
        }
        play(AiAdminSounds.UI_CLICK.get(), uiVolume() * 0.8f, 1.0f);
    }

    public static void open() {
        if (!enabled()) return;
        if (ThemeManager.isRetro()) {
            // Three rising notes due at 0, 60 and 120 ms; even the 0 ms note waits for the next
            // tick() instead of playing here. Opening at t=5000 queues due times 5000, 5060 and
            // 5120.
            schedule(0, NOTE_BIT, uiVolume() * 0.35f, 1.0f);
            schedule(60, NOTE_BIT, uiVolume() * 0.35f, 1.26f);
            schedule(120, NOTE_BIT, uiVolume() * 0.35f, 1.5f);
            return;
        }
        play(AiAdminSounds.UI_OPEN.get(), uiVolume() * 0.7f, 1.25f);
    }

    public static void close() {
        if (!enabled()) return;
        // Only requests a fade-out; the hum keeps sounding until its volume reaches zero, and
        // tick() then drops it.
        stopHum();
        if (ThemeManager.isRetro()) {
            schedule(0, NOTE_BIT, uiVolume() * 0.32f, 1.5f);
            schedule(70, NOTE_BIT, uiVolume() * 0.28f, 1.12f);
            return;
        }
        play(AiAdminSounds.UI_CLOSE.get(), uiVolume() * 0.6f, 0.85f);
    }

    public static void success() {
        if (!enabled()) return;
        if (ThemeManager.isRetro()) {
            schedule(0, NOTE_BIT, aiVolume() * 0.30f, 1.2f);
            schedule(55, NOTE_BIT, aiVolume() * 0.30f, 1.5f);
            schedule(110, NOTE_CHIME, aiVolume() * 0.28f, 1.7f);
            return;
        }
        play(AiAdminSounds.ACTION_SUCCESS.get(), aiVolume() * 0.7f, 1.2f);
    }

    public static void failure() {
        if (!enabled()) return;
        if (ThemeManager.isRetro()) {
            // The bass note plays at once and only the follow-up note is queued, 70 ms later.
            playRaw(NOTE_BASS, aiVolume() * 0.55f, 0.55f);
            schedule(70, NOTE_BIT, aiVolume() * 0.28f, 0.7f);
            return;
        }
        play(AiAdminSounds.ACTION_FAILURE.get(), aiVolume() * 0.8f, 0.7f);
    }

    public static void aiResponse() {
        if (!enabled()) return;
        if (ThemeManager.isRetro()) {
            schedule(0, NOTE_BIT, aiVolume() * 0.24f, 1.7f);
            schedule(60, NOTE_BELL, aiVolume() * 0.22f, 1.9f);
            return;
        }
        play(AiAdminSounds.AI_RESPONSE.get(), aiVolume() * 0.5f, 1.35f);
    }

    public static void macroRun() {
        if (!enabled()) return;
        if (ThemeManager.isRetro()) {
            schedule(0, NOTE_BIT, uiVolume() * 0.26f, 1.6f);
            schedule(45, NOTE_CHIME, uiVolume() * 0.22f, 1.4f);
            return;
        }
        play(AiAdminSounds.MACRO_RUN.get(), uiVolume() * 0.6f, 1.4f);
    }

    public static void previewShow() {
        if (!enabled()) return;
        if (ThemeManager.isRetro()) {
            schedule(0, NOTE_CHIME, aiVolume() * 0.26f, 1.25f);
            schedule(70, NOTE_BELL, aiVolume() * 0.22f, 1.5f);
            return;
        }
        play(AiAdminSounds.PREVIEW_SHOW.get(), aiVolume() * 0.6f, 1.0f);
    }

    /** Drives the delayed note queue and the AI "thinking" hum. */
    public static void tick() {
        // Draining the queue first means notes due by now play before the hum state is updated.
        flushPending();

        boolean thinking = AiAdminConversation.isAwaitingAi();
        // A near-zero AI volume counts as off, so no inaudible hum is started.
        if (thinking && enabled() && aiVolume() > 0.01f) {
            // A hum still fading after a stop request keeps fading; a new one is created only once
            // the old one reports finished.
            if (hum == null || hum.isFinished()) {
                hum = new ThinkingHum(AiAdminSounds.AI_THINKING.get(), aiVolume() * 0.30f);
                Minecraft.m_91087_().m_91106_().m_120367_(hum);
            }
            // Set on every tick, so a changed volume setting is followed by the hum's gradual fade
            // toward the new level.
            hum.setTargetVolume(aiVolume() * 0.30f);
        } else if (hum != null) {
            // Requested again on each idle tick; the hum lowers its own volume 0.02 per update and
            // only then reports finished, at which point the reference is released.
            hum.requestStop();
            if (hum.isFinished()) hum = null;
        }
    }

    // ---------------------------------------------------------------- internals

    private static void flushPending() {
        // Turning sounds off discards every queued note instead of holding it until sounds are
        // turned back on.
        if (!enabled() || PENDING.isEmpty()) {
            PENDING.clear();
            return;
        }
        long now = System.currentTimeMillis();
        Pending next;
        // Stops at the first entry not yet due, so later entries wait for a future tick.
        while ((next = PENDING.peekFirst()) != null && next.atMs <= now) {
            PENDING.pollFirst();
            playRaw(next.sound, next.volume, next.pitch);
        }
    }

    private static void stopHum() {
        if (hum != null) hum.requestStop();
    }

    private static void play(SoundEvent event, float volume, float pitch) {
        // Null events are ignored; otherwise m_11660_ supplies the ResourceLocation that playRaw
        // needs.
        if (event == null) return;
        playRaw(event.m_11660_(), volume, pitch);
    }

    /** Plays one non-positional sound on the master channel; near-silent volumes are skipped. */
    private static void playRaw(ResourceLocation sound, float volume, float pitch) {
        if (sound == null || volume <= 0.001f) return;
        Minecraft mc = Minecraft.m_91087_();
        // Nothing plays while Minecraft's sound manager is not yet available.
        if (mc.m_91106_() == null) return;
        mc.m_91106_().m_120367_(new SimpleSoundInstance(
                sound, SoundSource.MASTER, volume, pitch, RandomSource.m_216327_(), false, 0,
                SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
    }

    private static void schedule(long delayMs, ResourceLocation sound, float volume, float pitch) {
        // Uses the same 0.001 floor as playRaw so silent notes are never queued; the due time is
        // now plus delayMs.
        if (sound == null || volume <= 0.001f) return;
        PENDING.addLast(new Pending(System.currentTimeMillis() + delayMs, sound, volume, pitch));
    }

    private static boolean enabled() {
        return AiAdminClientConfig.soundsEnabled();
    }

    private static float uiVolume() {
        return AiAdminClientConfig.uiVolume();
    }

    private static float aiVolume() {
        return AiAdminClientConfig.aiVolume();
    }

    // ---------------------------------------------------------------- thinking loop sound

    /**
     * Looping "thinking" sound whose volume fades toward a target each tick and
     * fades out to silence before it reports itself finished.
     */
    private static final class ThinkingHum extends AbstractTickableSoundInstance {
        /**
         * Level the hum fades toward while no stop has been requested.
         */
        private float targetVolume;
        /**
         * Level reported by m_7769_; it starts at 0, so each new hum fades in.
         */
        private float currentVolume;
        /**
         * Never cleared once set, so a hum asked to stop never fades back in.
         */
        private boolean stopRequested;
        /**
         * Set only after a stop request and a fade to about zero; m_7801_ and tick() both rely on
         * it.
         */
        private boolean finished;

        private ThinkingHum(SoundEvent sound, float initialTarget) {
            super(sound, SoundSource.MASTER, RandomSource.m_216327_());
            // Negative targets are clamped to zero.
            this.targetVolume = Math.max(0.0f, initialTarget);
            this.currentVolume = 0.0f;
        }

        private void setTargetVolume(float target) {
            this.targetVolume = Math.max(0.0f, target);
        }

        private void requestStop() {
            this.stopRequested = true;
        }

        private boolean isFinished() {
            return this.finished;
        }

        @Override
        public void m_7788_() {
            // Moves currentVolume 0.02 per call toward the target and clamps so it never
            // overshoots; with a target of 0.30 it takes 15 calls to fade in and 15 to fade out
            // after a stop request.
            float target = this.stopRequested ? 0.0f : this.targetVolume;
            float step = 0.02f;
            if (this.currentVolume < target) {
                this.currentVolume = Math.min(target, this.currentVolume + step);
            } else if (this.currentVolume > target) {
                this.currentVolume = Math.max(target, this.currentVolume - step);
            }
            // The clamp makes the fade land on exactly 0, so this holds on the call that completes
            // the fade-out.
            if (this.stopRequested && this.currentVolume <= 0.001f) {
                this.finished = true;
            }
        }

        @Override
        public float m_7769_() { return this.currentVolume; }

        @Override
        public float m_7783_() { return 1.55f; }

        @Override
        public boolean m_7775_() { return true; }

        @Override
        public boolean m_7796_() { return true; }

        @Override
        public boolean m_7784_() { return true; }

        /**
         * Returns the same flag tick() checks before releasing or replacing the hum.
         */
        @Override
        public boolean m_7801_() { return this.finished; }

        @Override
        public SoundInstance.Attenuation m_7438_() { return SoundInstance.Attenuation.NONE; }
    }

    /**
     * Holds only static state, so no instances are created.
     */
    private UiSoundManager() {}
}
