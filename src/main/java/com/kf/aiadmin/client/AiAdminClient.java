package com.kf.aiadmin.client;

import com.kf.aiadmin.admin.AiAdminExecutor;
import com.kf.aiadmin.admin.AiProvider;
import com.kf.aiadmin.client.anim.TweenEngine;
import com.kf.aiadmin.client.controller.AiAdminController;
import com.kf.aiadmin.client.gui.AiAdminScreen;
import com.kf.aiadmin.client.gui.AiAdminSettingsScreen;
import com.kf.aiadmin.client.gui.render.BlurRenderer;
import com.kf.aiadmin.client.macro.MacroStore;
import com.kf.aiadmin.client.preview.GhostHud;
import com.kf.aiadmin.client.preview.GhostPreview;
import com.kf.aiadmin.client.sound.UiSoundManager;
import com.kf.aiadmin.client.theme.ThemeManager;
import com.kf.aiadmin.client.vitals.VitalsModel;
import com.kf.aiadmin.network.AiAdminNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * Client-side entry point. Owns the client keybindings (open console, macros,
 * preview confirm/cancel) and routes inbound S2C packets into screens / the build preview.
 */
public final class AiAdminClient {

    // GLFW key codes (LWJGL layout) for the default bindings.
    private static final int KEY_K = 75;
    private static final int KEY_J = 74;
    private static final int KEY_L = 76;
    private static final int KEY_U = 85;
    private static final int KEY_ENTER = 257;
    private static final int KEY_DELETE = 261;

    // The full set of client keybinds, in display order (open, macros, preview
    // confirm/cancel). Drives the settings Keybinds tab and persistence.
    private static KeyMapping interactKey;
    private static KeyMapping macro1Key;
    private static KeyMapping macro2Key;
    private static KeyMapping macro3Key;
    private static KeyMapping confirmKey;
    private static KeyMapping cancelKey;

    /** A registered keybind: stable config id, display label and its mapping. */
    public record Binding(String configId, String label, KeyMapping mapping, int defaultKeyCode) {}

    /**
     * Empty until init runs, so bindings() and resetAllBindings() do nothing before then. Each
     * configId must match a case in AiAdminClientConfig.keybind and setKeybind. An unmatched id
     * reads as "" and is never saved.
     */
    private static List<Binding> bindings = List.of();

    // The mod's most recently opened screens.
    private static AiAdminScreen screen;
    private static AiAdminSettingsScreen settingsScreen;

    // Throttle for the live vitals poll while the console is open.
    private static long lastVitalsRequestMs;

    // The AI engine the server reported (provider + model), so every screen can
    // credit it. Populated from the settings snapshot sent by the server.
    private static AiProvider engineProvider;
    private static String engineModel = "";
    /**
     * Stays false until the first settings snapshot arrives, and nothing in this class resets it.
     */
    private static boolean engineLoaded;

    private AiAdminClient() {}

    public static void init() {
        // Client config must be loaded before any screen or render reads the theme.
        AiAdminClientConfig.init();
        ThemeManager.apply(AiAdminClientConfig.theme());

        AiAdminNetwork.registerClientReceivers();

        // Register the keybindings with their default keys.
        interactKey = register("key.aiadmin.interact", KEY_K);
        macro1Key = register("key.aiadmin.macro1", KEY_J);
        macro2Key = register("key.aiadmin.macro2", KEY_L);
        macro3Key = register("key.aiadmin.macro3", KEY_U);
        confirmKey = register("key.aiadmin.confirm_preview", KEY_ENTER);
        cancelKey = register("key.aiadmin.cancel_preview", KEY_DELETE);

        // The list must be built before applySavedBindings runs, because that loop walks it. The
        // order here is the Keybinds tab order.
        bindings = List.of(
                new Binding("open", "OPEN CONSOLE", interactKey, KEY_K),
                new Binding("macro1", "MACRO 1", macro1Key, KEY_J),
                new Binding("macro2", "MACRO 2", macro2Key, KEY_L),
                new Binding("macro3", "MACRO 3", macro3Key, KEY_U),
                new Binding("confirm", "CONFIRM BUILD", confirmKey, KEY_ENTER),
                new Binding("cancel", "CANCEL BUILD", cancelKey, KEY_DELETE));

        // Re-apply any user-remapped keys saved in the config.
        applySavedBindings();

        ClientTickEvent.CLIENT_POST.register(AiAdminClient::tick);

        // Draws the ghost-preview HUD overlay.
        ClientGuiEvent.RENDER_HUD.register((graphics, tickDelta) -> GhostHud.render(graphics));
    }

    private static KeyMapping register(String translationKey, int defaultKey) {
        KeyMapping mapping = new KeyMapping(translationKey, defaultKey, "key.category.aiadmin");
        KeyMappingRegistry.register(mapping);
        return mapping;
    }

