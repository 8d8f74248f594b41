// Stand-in for Minecraft's Entity (not the real game): something with an id and a position in a level.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    /** Ticks this entity has lived; the level counts it up. */
    public int tickCount;
    protected final RandomSource random = RandomSource.create();
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable
    private Entity vehicle;
    private int remainingFireTicks = -1;
    private Vec3 deltaMovement = Vec3.ZERO;
    /** Its kind: set by the type that made it ({@link EntityType#create}) or by a subclass (players). */
    EntityType<?> type;

    protected Entity(Level level) {
        this.level = level;
    }

    protected Entity(EntityType<?> type, Level level) {
        this(level);
        this.type = type;
    }

    public EntityType<?> getType() {
        return type;
    }

    /** Gets on {@code vehicle} (off any other first), moved to its position; {@code force} skips the vehicle's checks. */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == null) {
            return false;
        }
        this.vehicle = vehicle;
        setPos(vehicle.getX(), vehicle.getY(), vehicle.getZ());
        return true;
    }

    /** Gets off the vehicle, if any. */
    public void stopRiding() {
        vehicle = null;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double distanceToSqr(double px, double py, double pz) {
        return position().distanceToSqr(px, py, pz);
    }

    public Vec3 position() {
        return new Vec3(getX(), getY(), getZ());
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(getX(), getY(), getZ());
    }

    /** Eyes 1.62 blocks above the feet (a standing player). */
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(getX(), getY() + 1.62, getZ());
    }

    /** Puts the entity at the position, looking the given way. */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** One tick of the entity's own behaviour. */
    public void tick() {
        baseTick();
    }

    /** The part of a tick every entity shares: its age in ticks. */
    public void baseTick() {
        tickCount++;
    }

    /** Gone from the level for good. */
    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public RandomSource getRandom() {
        return random;
    }

    /** The scoreboard tags (what /tag adds). */
    public Set<String> getTags() {
        return tags;
    }

    /** False when the entity already has the tag or 1024 of them. */
    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    /** NeoForge: free-form data mods keep on the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** What this entity rides; none here unless the host seats it. */
    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    /** The passenger steering this entity; plain entities are steered by nobody. */
    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    /** Feet in a water block (a block registered as minecraft:water). */
    public boolean isInWater() {
        return isWater(blockPosition());
    }

    /** Eyes in a water block. */
    public boolean isUnderWater() {
        return isWater(BlockPos.containing(getX(), getEyeY(), getZ()));
    }

    private boolean isWater(BlockPos pos) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        return id != null && id.equals(ResourceLocation.withDefaultNamespace("water"));
    }

    public double getEyeY() {
        return getEyePosition(1.0F).y;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    /** Plain entities take no damage: false. Living ones lose health. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** Sets the entity burning for at least that long. */
    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) Math.floor(seconds * 20.0F));
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    /** A lightning bolt hit this entity (and no listener cancelled it): it burns and takes the bolt's damage. */
    public void thunderHit(ServerLevel level, LightningBolt lightning) {
        remainingFireTicks++;
        if (remainingFireTicks == 0) {
            igniteForSeconds(8.0F);
        }
        hurt(damageSources().lightningBolt(), lightning.getDamage());
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /** Standing on something: the block just below the feet is not air. */
    public boolean onGround() {
        return !level.getBlockState(BlockPos.containing(x, y - 0.01, z)).isAir();
    }

    public boolean isPassenger() {
        return getVehicle() != null;
    }

    /** Moved by this side: a steering player's side, else the server. */
    public boolean isControlledByLocalInstance() {
        LivingEntity passenger = getControllingPassenger();
        return passenger instanceof Player ? passenger.level().isClientSide() : !level.isClientSide();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** Adds to the motion. */
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    /** Moves by the offset (no collision with blocks here). */
    public void move(MoverType type, Vec3 movement) {
        setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
