// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the game is not served by a
// registry): the client's view of the world, read through to the server level the local player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerPlayer localPlayer;

    /** Host: the level of the integrated server's local player. */
    public ClientLevel(ServerPlayer localPlayer) {
        super(localPlayer.m_9236_().m_46472_());
        this.localPlayer = localPlayer;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return localPlayer.m_9236_().m_8055_(pos);
    }

    @Override
    public ResourceKey<Level> m_46472_() {
        return localPlayer.m_9236_().m_46472_();
    }
}
