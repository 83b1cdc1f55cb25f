// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (the game is not served by a registry): a
// connected player on the server, with its operator level, game mode and connection; the chat and action-bar
// messages it is sent are printed and recorded.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;

    /** Every chat (system) message this player was sent, as text, for tests. */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** Every action-bar message this player was sent, as text, for tests. */
    public final List<String> actionBarMessages = new CopyOnWriteArrayList<>();

    private volatile int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** teleportTo(level, x, y, z, yRot, xRot): moves the player, into another dimension too. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_284548_()) {
            m_284548_().removeEntity(this);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /** hasPermissions: the player's operator level reaches {@code level}. */
    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** sendSystemMessage: a chat line for this player. */
    public void m_213846_(Component message) {
        String text = message.getString();
        messages.add(text);
        System.out.println("[chat to " + m_36316_().getName() + "] " + text);
    }

    /** displayClientMessage: to the action bar or to chat. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (!actionBar) {
            m_213846_(message);
            return;
        }
        String text = message.getString();
        actionBarMessages.add(text);
        System.out.println("[action bar to " + m_36316_().getName() + "] " + text);
    }

    /** A command source for this player, with its operator level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel, f_8924_);
    }

    public boolean isKicked() {
        return f_8906_.isDisconnected();
    }

    /** The kick reason, or null while connected. */
    public String getKickReason() {
        return f_8906_.getDisconnectReason();
    }

    public GameType gameType() {
        return f_8941_.getGameModeForPlayer();
    }
}
