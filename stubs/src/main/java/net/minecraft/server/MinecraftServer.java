// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the game is not served by a registry): the
// server's levels, player list, commands and task queue; tick() runs the queued tasks and the tick events.
package net.minecraft.server;

import dev.architectury.event.events.common.TickEvent;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile String motd = "A Minecraft Server";

    protected MinecraftServer() {
    }

    protected void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return List.copyOf(levels.values());
    }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.f_46428_);
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getMotd */
    public String m_129916_() {
        return motd;
    }

    public void setMotd(String motd) {
        this.motd = motd;
    }

    public Commands getCommands() {
        return commands;
    }

    /** Queues a task for the server thread; it runs at the start of the next tick. Safe from any thread. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: the queued tasks (each failure is logged, like the game), then SERVER_PRE / SERVER_POST. */
    public void tick() {
        List<Runnable> batch = new ArrayList<>();
        for (Runnable task; (task = tasks.poll()) != null; ) {
            batch.add(task);
        }
        for (Runnable task : batch) {
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("[server] Error executing task on Server");
                e.printStackTrace();
            }
        }
        TickEvent.SERVER_PRE.invoker().tick(this);
        TickEvent.SERVER_POST.invoker().tick(this);
    }
}
