/*
 * Runs the shared client setup first, then subscribes the ghost render hook to Forge's event bus.
 */
package com.kf.aiadmin.forge;

import com.kf.aiadmin.client.AiAdminClient;

import net.minecraftforge.common.MinecraftForge;

public final class AiAdminForgeClient {
    public static void init() {
        AiAdminClient.init();
        MinecraftForge.EVENT_BUS.addListener(GhostRenderHooksForge::onRenderLevelStage);
    }

    private AiAdminForgeClient() {}
}
