// Stand-in for Minecraft's AdvancementType (not the real game): the frame of an advancement and its chat colour.
package net.minecraft.advancements;

import net.minecraft.ChatFormatting;
import net.minecraft.util.StringRepresentable;

public enum AdvancementType implements StringRepresentable {
    TASK("task", ChatFormatting.GREEN),
    CHALLENGE("challenge", ChatFormatting.DARK_PURPLE),
    GOAL("goal", ChatFormatting.GREEN);

    private final String name;
    private final ChatFormatting chatColor;

    AdvancementType(String name, ChatFormatting chatColor) {
        this.name = name;
        this.chatColor = chatColor;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public ChatFormatting getChatColor() {
        return chatColor;
    }
}
