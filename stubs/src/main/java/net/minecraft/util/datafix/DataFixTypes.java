// Stand-in for Minecraft's DataFixTypes (not the real game): the kinds of saved data the game upgrades between versions (nothing is upgraded here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL,
    PLAYER,
    SAVED_DATA_COMMAND_STORAGE
}
