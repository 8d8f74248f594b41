// Stand-in for Minecraft's VehicleEntity (not the real game): a boat or minecart, which takes damage until it breaks.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    private float damage;

    protected VehicleEntity(Level level) {
        super(level);
    }

    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Each hit adds ten times its amount; past 40 the vehicle breaks. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved()) {
            return true;
        }
        setDamage(getDamage() + amount * 10.0F);
        if (getDamage() > 40.0F) {
            discard();
        }
        return true;
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }
}
