// Stand-in for Brigadier's com.mojang.brigadier.context.CommandContext (Brigadier is not served by a registry):
// the source a command runs with.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;
    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
