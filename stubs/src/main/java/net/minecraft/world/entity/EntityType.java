// Stand-in for Minecraft's EntityType (not the real game): a kind of entity, and how to make one.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public final class EntityType<T> {
	public static final EntityType<Boat> BOAT = new EntityType<Boat>(Boat::new).named("boat");
	public static final EntityType<LightningBolt> LIGHTNING_BOLT = new EntityType<LightningBolt>(LightningBolt::new).named("lightning_bolt");
	public static final EntityType<ThrownEnderpearl> ENDER_PEARL = new EntityType<ThrownEnderpearl>(ThrownEnderpearl::new).named("ender_pearl");
	/** Players join through the server, never made by {@link #create}. */
	public static final EntityType<Player> PLAYER = new EntityType<Player>().named("player");

	@Nullable
	private final EntityType.EntityFactory<T> factory;
	/** Its registry id's path ({@code minecraft:} ids only here). */
	private String id;

	private EntityType() {
		this.factory = null;
	}

	private EntityType(EntityType.EntityFactory<T> factory) {
		this.factory = factory;
	}

	private EntityType<T> named(String id) {
		this.id = id;
		return this;
	}

	/** The id without its namespace, e.g. {@code boat}. */
	public String toShortString() {
		return id;
	}

	/** A new entity of this type in the level (not added to it yet); null for a type that cannot be made. */
	@Nullable
	public T create(Level level) {
		if (factory == null) {
			return null;
		}
		T entity = factory.create(this, level);
		if (entity instanceof Entity made) {
			made.type = this;
		}
		return entity;
	}

	@FunctionalInterface
	public interface EntityFactory<T> {
		T create(EntityType<T> type, Level level);
	}
}
