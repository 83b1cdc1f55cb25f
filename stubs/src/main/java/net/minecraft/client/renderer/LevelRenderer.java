// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer (the game is not served by a
// registry): its static line-box helper, which writes the box, moved by the pose, into the buffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class LevelRenderer {
    private LevelRenderer() {
    }

    /** renderLineBox(pose, consumer, minX, minY, minZ, maxX, maxY, maxZ, red, green, blue, alpha) */
    public static void m_109608_(PoseStack pose, VertexConsumer consumer, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        // Only two corners transform, unlike the game's every vertex.
        double[] min = pose.apply(minX, minY, minZ);
        double[] max = pose.apply(maxX, maxY, maxZ);
        consumer.lineBox(Math.min(min[0], max[0]), Math.min(min[1], max[1]), Math.min(min[2], max[2]),
                Math.max(min[0], max[0]), Math.max(min[1], max[1]), Math.max(min[2], max[2]),
                red, green, blue, alpha);
    }
}
