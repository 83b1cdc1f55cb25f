// Stand-in for Minecraft's net.minecraft.commands.Commands (the game is not served by a registry): the
// server's command dispatcher and running a typed command the way the game reports errors.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;

public class Commands {
    /**
     * This dispatcher starts empty; the game's Commands registers every vanilla command when it is
     * built.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * performPrefixedCommand: runs {@code command} (a leading '/' is dropped). Syntax errors send the message and
     * the input up to the error with "<--[HERE]"; other exceptions send the game's generic failure line.
     */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage()));
            String context = e.getContext();
            if (context != null) {
                int at = Math.min(input.length(), e.getCursor());
                source.m_81352_(Component.m_237113_(context + input.substring(at) + "<--[HERE]"));
            }
            return 0;
        } catch (RuntimeException e) {
            System.err.println("[server] Command exception: /" + input);
            e.printStackTrace();
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

    public enum CommandSelection {
        INTEGRATED
    }
}
