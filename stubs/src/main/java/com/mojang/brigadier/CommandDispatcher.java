// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher (Brigadier is not served by a registry):
// holds the literal command tree, parses space-separated input against it and runs the reached node's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Walks the tree word by word.
     * Input that leaves the tree, or ends on a node without a command, fails like the game's
     * "unknown command" / "incorrect argument" errors, with the cursor where parsing stopped.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        int cursor = 0;
        while (cursor < input.length()) {
            int end = input.indexOf(' ', cursor);
            if (end < 0) end = input.length();
            String word = input.substring(cursor, end);
            CommandNode<S> child = node.getChild(word);
            if (child == null) {
                if (node == root) {
                    throw new CommandSyntaxException(CommandSyntaxException.UNKNOWN_COMMAND, input, cursor);
                }
                throw new CommandSyntaxException(CommandSyntaxException.UNKNOWN_ARGUMENT, input, cursor);
            }
            node = child;
            cursor = end;
            if (cursor < input.length()) {
                if (cursor + 1 >= input.length()) {
                    throw new CommandSyntaxException(CommandSyntaxException.UNKNOWN_ARGUMENT, input, cursor);
                }
                cursor++; // the single separating space
            }
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException(CommandSyntaxException.UNKNOWN_COMMAND, input, input.length());
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
