package com.kf.aiadmin;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kf.aiadmin.client.AiAdminConversation;
import com.kf.aiadmin.client.gui.AiAdminScreen;
import com.kf.aiadmin.client.gui.AiAdminSettingsScreen;
import com.kf.aiadmin.client.gui.components.ChatMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;

import standin.Launcher;

/** What the game tests do over and over: open and leave screens, find and click widgets and texts, wait. */
public final class GameDriver {
    private GameDriver() {
    }

    /** Ticks until the condition holds; fails after maxTicks. */
    public static void waitUntil(Launcher game, BooleanSupplier condition, int maxTicks) {
        // The condition is checked before each tick, so a condition that already holds costs no
        // tick. The assertion checks once more, so a condition that turns true on the last of
        // maxTicks ticks still passes.
        for (int i = 0; i < maxTicks && !condition.getAsBoolean(); i++) game.tick();
        assertTrue(condition.getAsBoolean(), "not reached in " + maxTicks + " ticks");
    }

    /** K opens the console; 300 ms more for the server's answers. */
    public static void openConsole(Launcher game) {
        game.run("key K");
        // Gives the key's request and answer up to 20 ticks to put the console on screen before
        // the extra 300 ms.
        waitUntil(game, () -> game.client.f_91080_ instanceof AiAdminScreen, 20);
        game.run("wait 300");
    }

    /** The settings, from the console (opened with /aiadmin interact when no screen is open). */
    public static void openSettings(Launcher game) {
        Minecraft mc = game.client;
        // Already on the settings screen: returns at once, so calling this twice is harmless.
        if (mc.f_91080_ instanceof AiAdminSettingsScreen) {
            return;
        }
        // An open screen is taken to be the console with its Settings button; on any other screen
        // clickWidget fails with "no widget Settings".
        if (mc.f_91080_ == null) {
            game.run("/aiadmin interact");
            game.run("wait 300");
        }
        clickWidget(game, "Settings");
        game.run("wait 300");
        assertTrue(mc.f_91080_ instanceof AiAdminSettingsScreen, mc.look());
    }

    /** ESC (at most 5 times) until no screen is open. */
    public static void closeScreens(Launcher game) {
        // Five presses are enough to back out of nested screens. A screen still open after them
        // fails the assertion.
        for (int i = 0; i < 5 && game.client.f_91080_ != null; i++) game.run("key ESCAPE");
        assertNull(game.client.f_91080_);
    }

    /** ESC out of every screen, back to the world, 300 ms after each. */
    public static void leaveAll(Launcher game) {
        // Unlike closeScreens, this stops after three presses and never fails. The 300 ms lets
        // each close take effect before the next check.
        for (int i = 0; i < 3 && game.client.f_91080_ != null; i++) {
            game.run("key ESCAPE");
            game.run("wait 300");
        }
    }

    /** The visible widget with this label on the open screen. */
    public static AbstractWidget widget(Launcher game, String label) {
        Minecraft mc = game.client;
        // Labels must match exactly and only widgets with the flag f_93624_ set count. The first
        // match in child order wins.
        for (GuiEventListener child : mc.f_91080_.m_6702_()) {
            if (child instanceof AbstractWidget w && w.f_93624_ && w.m_6035_().getString().equals(label)) {
                return w;
            }
        }
        throw new AssertionError("no widget " + label + "\n" + mc.look());
    }

    /** Clicks the widget's centre. */
    public static void click(Launcher game, AbstractWidget w) {
        // Centre by integer division: a widget at x 100, 41 wide, is clicked at x 120.
        game.run("click " + (w.m_252754_() + w.m_5711_() / 2) + " " + (w.m_252907_() + w.m_93694_() / 2));
    }

    /** Clicks the centre of the visible widget with this label. */
    public static void clickWidget(Launcher game, String label) {
        click(game, widget(game, label));
    }

    /** Drags the slider with this label to a ratio of its width. */
    public static void drag(Launcher game, String label, float ratio) {
        Minecraft mc = game.client;
        AbstractWidget s = widget(game, label);
        // The drag runs 14 px below the widget's top and starts 1 px inside its left edge. For x
        // 100, width 200 and ratio 0.5 it is released at x 200.
        double y = s.m_252907_() + 14;
        double to = s.m_252754_() + ratio * s.m_5711_();
        mc.mousePress(s.m_252754_() + 1, y, 0);
        mc.mouseMove(to, y);
        mc.mouseRelease(to, y, 0);
        game.run("wait 100");
    }

    /** The first text with this value in the last screen frame. */
    public static GuiGraphics.Text text(Launcher game, String s) {
        Minecraft mc = game.client;
        // Takes the first match in draw order. A text drawn twice resolves to the one drawn
        // earlier.
        return mc.lastScreenFrame().texts.stream().filter(t -> t.text().equals(s)).findFirst()
                .orElseThrow(() -> new AssertionError("no text " + s + "\n" + mc.look()));
    }

    /** Clicks just inside a drawn text. */
    public static void click(Launcher game, GuiGraphics.Text t) {
        // The 2 and 3 px offsets land inside even a one-letter text, not on its top-left corner.
        game.run("click " + (t.x() + 2) + " " + (t.y() + 3));
    }

    public static void clickText(Launcher game, String s) {
        click(game, text(game, s));
    }

    /** The last screen frame's texts with their positions. */
    public static String seen(Launcher game) {
        return game.client.lastScreenFrame().textDump();
    }

    /** The sounds that the action played, 300 ms on. */
    public static List<SoundManager.Played> playedBy(Launcher game, Runnable action) {
        // The size before the action marks where its sounds start. The sub-list is copied so that
        // sounds played after the return stay out of the result.
        List<SoundManager.Played> all = game.client.m_91106_().played;
        int from = all.size();
        action.run();
        game.run("wait 300");
        return List.copyOf(all.subList(from, all.size()));
    }

    /** The client settings as saved in config/ai_admin_client.json. */
    public static JsonObject clientJson(Path dir) throws Exception {
        return JsonParser.parseString(Files.readString(dir.resolve("config/ai_admin_client.json"))).getAsJsonObject();
    }

    /** The newest message of the console conversation. */
    public static ChatMessage lastMessage() {
        List<ChatMessage> messages = AiAdminConversation.messages();
        // Fails on an empty conversation; callers expect at least the welcome.
        return messages.get(messages.size() - 1);
    }

    /** The block's id path (stone, air...) in the overworld. */
    public static String block(Launcher game, int x, int y, int z) {
        // Path only, namespace dropped: minecraft:stone gives "stone".
        return BuiltInRegistries.f_256975_.m_7981_(game.server.overworld().m_8055_(new BlockPos(x, y, z)).m_60734_())
                .m_135815_();
    }
}
