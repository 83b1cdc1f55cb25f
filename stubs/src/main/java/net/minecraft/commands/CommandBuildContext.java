// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext (the game is not served by a registry):
// the registry access handed to command registration (the mod only passes it along).
package net.minecraft.commands;

public final class CommandBuildContext {
    public CommandBuildContext() {
    }
}
