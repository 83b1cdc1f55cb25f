// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarrationElementOutput (the game is not served
// by a registry): the narrator's sink; the stand-in host has no narrator, so widgets write nothing into it.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
