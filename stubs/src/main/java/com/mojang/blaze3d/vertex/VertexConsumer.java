// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexConsumer (the game is not served by a registry):
// a buffer the world renderer writes into; here it receives whole line boxes (LevelRenderer's helper).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** Host: one line box, already transformed by the pose, with its colour (0..1). */
    void lineBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
            float red, float green, float blue, float alpha);
}
