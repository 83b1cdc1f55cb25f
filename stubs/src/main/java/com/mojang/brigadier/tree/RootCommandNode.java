// Stand-in for Brigadier's com.mojang.brigadier.tree.RootCommandNode (Brigadier is not served by a registry):
// the unnamed root every command hangs from.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() {
        return "";
    }
}
