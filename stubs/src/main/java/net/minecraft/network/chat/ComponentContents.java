// Stand-in for Minecraft's ComponentContents (not the real game): what a text component holds (plain text, a translation key).
package net.minecraft.network.chat;

public interface ComponentContents {
}