    /** Applies the remapped keys stored in the client config (if any). */
    private static void applySavedBindings() {
        for (Binding binding : bindings) {
            String saved = AiAdminClientConfig.keybind(binding.configId());
            // A blank or missing entry leaves the registered default in place. Only non-blank
            // names are parsed.
            if (saved != null && !saved.isBlank()) {
                try {
                    binding.mapping().m_90848_(InputConstants.m_84851_(saved));
                } catch (Throwable ignored) {
                    // Keep the default key if the saved name no longer resolves.
                }
            }
        }
    }

    /** Every client keybind, for the settings Keybinds tab. */
    public static List<Binding> bindings() {
        return bindings;
    }

    /** Restores every keybind to its default and forgets the saved key. */
    public static void resetAllBindings() {
        // Each setKeybind call saves the file, so a full reset writes it six times, once per
        // binding.
        for (Binding binding : bindings) {
            binding.mapping().m_90848_(InputConstants.Type.KEYSYM.m_84895_(binding.defaultKeyCode()));
            AiAdminClientConfig.setKeybind(binding.configId(), "");
        }
        KeyMapping.m_90854_();
    }

    private static void tick(Minecraft client) {
        // Advance UI animations, then process the open-console keybinding.
        TweenEngine.tick();
        UiSoundManager.tick();

        GhostPreview.tick();
        // This runs before the no-screen check, so the console key is handled even while a screen
        // is open.
        while (interactKey != null && interactKey.m_90859_()) {
            AiAdminNetwork.requestGui();
        }

        // Macro hotkeys and preview confirm/cancel only fire gameplay-wise when no
        // screen is open — otherwise typing "j" into the prompt box (a macro
        // binding) would both type into the text field AND run the macro.
        if (client.f_91080_ == null) {
            while (macro1Key.m_90859_()) runMacroKey(0);
            while (macro2Key.m_90859_()) runMacroKey(1);
            while (macro3Key.m_90859_()) runMacroKey(2);
            // Confirm/cancel take effect only while a preview is actually shown,
            // so rebinding them never hijacks keys used for normal gameplay.
            while (confirmKey.m_90859_()) {
                if (GhostPreview.active()) {
                    AiAdminController.confirmPreview();
                }
            }
            while (cancelKey.m_90859_()) {
                if (GhostPreview.active()) {
                    AiAdminController.cancelPreview();
                }
            }
        }

        // While an admin screen is open, poll the server for live vitals (every
        // 700 ms) so the vitals panel stays current.
        boolean guiOpen = client.f_91080_ instanceof AiAdminScreen
                || client.f_91080_ instanceof AiAdminSettingsScreen;
        // Client ticks run about 20 times a second, so the 700 ms gap sends roughly one request
        // every 14 ticks.
        if (guiOpen) {
            long now = Util.m_137550_();
            if (now - lastVitalsRequestMs >= 700L) {
                // The timestamp survives closing the screen, so reopening within 700 ms of the
                // last poll waits out the remainder.
                lastVitalsRequestMs = now;
                AiAdminNetwork.requestVitals();
            }
        } else {
            // No admin screen is open anymore - make sure the background blur is torn down.
            BlurRenderer.close();
        }
    }

    /** Fires a macro from a keybinding, honouring its auto-send flag. */
    private static void runMacroKey(int index) {
        MacroStore.Macro macro = MacroStore.get(index);
        if (macro == null) {
            // With no stored macro, the controller gets the index unchanged, the same as for an
            // auto-send macro.
            AiAdminController.runMacro(index);
            return;
        }
        if (!macro.autoSend()) {
            UiSoundManager.macroRun();
            // Pre-fill: open the console and seed the prompt without sending, so the
            // player can review or edit it before pressing ENTER themselves.
            openGui();
            // openGui has just assigned screen, so it is non-null here. Swapping these two calls
            // would seed a stale or null screen.
            screen.seedInput(macro.prompt());
            return;
        }
        AiAdminController.runMacro(index);
    }

