// Stand-in for Architectury's dev.architectury.networking.NetworkManager (Architectury is not served by a
// registry): delivers packets between the client and the integrated server in the same process. C2S goes to
// the server receiver with the local player; S2C reaches the client only for the local player. Each delivery
// reads its own copy of the buffer; ctx.queue runs the task on that side's queue.
package dev.architectury.networking;

import dev.architectury.utils.Env;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkManager {
    private static final Map<ResourceLocation, NetworkReceiver> C2S = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, NetworkReceiver> S2C = new ConcurrentHashMap<>();

    private NetworkManager() {
    }

    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver {
        void receive(FriendlyByteBuf buf, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable runnable);

        Env getEnvironment();
    }

    public static void registerReceiver(Side side, ResourceLocation id, NetworkReceiver receiver) {
        (side == Side.C2S ? C2S : S2C).put(id, receiver);
    }

    /** Client to server: runs the server receiver with the local player as the sender. */
    public static void sendToServer(ResourceLocation id, FriendlyByteBuf buf) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null) {
            throw new IllegalStateException("Cannot send " + id + " to the server: not connected");
        }
        IntegratedServer server = minecraft.m_91092_();
        UUID uuid = minecraft.f_91074_.m_20148_();
        ServerPlayer sender = server == null ? null : server.m_6846_().m_11259_(uuid);
        NetworkReceiver receiver = C2S.get(id);
        if (sender == null || receiver == null) {
            System.err.println("[network] Dropped C2S packet " + id + (receiver == null ? " (no receiver)" : " (sender not online)"));
            return;
        }
        receiver.receive(copy(buf), new PacketContext() {
            @Override
            public Player getPlayer() {
                return sender;
            }

            @Override
            public void queue(Runnable runnable) {
                server.execute(runnable);
            }

            @Override
            public Env getEnvironment() {
                return Env.SERVER;
            }
        });
    }

    /** Server to client: delivered only when {@code player} is the connected local player. */
    public static void sendToPlayer(ServerPlayer player, ResourceLocation id, FriendlyByteBuf buf) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null || player.f_8906_.isDisconnected()
                || !player.m_20148_().equals(minecraft.f_91074_.m_20148_())) {
            return;
        }
        NetworkReceiver receiver = S2C.get(id);
        if (receiver == null) {
            System.err.println("[network] Dropped S2C packet " + id + " (no receiver)");
            return;
        }
        receiver.receive(copy(buf), new PacketContext() {
            @Override
            public Player getPlayer() {
                return minecraft.f_91074_;
            }

            @Override
            public void queue(Runnable runnable) {
                minecraft.execute(runnable);
            }

            @Override
            public Env getEnvironment() {
                return Env.CLIENT;
            }
        });
    }

    private static FriendlyByteBuf copy(FriendlyByteBuf buf) {
        return new FriendlyByteBuf(Unpooled.copiedBuffer(buf.source()));
    }
}
