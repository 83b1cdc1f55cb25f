// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack (the game is not served by a registry):
// a stack of translate/scale transforms (the mod rotates nothing), applied to recorded text and lines.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() {
        // tx, ty, tz, sx, sy, sz
        stack.push(new double[] {0, 0, 0, 1, 1, 1});
    }

    /** pushPose */
    public void m_85836_() {
        stack.push(stack.peek().clone());
    }

    /** popPose */
    public void m_85849_() {
        if (stack.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.pop();
    }

    /** translate(float x, y, z) */
    public void m_252880_(float x, float y, float z) {
        m_85837_(x, y, z);
    }

    /** translate(double x, y, z) */
    public void m_85837_(double x, double y, double z) {
        double[] p = stack.peek();
        p[0] += p[3] * x;
        p[1] += p[4] * y;
        p[2] += p[5] * z;
    }

    /** scale(x, y, z) */
    public void m_85841_(float x, float y, float z) {
        double[] p = stack.peek();
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }

    /** Host: the current transform applied to a point. */
    public double[] apply(double x, double y, double z) {
        double[] p = stack.peek();
        return new double[] {p[0] + p[3] * x, p[1] + p[4] * y, p[2] + p[5] * z};
    }
}
