// Stand-in for Minecraft's LivingEntity (not the real game): an entity that lives (health comes when a mod asks).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }
}
