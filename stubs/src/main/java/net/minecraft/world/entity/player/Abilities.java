// Stand-in for Minecraft's Abilities (not the real game): what a player may do and is doing (flying).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
