// Stand-in for the game's start (Forge's mod loader and Minecraft's main loop; the game is not served by a
// registry): starts the integrated server with the local operator and one more player, constructs each @Mod
// class found beside a META-INF/mods.toml as Forge does on the client dist, fires command registration, then
// runs the game loop at 20 ticks a second, driven by console lines (see the README).
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.common.Mod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

public final class Launcher {
    private static final long TICK_MS = 50L;
    private static final int TICKS_AFTER_LINE = 3;

    public final IntegratedServer server;
    public final Minecraft client;
    /** The local operator, then the other online player. */
    public final List<ServerPlayer> players = new ArrayList<>();
    private boolean quit;

    public Launcher(Path gameDir, int opLevel) throws Exception {
        System.setProperty("standin.gameDir", gameDir.toString());
        server = new IntegratedServer();
        players.add(server.addPlayer("Dev", opLevel));
        players.add(server.addPlayer("Alex", 0));
        client = new Minecraft(server, players.get(0));
        loadMods();
        KeyMapping.m_90854_();
        server.start();
    }

    /** Constructs every @Mod class under each classpath root that holds a META-INF/mods.toml. */
    private static void loadMods() throws Exception {
        ClassLoader loader = Launcher.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            URI uri = toml.toURI();
            Path root = ("jar".equals(uri.getScheme())
                    ? FileSystems.newFileSystem(uri, Map.of()).getPath("/META-INF/mods.toml") : Path.of(uri))
                    .getParent().getParent();
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(f -> f.toString().endsWith(".class")).toList();
            }
            for (Path file : classes) {
                String name = root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, loader);
                if (type.isAnnotationPresent(Mod.class)) {
                    System.out.println("[forge] constructing mod " + type.getAnnotation(Mod.class).value());
                    type.getConstructor().newInstance();
                }
            }
        }
    }

    /** One game tick: server, client, then a frame (the world stage, the HUD and the open screen). */
    public void tick() {
        long start = System.currentTimeMillis();
        server.tick();
        client.tick();
        client.render();
        long left = TICK_MS - (System.currentTimeMillis() - start);
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs one console line, then lets the game run a few ticks, as the console does between lines. */
    public void run(String line) {
        String[] parts = line.trim().split("\\s+");
        int ticks = TICKS_AFTER_LINE;
        switch (parts[0].toLowerCase(Locale.ROOT)) {
            case "" -> ticks = 0;
            case "key" -> client.keyPress(keyCode(parts[1]), 0);
            case "type" -> client.type(line.trim().substring(4).trim());
            case "click" -> client.click(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
            case "scroll" -> client.scroll(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                    Double.parseDouble(parts[3]));
            case "look" -> System.out.print(client.look());
            case "state" -> System.out.print(state());
            case "block" -> System.out.println(server.overworld().m_8055_(new BlockPos(Integer.parseInt(parts[1]),
                    Integer.parseInt(parts[2]), Integer.parseInt(parts[3]))));
            case "wait" -> ticks = (int) (Long.parseLong(parts[1]) / TICK_MS);
            case "quit" -> {
                quit = true;
                ticks = 0;
            }
            default -> {
                if (line.trim().startsWith("/")) {
                    server.runCommand(players.get(0), line.trim().substring(1));
                } else {
                    System.out.println("Unknown input: " + line.trim());
                }
            }
        }
        for (int i = 0; i < ticks; i++) tick();
    }

    /** A GLFW key code from a name: ESCAPE, ENTER, TAB, UP, DOWN, DELETE, BACKSPACE, letters, digits... */
    private static int keyCode(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        return InputConstants.m_84851_("key.keyboard." + key).m_84873_();
    }

    private String state() {
        StringBuilder out = new StringBuilder("players:\n");
        for (ServerPlayer p : players) {
            out.append(String.format(Locale.ROOT, "  %s at %.1f %.1f %.1f %s %s, inventory: %s%n",
                    p.m_36316_().getName(), p.m_20185_(), p.m_20186_(), p.m_20189_(), p.gameType().m_46405_(),
                    p.isKicked() ? "kicked (" + p.getKickReason() + ")" : "online", p.m_150109_().describe()));
        }
        Map<String, Integer> entities = new TreeMap<>();
        for (Entity entity : server.overworld().m_8583_()) {
            entities.merge(String.valueOf(BuiltInRegistries.f_256780_.m_7981_(entity.getType())), 1, Integer::sum);
        }
        out.append("entities: ").append(entities).append('\n');
        out.append("selected packs: ").append(client.m_91099_().m_10523_()).append('\n');
        return out.toString();
    }

    /** java standin.Launcher [gameDir] [--op-level N]: reads console lines from standard input. */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        int opLevel = 2;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--op-level")) opLevel = Integer.parseInt(args[++i]);
            else gameDir = Path.of(args[i]);
        }
        Launcher game = new Launcher(gameDir, opLevel);
        System.out.println("[standin] started in " + gameDir.toAbsolutePath() + "; type a line (look, key K, quit)");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("quit");
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        while (!game.quit) {
            String line = lines.poll();
            if (line == null) game.tick();
            else game.run(line);
        }
        System.exit(0);
    }
}