    /** Opens the main admin console screen (sent back by the server). */
    public static void openGui() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only one of screen and settingsScreen is set at a time. Clearing the other means late
        // settings or test replies meant for a closed settings screen are dropped.
        screen = new AiAdminScreen();
        settingsScreen = null;
        present(minecraft, screen);
    }

    /** Opens the API settings screen and requests the stored settings. */
    public static void openSettings() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Assigned before the settings request goes out, so the reply in onSettingsData has a
        // screen to fill.
        settingsScreen = new AiAdminSettingsScreen();
        screen = null;
        AiAdminNetwork.requestSettings();
        present(minecraft, settingsScreen);
    }

    private static void present(Minecraft minecraft, Screen next) {
        // Checked before presenting, so the sound reflects where the player came from: open from
        // the world, click when switching between screens.
        boolean fromWorld = minecraft.f_91080_ == null;
        minecraft.m_91152_(next);
        if (fromWorld) {
            UiSoundManager.open();   // fresh open from the world
        } else {
            UiSoundManager.click();  // screen-to-screen switch
        }
    }

    /** True while the main admin console is the open screen. */
    public static boolean isMainScreenOpen() {
        // An identity check against the current screen, so a console replaced by another screen,
        // or cleared by openSettings, reports false.
        return screen != null && Minecraft.m_91087_().f_91080_ == screen;
    }

    /** The display name of the open-console key (e.g. "K"). */
    public static String keybindName() {
        return keyName(interactKey);
    }

    /** The display name of the build-confirm key (e.g. "ENTER") - for on-screen hints. */
    public static String confirmKeyName() {
        return keyName(confirmKey);
    }

    /** The display name of the build-cancel key (e.g. "DELETE") - for on-screen hints. */
    public static String cancelKeyName() {
        return keyName(cancelKey);
    }

    /**
     * Falls back to "?" when called before init, when the name is empty, or when the lookup
     * throws, so hint text always has something to show.
     */
    private static String keyName(KeyMapping mapping) {
        if (mapping == null) {
            return "?";
        }
        try {
            String name = mapping.m_90863_().getString();
            return name == null || name.isEmpty() ? "?" : name;
        } catch (Throwable ignored) {
            return "?";
        }
    }

    // --- Inbound packet routing -------------------------------------------------

    public static void onResponse(String message) {
        AiAdminConversation.onResponse(message);
        // Null and blank replies still reach the conversation but make no sound.
        if (message != null && !message.isBlank()) {
            UiSoundManager.aiResponse();
        }
    }

    public static void onStatusUpdate(byte stage, String detail) {
        AiAdminConversation.onStatusUpdate(stage, detail);
        // Stage 3 is the error stage.
        if (stage == AiAdminNetwork.STAGE_DENIED) {
            UiSoundManager.failure();
        }
    }

    /**
     * Any severity other than error plays the success sound, not only plain success.
     */
    public static void onActionResult(String actionType, String target, String summary, byte severity, String lines) {
        AiAdminConversation.onActionResult(actionType, target, summary, severity, lines);
        // Severity 2 is an error.
        if (severity == AiAdminExecutor.SEVERITY_ERROR) {
            UiSoundManager.failure();
        } else {
            UiSoundManager.success();
        }
    }

    public static void onSettingsData(String provider, String model, String baseUrl, String systemPrompt,
            boolean hasApiKey, float temperature, int maxTokens) {
        engineProvider = AiProvider.byId(provider);
        engineModel = model == null ? "" : model;
        // Set even while the settings screen is closed, so every screen can credit the engine once
        // the snapshot has arrived.
        engineLoaded = true;
        if (settingsScreen != null) {
            settingsScreen.onSettingsData(provider, model, baseUrl, systemPrompt, hasApiKey, temperature, maxTokens);
        }
    }

    /** The provider the server reported. Null until the settings snapshot arrives. */
    public static AiProvider engineProvider() {
        return engineProvider;
    }

    /** The model id the server reported. Empty until the settings snapshot arrives. */
    public static String engineModel() {
        return engineModel;
    }

    /** Whether the engine info has been received this session. */
    public static boolean engineLoaded() {
        return engineLoaded;
    }

    /** A short, stable name for the engine — the provider brand, never a model. */
    public static String engineLabel() {
        // Before the snapshot the label is AI ENGINE. After it, a provider that did not resolve
        // shows as NO ENGINE.
        if (engineProvider == null) {
            return engineLoaded ? "NO ENGINE" : "AI ENGINE";
        }
        return engineProvider.name();
    }

    public static void onTestResult(String message) {
        if (settingsScreen != null) {
            settingsScreen.onTestResult(message);
        }
    }

    public static void onVitalsData(float mspt, float tps, long ramUsed, long ramMax,
            int entities, int chunks, int players) {
        VitalsModel.update(mspt, tps, ramUsed, ramMax, entities, chunks, players);
    }

    public static void onMacroSync(String[] names, String[] prompts, boolean[] autoSend) {
        MacroStore.update(names, prompts, autoSend);
    }

    public static void onBuildPreview(int previewId, String type, int size, BlockPos base, int blockCount) {
        GhostPreview.show(previewId, type, size, base, blockCount);
        UiSoundManager.previewShow();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            // The hint uses the current key names, so remapped confirm and cancel keys are named
            // correctly.
            minecraft.f_91074_.m_5661_(Component.m_237113_("Ghost preview ready - "
                    + confirmKeyName() + " to build, " + cancelKeyName() + " to cancel."), true);
        }
    }

    public static void onBuildClear(int previewId, byte outcome) {
        GhostPreview.clear(previewId, outcome);
        // Only an executed build plays the success sound; every other outcome clicks.
        if (outcome == AiAdminNetwork.BUILD_OUTCOME_EXECUTED) {
            UiSoundManager.success();
        } else {
            UiSoundManager.click();
        }
    }
}
