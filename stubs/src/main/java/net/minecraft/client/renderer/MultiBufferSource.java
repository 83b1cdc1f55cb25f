// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (the game is not served by a
// registry): buffers per render type; the BufferSource keeps what is written until the batch ends, then
// counts it as drawn for this frame (the host prints and tests read it).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        /** One line box drawn, in camera-relative coordinates, with its colour (0..1). */
        public record LineBox(RenderType type, double minX, double minY, double minZ,
                double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        }

        private final Map<RenderType, List<LineBox>> pending = new LinkedHashMap<>();
        private final List<LineBox> drawn = new ArrayList<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            List<LineBox> batch = pending.computeIfAbsent(type, t -> new ArrayList<>());
            return (minX, minY, minZ, maxX, maxY, maxZ, red, green, blue, alpha) ->
                    batch.add(new LineBox(type, minX, minY, minZ, maxX, maxY, maxZ, red, green, blue, alpha));
        }

        /** endBatch(type): what was written for that type is drawn. */
        public void m_109912_(RenderType type) {
            List<LineBox> batch = pending.remove(type);
            if (batch != null) {
                drawn.addAll(batch);
            }
        }

        /** Host: starts a frame; unfinished batches are discarded, like a frame that never ends them. */
        public void beginFrame() {
            pending.clear();
            drawn.clear();
        }

        /** Host: the line boxes drawn this frame. */
        public List<LineBox> drawn() {
            return List.copyOf(drawn);
        }
    }
}
