// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (the game is not served by a registry):
// draws nothing; records each frame's text at its on-screen position (after the pose), dropping text that
// the active scissor hides, so the host can print what a player would read.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** One piece of text drawn this frame, in screen coordinates, with its ARGB colour. */
    public record Text(String text, int x, int y, int color) {
    }

    /** Everything drawn as text this frame, in drawing order. */
    public final List<Text> texts = new ArrayList<>();

    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics() {
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** fill(x1, y1, x2, y2, color) */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** fillGradient(x1, y1, x2, y2, colorFrom, colorTo) */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    /** renderOutline(x, y, width, height, color) */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    /** enableScissor(x1, y1, x2, y2): screen coordinates, intersected with the enclosing scissor. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] area = {x1, y1, x2, y2};
        int[] outer = scissors.peek();
        if (outer != null) {
            area = new int[] {Math.max(x1, outer[0]), Math.max(y1, outer[1]),
                    Math.min(x2, outer[2]), Math.min(y2, outer[3])};
        }
        scissors.push(area);
    }

    /** disableScissor */
    public void m_280618_() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    /** drawString(font, text, x, y, color, dropShadow): returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        double[] at = pose.apply(x, y, 0);
        double[] end = pose.apply(x + font.m_92895_(text), y + font.f_92710_, 0);
        int sx = (int) Math.round(at[0]);
        int sy = (int) Math.round(at[1]);
        int[] clip = scissors.peek();
        boolean hidden = clip != null
                && (end[0] <= clip[0] || at[0] >= clip[2] || end[1] <= clip[1] || at[1] >= clip[3]);
        if (!hidden && !text.isEmpty()) {
            texts.add(new Text(text, sx, sy, color));
        }
        return x + font.m_92895_(text) + (dropShadow ? 1 : 0);
    }

    /** Host: the frame's text joined, one entry a line. */
    public String textDump() {
        StringBuilder out = new StringBuilder();
        for (Text text : texts) {
            out.append(String.format("  (%d,%d) %s%n", text.x(), text.y(), text.text()));
        }
        return out.toString();
    }
}
