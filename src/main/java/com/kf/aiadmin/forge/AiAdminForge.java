package com.kf.aiadmin.forge;

import com.kf.aiadmin.AiAdminMod;

import dev.architectury.platform.forge.EventBuses;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(AiAdminMod.MOD_ID)
public final class AiAdminForge {
    public AiAdminForge() {
        // Wire the mod event bus for Architectury registrations.
        EventBuses.registerModEventBus(AiAdminMod.MOD_ID, FMLJavaModLoadingContext.get().getModEventBus());

        // Common init runs only after the mod bus is wired, so any registers it submits can attach
        // to that bus.
        AiAdminMod.init();

        // Client-only: client init and ghost preview rendering hook.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> AiAdminForgeClient::init);
    }
}
