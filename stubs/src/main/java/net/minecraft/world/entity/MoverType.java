// Stand-in for Minecraft's MoverType (not the real game): what is moving an entity.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
