// Stand-in for Architectury's dev.architectury.event.events.client.ClientGuiEvent (Architectury is not served
// by a registry): the HUD render event, fired by the client each frame.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.client.gui.GuiGraphics;

public interface ClientGuiEvent {
    Event<RenderHud> RENDER_HUD = EventFactory.createLoop(RenderHud.class);

    interface RenderHud {
        void renderHud(GuiGraphics graphics, float tickDelta);
    }
}
