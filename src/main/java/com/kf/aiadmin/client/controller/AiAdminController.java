package com.kf.aiadmin.client.controller;

import com.kf.aiadmin.client.AiAdminClientTools;
import com.kf.aiadmin.client.AiAdminConversation;
import com.kf.aiadmin.client.macro.MacroStore;
import com.kf.aiadmin.client.preview.GhostPreview;
import com.kf.aiadmin.client.sound.UiSoundManager;
import com.kf.aiadmin.network.AiAdminNetwork;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Entry point for user requests to the assistant. Client-side tools
 * (pack / resourcepack / shader) are handled locally, everything else is sent
 * to the server.
 */
public final class AiAdminController
{
    private AiAdminController()
    {
    }

    /** Submit free text: intercept client-local tools, otherwise send to the server. */
    public static boolean submit(String raw)
    {
        String text = raw == null ? "" : raw.trim();
        if (text.isEmpty())
        {
            return false;
        }

        // The busy check comes before addUser, so a rejected request is never echoed into the
        // conversation.
        if (isBusy())
        {
            AiAdminConversation.addSystem("A request is already in flight - the server will report its result here.");
            return false;
        }

        AiAdminConversation.addUser(text);

        if (handleClientTool(text))
        {
            return true;
        }

        AiAdminNetwork.sendCommandRequest(text);
        return true;
    }

    /** True while the pipeline is busy with a previous request. */
    public static boolean isBusy()
    {
        AiAdminConversation.UiStatus status = AiAdminConversation.status();
        return AiAdminConversation.isAwaitingAi()
            || status == AiAdminConversation.UiStatus.VALIDATING
            || status == AiAdminConversation.UiStatus.EXECUTING;
    }

    /** @return true if {@code text} was a client-local intent and was handled. */
    private static boolean handleClientTool(String text)
    {
        String lower = text.toLowerCase(Locale.ROOT);
        String tool = null;
        // Only "pack" as a whole word (followed by space or tab, or alone) is matched, so "package
        // ..." goes to the server. "resourcepack" and "shader" are plain prefix matches.
        if (lower.startsWith("pack ") || lower.startsWith("pack\t") || lower.equals("pack"))
        {
            tool = "pack";
        }
        else if (lower.startsWith("resourcepack"))
        {
            tool = "resourcepack";
        }
        else if (lower.startsWith("shader"))
        {
            tool = "shader";
        }

        if (tool == null)
        {
            return false;
        }

        // Arguments are cut from the original text, so their case is kept: "Shader Complementary"
        // gives "Complementary".
        String args = text.substring(tool.length()).trim();
        AiAdminConversation.onStatusUpdate(AiAdminNetwork.STAGE_EXECUTING, "Client-side tool: " + tool);
        AiAdminClientTools.handle(tool, args, result ->
            Minecraft.m_91087_().execute(() -> {
                AiAdminConversation.onResponse(result);
                AiAdminConversation.onStatusUpdate(AiAdminNetwork.STAGE_RESULT, result);
            }));
        return true;
    }

    /**
     * Run macro {@code index}. Plays the macro sound locally; an auto-send macro is
     * submitted right away, otherwise its prompt is returned for the input box.
     *
     * @return the text that should be placed in the input box (for click-without-send),
     *         or {@code null} when nothing should be inserted.
     */
    public static String runMacro(int index)
    {
        MacroStore.Macro macro = MacroStore.get(index);
        if (macro == null)
        {
            // The player can be null, and then the missing-macro notice is dropped. The index is
            // shown one-based: index 0 reads "Macro 1".
            if (Minecraft.m_91087_().f_91074_ != null)
            {
                Minecraft.m_91087_().f_91074_.m_5661_(
                    Component.m_237113_("Macro " + (index + 1) + " is not defined on this server."), true);
            }
            return null;
        }

        UiSoundManager.macroRun();

        if (macro.autoSend())
        {
            // When submit rejects the prompt (busy or blank), null is still returned, and the
            // prompt is not placed in the input box.
            submit(macro.prompt());
            return null;
        }
        return macro.prompt();
    }

    /* ------------------------------------------------------------------ */
    /* Ghost-preview actions                                              */
    /* ------------------------------------------------------------------ */

    public static void confirmPreview()
    {
        // The message is shown only when the confirm is refused while a preview is still pending.
        // With nothing pending it stays silent.
        if (!GhostPreview.requestConfirm() && GhostPreview.isPending()
            && Minecraft.m_91087_().f_91074_ != null)
        {
            Minecraft.m_91087_().f_91074_.m_5661_(
                Component.m_237113_("Preview already awaiting server validation."), true);
        }
    }

    public static void cancelPreview()
    {
        GhostPreview.requestCancel();
    }
}
