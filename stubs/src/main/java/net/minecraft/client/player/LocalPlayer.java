// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (the game is not served by a registry):
// the player at this client, mirroring the integrated server's local player (position, UUID, profile,
// inventory, held item); messages shown to it are printed as `[chat] text` / `[action bar] text` and kept.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends AbstractClientPlayer {
    /** One message shown to the player: the text and whether it went to the action bar. */
    public record Message(String text, boolean actionBar) {
    }

    /** Every message shown on this client, in order. */
    public final List<Message> messages = Collections.synchronizedList(new ArrayList<>());

    private final ServerPlayer serverPlayer;

    /** Host: the client side of the integrated server's local player. */
    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.m_36316_());
        this.serverPlayer = serverPlayer;
    }

    /** displayClientMessage */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        String text = message.getString();
        messages.add(new Message(text, actionBar));
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + text);
    }

    @Override
    public double m_20185_() {
        // Read live from the server player, unlike the game, whose client copy follows through
        // packets and can lag behind.
        return serverPlayer.m_20185_();
    }

    @Override
    public double m_20186_() {
        return serverPlayer.m_20186_();
    }

    @Override
    public double m_20189_() {
        return serverPlayer.m_20189_();
    }

    @Override
    public BlockPos m_20183_() {
        return serverPlayer.m_20183_();
    }

    @Override
    public UUID m_20148_() {
        return serverPlayer.m_20148_();
    }

    @Override
    public GameProfile m_36316_() {
        return serverPlayer.m_36316_();
    }

    @Override
    public Inventory m_150109_() {
        return serverPlayer.m_150109_();
    }

    @Override
    public ItemStack m_21205_() {
        return serverPlayer.m_21205_();
    }
}
