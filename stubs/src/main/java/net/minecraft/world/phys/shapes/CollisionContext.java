// Stand-in for Minecraft's CollisionContext (not the real game): who asks for a shape (a type only here).
package net.minecraft.world.phys.shapes;

/**
 * Has no members here, while Minecraft's declares methods such as isDescending and the factory
 * empty().
 */
public interface CollisionContext {
}
