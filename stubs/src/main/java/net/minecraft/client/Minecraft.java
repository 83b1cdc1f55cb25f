// Stand-in for Minecraft's net.minecraft.client.Minecraft (the game is not served by a registry): the client
// of the stand-in host: the open screen (setScreen calls removed() on the old one and init on the new one),
// the local player and level mirroring the integrated server, font, window and GUI scale, game directory, a
// client task queue, sounds, textures, resources and resource packs, the connection's player list; and the
// host's game loop parts: tick(), render() and the input a player would give (keys, typing, mouse).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientTickEvent;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static volatile Minecraft instance;

    /** screen */
    public volatile Screen f_91080_;
    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** font */
    public final Font f_91062_ = new Font();
    /** gameDirectory */
    public final File f_91069_;
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();

    private final IntegratedServer singleplayerServer;
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final PackRepository resourcePackRepository;
    private final ClientPacketListener connection;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private double mouseX;
    private double mouseY;
    private int heldButton = -1;
    private int heldModifiers;
    private GuiGraphics lastScreenFrame;
    private GuiGraphics lastHudFrame;
    private List<MultiBufferSource.BufferSource.LineBox> lastWorldLines = List.of();

    /**
     * Host: the client of the integrated server, playing as its local player. Window size and GUI scale come from the properties
     * standin.window (default 1920x1080) and standin.guiScale (default 2, 0 = automatic).
     */
    public Minecraft(IntegratedServer server, ServerPlayer localServerPlayer) {
        this.singleplayerServer = server;
        Path gameDir = Path.of(System.getProperty("standin.gameDir", "run"));
        this.f_91069_ = gameDir.toFile();
        String[] size = System.getProperty("standin.window", "1920x1080").toLowerCase().split("x");
        this.window = new Window(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim()));
        this.window.m_85378_(window.m_85385_(Integer.parseInt(System.getProperty("standin.guiScale", "2")), false));
        this.mainRenderTarget = new RenderTarget(window.m_85441_(), window.m_85442_());
        this.resourcePackRepository = new PackRepository(gameDir.resolve("resourcepacks"));
        this.resourceManager.setPacks(new ArrayList<>(resourcePackRepository.m_10524_()));
        this.connection = new ClientPacketListener(server);
        this.f_91073_ = new ClientLevel(localServerPlayer);
        this.f_91074_ = new LocalPlayer(f_91073_, localServerPlayer);
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getSingleplayerServer */
    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    /**
     * Queues the task for the client thread; it runs at the start of the next client tick. (The host runs
     * server and client on one thread, so running it at once would answer a packet inside its sender.)
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    private void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** setScreen: removed() on the old screen, then init(this, scaled width, scaled height) on the new one. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null) {
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            if (old == null) {
                // Releasing the mouse puts the cursor in the middle of the window.
                mouseX = window.m_85445_() / 2.0;
                mouseY = window.m_85446_() / 2.0;
            }
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getResourcePackRepository */
    public PackRepository m_91099_() {
        return resourcePackRepository;
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** reloadResourcePacks: rescans the packs and reads resources from the selected ones from now on. */
    public synchronized CompletableFuture<Void> m_91391_() {
        resourcePackRepository.m_10506_();
        resourceManager.setPacks(new ArrayList<>(resourcePackRepository.m_10524_()));
        System.out.println("[resources] reloaded, packs: " + resourcePackRepository.m_10523_());
        return CompletableFuture.completedFuture(null);
    }

    // --- host: game loop ------------------------------------------------------------------------

    /** Host: one client tick: queued tasks, CLIENT_PRE, the screen's tick, sounds, CLIENT_POST. */
    public void tick() {
        runAllTasks();
        ClientTickEvent.CLIENT_PRE.invoker().tick(this);
        Screen screen = f_91080_;
        if (screen != null) {
            screen.m_86600_();
        }
        soundManager.tick();
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
    }

    /** Host: one frame: the world stage (after translucent blocks), the HUD, then the open screen. */
    public void render() {
        float partialTick = 0.0F;
        if (f_91073_ != null && f_91074_ != null) {
            f_91063_.m_109153_().setup(f_91074_);
            MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
            buffers.beginFrame();
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(
                    RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack()));
            lastWorldLines = buffers.drawn();
        }
        GuiGraphics hud = new GuiGraphics();
        ClientGuiEvent.RENDER_HUD.invoker().renderHud(hud, partialTick);
        lastHudFrame = hud;
        Screen screen = f_91080_;
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics();
            screen.m_88315_(graphics, (int) mouseX, (int) mouseY, partialTick);
            lastScreenFrame = graphics;
        } else {
            lastScreenFrame = null;
        }
    }

    /** Host: the open screen's last frame (null when no screen was open). */
    public GuiGraphics lastScreenFrame() {
        return lastScreenFrame;
    }

    /** Host: the HUD's last frame. */
    public GuiGraphics lastHudFrame() {
        return lastHudFrame;
    }

    /** Host: the line boxes the world stage drew in the last frame (the ghost outline). */
    public List<MultiBufferSource.BufferSource.LineBox> lastWorldLines() {
        return lastWorldLines;
    }

    // --- host: input -----------------------------------------------------------------------------

    /** Host: the modifier keys held while the current key is handled (GLFW bits: 1 shift, 2 control, 4 alt). */
    public int heldModifiers() {
        return heldModifiers;
    }

    /**
     * Host: a key press and release (GLFW key code, modifier bits). With a screen open the screen gets it;
     * otherwise the key bindings get one click, as the game's keyboard handler does.
     */
    public void keyPress(int keyCode, int modifiers) {
        InputConstants.Key key = InputConstants.m_84827_(keyCode, 0);
        heldModifiers = modifiers;
        try {
            Screen screen = f_91080_;
            if (screen != null) {
                screen.m_7933_(keyCode, 0, modifiers);
            } else {
                KeyMapping.m_90835_(key);
            }
        } finally {
            heldModifiers = 0;
        }
    }

    /** Host: typed characters, to the open screen. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            Screen screen = f_91080_;
            if (screen != null) {
                screen.m_5534_(c, 0);
            }
        }
    }

    /** Host: a mouse button goes down at (x, y) in GUI coordinates. */
    public void mousePress(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        heldButton = button;
        Screen screen = f_91080_;
        if (screen != null) {
            screen.m_6375_(x, y, button);
        }
    }

    /** Host: the mouse moves to (x, y); with a button held the screen gets a drag. */
    public void mouseMove(double x, double y) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        Screen screen = f_91080_;
        if (screen != null && heldButton >= 0) {
            screen.m_7979_(x, y, heldButton, dx, dy);
        }
    }

    /** Host: the mouse button comes up at (x, y). */
    public void mouseRelease(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        heldButton = -1;
        Screen screen = f_91080_;
        if (screen != null) {
            screen.m_6348_(x, y, button);
        }
    }

    /** Host: a left click at (x, y). */
    public void click(double x, double y) {
        mousePress(x, y, 0);
        mouseRelease(x, y, 0);
    }

    /** Host: the wheel turns at (x, y); positive is up. */
    public void scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        Screen screen = f_91080_;
        if (screen != null) {
            screen.m_6050_(x, y, delta);
        }
    }

    /** Host: the window is resized; the GUI scale is recomputed and the open screen laid out again. */
    public void resize(int width, int height, int guiScale) {
        window.setSize(width, height);
        window.m_85378_(window.m_85385_(guiScale, false));
        mainRenderTarget.width = width;
        mainRenderTarget.height = height;
        Screen screen = f_91080_;
        if (screen != null) {
            screen.m_6574_(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** Host: what a player sees: the screen's text and widgets, and the HUD's text (from the last frame). */
    public String look() {
        StringBuilder out = new StringBuilder();
        Screen screen = f_91080_;
        out.append("window ").append(window.m_85445_()).append('x').append(window.m_85446_())
                .append(" (gui scale ").append((int) window.m_85449_()).append(")\n");
        if (screen == null) {
            out.append("screen: none\n");
        } else {
            out.append("screen: ").append(screen.getClass().getSimpleName()).append('\n');
            if (lastScreenFrame != null) {
                out.append(" text:\n").append(lastScreenFrame.textDump());
            }
            out.append(" widgets:\n");
            for (GuiEventListener child : screen.m_6702_()) {
                if (child instanceof AbstractWidget widget) {
                    out.append(String.format("  [%d,%d %dx%d] %s \"%s\"%s%s%s%s%n", widget.m_252754_(),
                            widget.m_252907_(), widget.m_5711_(), widget.m_93694_(),
                            widget.getClass().getSimpleName(), widget.m_6035_().getString(),
                            widget instanceof EditBox box ? " value=\"" + box.m_94155_() + "\"" : "",
                            widget.f_93624_ ? "" : " hidden", widget.f_93623_ ? "" : " inactive",
                            widget.m_93696_() ? " focused" : ""));
                }
            }
        }
        if (lastHudFrame != null && !lastHudFrame.texts.isEmpty()) {
            out.append("hud:\n").append(lastHudFrame.textDump());
        }
        if (!lastWorldLines.isEmpty()) {
            out.append("world: ").append(lastWorldLines.size()).append(" line boxes\n");
        }
        return out.toString();
    }
}
