// Stand-in for Minecraft's EntityType (not the real game): a kind of entity (a type only here).
package net.minecraft.world.entity;

public final class EntityType<T> {
	private EntityType() {
	}
}
