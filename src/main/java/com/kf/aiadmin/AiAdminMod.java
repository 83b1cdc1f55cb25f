/*
 * Runs the mod's one-time startup: it logs a banner, then initializes config, shared macros,
 * sounds and networking in that order. It then hooks VitalsCollector into the start and end of
 * every server tick, and hands each command-registration event to AiAdminCommand.
 */
package com.kf.aiadmin;

import com.kf.aiadmin.admin.AiAdminConfig;
import com.kf.aiadmin.admin.SharedMacros;
import com.kf.aiadmin.admin.VitalsCollector;
import com.kf.aiadmin.command.AiAdminCommand;
import com.kf.aiadmin.network.AiAdminNetwork;
import com.kf.aiadmin.sound.AiAdminSounds;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.TickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AiAdminMod {
    public static final String MOD_ID = "ai_admin";
    public static final String MOD_NAME = "AI Admin Companion";
    public static final String MOD_AUTHOR = "ExampleAuthor";
    public static final String MOD_VERSION = "3.3.0";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private AiAdminMod() {
    }

    public static void init() {
        LOGGER.info("[{}] Initializing {} by {} v{}", MOD_ID, MOD_NAME, MOD_AUTHOR, MOD_VERSION);

        AiAdminConfig.init();
        SharedMacros.init();
        AiAdminSounds.register();
        AiAdminNetwork.init();

        // The pre-tick and post-tick hooks bracket each server tick, so VitalsCollector gets a
        // start call and an end call for every tick.
        TickEvent.SERVER_PRE.register(VitalsCollector::onServerTickStart);
        TickEvent.SERVER_POST.register(VitalsCollector::onServerTick);
        CommandRegistrationEvent.EVENT.register((dispatcher, registryAccess, environment) ->
                AiAdminCommand.register(dispatcher, registryAccess, environment));

        LOGGER.info("[{}] Registration complete.", MOD_ID);
    }
}
