/*
 * Draws the active ghost preview as pulsing outlines in the world. renderWorld reads the faces
 * from GhostPreview and turns each one into a box flattened onto one side of its block. It hands
 * that box to LevelRenderer in the theme accent colour. The alpha follows AdminAnim.pulse over
 * 1400 ms, and every position is shifted by the camera inside a pose that is pushed first and
 * popped before returning.
 */
package com.kf.aiadmin.client.preview;

import com.kf.aiadmin.client.gui.components.AdminAnim;
import com.kf.aiadmin.client.gui.components.AdminTheme;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

/**
 * World outline of the active ghost preview.
 *
 * Draws every exposed face as a line rectangle in the theme accent, pulsing like the HUD prompt.
 * Called after translucent blocks; positions are made camera-relative.
 */
public final class GhostRenderer {
    private GhostRenderer() {
    }

    public static void renderWorld(PoseStack poseStack) {
        if (!GhostPreview.active()) {
            return;
        }
        List<GhostPreview.Face> faces = GhostPreview.faces();
        if (faces.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();

        // Alpha is 0.55 at the start of each 1400 ms period, rises to 1.0 at 700 ms and falls
        // back, because pulse traces 0..1..0 along a cosine.
        float pulse = AdminAnim.pulse(AdminAnim.now(), 1400L);
        float alpha = 0.55F + 0.45F * pulse;
        int color = AdminTheme.ACCENT;
        // ACCENT is read as packed 0xRRGGBB, and any higher bits are masked away. For 0x3FA9F5,
        // red is 0x3F/255 ≈ 0.25, green 0xA9/255 ≈ 0.66 and blue 0xF5/255 ≈ 0.96.
        float red = (color >> 16 & 0xFF) / 255.0F;
        float green = (color >> 8 & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;

        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        // Pushed here and popped after the loop, so the caller's pose stack gets back the
        // transform it had before.
        poseStack.m_85836_();
        // Moving the pose by minus the camera position lets the loop pass plain block coordinates
        // and have them drawn relative to the eye.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        for (GhostPreview.Face face : faces) {
            // Only the axis named by dir collapses. For DIR_POS_X, both x1 and x2 become x + 1,
            // giving a plane at x + 1 that spans y..y+1 and z..z+1. A dir that matches none of the
            // six constants leaves the whole unit cube.
            double x = face.x();
            double y = face.y();
            double z = face.z();
            // A face is a flat box on its side of the block.
            double x1 = face.dir() == GhostPreview.DIR_POS_X ? x + 1 : x;
            double x2 = face.dir() == GhostPreview.DIR_NEG_X ? x : x + 1;
            double y1 = face.dir() == GhostPreview.DIR_POS_Y ? y + 1 : y;
            double y2 = face.dir() == GhostPreview.DIR_NEG_Y ? y : y + 1;
            double z1 = face.dir() == GhostPreview.DIR_POS_Z ? z + 1 : z;
            double z2 = face.dir() == GhostPreview.DIR_NEG_Z ? z : z + 1;
            LevelRenderer.m_109608_(poseStack, lines, x1, y1, z1, x2, y2, z2, red, green, blue, alpha);
        }
        poseStack.m_85849_();
        buffers.m_109912_(RenderType.m_110504_());
    }
}
