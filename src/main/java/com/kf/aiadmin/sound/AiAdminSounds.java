/*
 * Declares the mod's sound events through a deferred register. Each static field queues one entry,
 * and calling register() submits the queued entries. Class loading runs the field initializers
 * first, so every entry is queued before register() can run.
 */
package com.kf.aiadmin.sound;

import com.kf.aiadmin.AiAdminMod;

import dev.architectury.registry.registries.DeferredRegister;
import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class AiAdminSounds {
    /**
     * This must stay above the sound fields, because their initializers call register(name), which
     * uses SOUNDS and would hit null if it were declared later.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(AiAdminMod.MOD_ID, Registries.f_256840_);

    public static final RegistrySupplier<SoundEvent> UI_OPEN = register("ui_open");
    public static final RegistrySupplier<SoundEvent> UI_CLOSE = register("ui_close");
    public static final RegistrySupplier<SoundEvent> UI_HOVER = register("ui_hover");
    public static final RegistrySupplier<SoundEvent> UI_CLICK = register("ui_click");
    public static final RegistrySupplier<SoundEvent> AI_THINKING = register("ai_thinking");
    public static final RegistrySupplier<SoundEvent> AI_RESPONSE = register("ai_response");
    public static final RegistrySupplier<SoundEvent> ACTION_SUCCESS = register("action_success");
    public static final RegistrySupplier<SoundEvent> ACTION_FAILURE = register("action_failure");
    public static final RegistrySupplier<SoundEvent> MACRO_RUN = register("macro_run");
    public static final RegistrySupplier<SoundEvent> PREVIEW_SHOW = register("preview_show");

    /**
     * The lambda delays building the SoundEvent until the register fills its entries; the name
     * becomes the path, so "ui_click" gives ai_admin:ui_click.
     */
    private static RegistrySupplier<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(
            new ResourceLocation("ai_admin", name)));
    }

    /**
     * Hands every queued entry to the register.
     */
    public static void register() {
        SOUNDS.register();
    }

    private AiAdminSounds() {}
}
