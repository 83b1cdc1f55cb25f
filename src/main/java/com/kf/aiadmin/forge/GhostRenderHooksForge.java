/*
 * Passes Forge level-render events to GhostRenderer, drawing only at the after-translucent-blocks
 * stage with that event's pose stack.
 */
package com.kf.aiadmin.forge;

import com.kf.aiadmin.client.preview.GhostRenderer;

import net.minecraftforge.client.event.RenderLevelStageEvent;

public final class GhostRenderHooksForge {
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        GhostRenderer.renderWorld(event.getPoseStack());
    }

    private GhostRenderHooksForge() {}
}
