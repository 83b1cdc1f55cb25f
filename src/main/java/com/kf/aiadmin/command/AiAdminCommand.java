/*
 * Builds and registers the Brigadier tree for /aiadmin with two subcommands, interact and help.
 * Each subcommand takes the ServerPlayer from the command source and checks it with
 * PermissionHelper. A refused player gets the denial message and a result of 0. A permitted
 * player's interact call asks AiAdminNetwork to open the GUI and sends a confirmation. A permitted
 * help call sends two text lines. Both return 1 on success.
 */
package com.kf.aiadmin.command;

import com.kf.aiadmin.admin.PermissionHelper;
import com.kf.aiadmin.network.AiAdminNetwork;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class AiAdminCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                 CommandBuildContext registryAccess,
                                 Commands.CommandSelection environment) {

        // No requires() on the root: a non-operator must reach the subcommands to be told why.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("aiadmin");

        // /aiadmin interact — open the AI chat GUI
        root.then(Commands.m_82127_("interact")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    // The check sits inside each executes block rather than on the root, so every
                    // subcommand must repeat it.
                    if (!PermissionHelper.hasPermission(player)) {
                        ctx.getSource().m_81352_(Component.m_237115_("aiadmin.permission.denied"));
                        // Brigadier passes this int back as the command result, so 0 marks a
                        // refused run and 1 a completed one.
                        return 0;
                    }
                    AiAdminNetwork.openGuiForPlayer(player);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Opening AI Admin Companion..."), false);
                    return 1;
                }));

        // /aiadmin help — show quick help
        root.then(Commands.m_82127_("help")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    if (!PermissionHelper.hasPermission(player)) {
                        ctx.getSource().m_81352_(Component.m_237115_("aiadmin.permission.denied"));
                        return 0;
                    }
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "Commands: give, gamemode, teleport, kick, biome, modlist, help"), false);
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                        "Type /aiadmin interact for the AI dialogue GUI."), false);
                    return 1;
                }));

        // Registration builds the node tree from the builder at this point, so every then() must
        // come before it or that subcommand will not exist.
        dispatcher.register(root);
    }

    private AiAdminCommand() {}
}
