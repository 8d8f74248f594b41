// Stand-in for Minecraft's Level (not the real game): a world the entities are in.
package net.minecraft.world.level;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import net.minecraft.server.MinecraftServer;

public abstract class Level implements LevelAccessor, BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.withDefaultNamespace("overworld"));

    public final RandomSource random = RandomSource.create();
    /** Whether this is a client's level (set from {@link #isClientSide()}, which a client level overrides). */
    public final boolean isClientSide = isClientSide();
    /** The blocks set on this level (every other position holds air), and the block entities of those that have one. */
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** The chunks asked for so far, by {@link ChunkPos#toLong()}. */
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected ResourceKey<Level> dimension;
    protected long gameTime;
    /** Time of day: 0 is sunrise, 6000 noon, 18000 midnight (it keeps counting past 24000). */
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    private final DamageSources damageSources = new DamageSources();
    private final WorldBorder worldBorder = new WorldBorder();
    private final GameRules gameRules = new GameRules();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return false;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float level) {
        rainLevel = Mth.clamp(level, 0.0F, 1.0F);
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel * getRainLevel(partialTick);
    }

    public void setThunderLevel(float level) {
        thunderLevel = Mth.clamp(level, 0.0F, 1.0F);
    }

    /** The sun's position in the sky, 0-1 over a day, as the game computes it. */
    public float getTimeOfDay(float partialTick) {
        double d = Mth.frac(dayTime / 24000.0 - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    /** Daylight: the sky is darkened less than 4 of 11 steps (rain and thunder darken it too). */
    public boolean isDay() {
        double rain = 1.0 - getRainLevel(1.0F) * 5.0F / 16.0;
        double thunder = 1.0 - getThunderLevel(1.0F) * 5.0F / 16.0;
        double light = 0.5 + 2.0 * Mth.clamp(Math.cos(getTimeOfDay(1.0F) * (Math.PI * 2)), -0.25, 0.25);
        return (int) ((1.0 - light * rain * thunder) * 11.0) < 4;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** This level's game rules (a server level's are its server's). */
    public GameRules getGameRules() {
        return gameRules;
    }

    public int getSeaLevel() {
        return 63;
    }

    /** The y just above the highest non-air block of the column (the ocean-floor types pass through fluids), or the bottom. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean floor = type == Heightmap.Types.OCEAN_FLOOR || type == Heightmap.Types.OCEAN_FLOOR_WG;
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockState state = getBlockState(pos.set(x, y, z));
            if (!state.isAir() && !(floor && !state.getFluidState().isEmpty())) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** Sky light 15 under open sky and 0 below the column's top block; no block light here (no light sources). */
    @Override
    public int getBrightness(LightLayer lightType, BlockPos pos) {
        return lightType == LightLayer.SKY && canSeeSky(pos) ? 15 : 0;
    }

    /** Open sky: no block above the position. */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    /** Walks the ray in steps of a tenth of a block; the first block that stops it is hit, else a miss at the end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double length = from.distanceTo(to);
        int steps = Math.max(1, (int) Math.ceil(length / 0.1));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 at = new Vec3(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            if (!pos.equals(last)) {
                last = pos;
                if (context.stops(getBlockState(pos))) {
                    return new BlockHitResult(at, Direction.UP, pos, i == 0);
                }
            }
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    public int getMinBuildHeight() {
        return -64;
    }

    /** The number of block layers, bottom to top. */
    @Override
    public int getHeight() {
        return getMaxBuildHeight() - getMinBuildHeight();
    }

    /** The server's registries; a level without a server sees the built-in ones. */
    @Override
    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server != null ? server.registryAccess()
                : new RegistryAccess.ImmutableRegistryAccess(BuiltInRegistries.REGISTRIES).freeze();
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState set = blocks.get(pos);
        return set != null ? set : terrain(pos);
    }

    /** What the world's generator put there where no block was set: air here, a server level's terrain. */
    protected BlockState terrain(BlockPos pos) {
        return Blocks.AIR.defaultBlockState();
    }

    /** The fluid of the block there. */
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    /** Sets the block with the usual flags (neighbours updated, clients told). */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Places the state (air clears the position); a block that carries a block entity gets a new one. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        blockEntities.remove(pos);
        if (state.isAir() && terrain(pos).isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(pos, blockEntity);
            }
        }
        return true;
    }

    /** The blocks set on this level (what the host saves). */
    public Map<BlockPos, BlockState> blocks() {
        return Collections.unmodifiableMap(blocks);
    }

    /** Particles are seen on the client only: nothing on the server. */
    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
    }

    /** A sound played only for this side's own player: nothing on the server. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    /** The server running this level; none on a client level. */
    @Nullable
    public MinecraftServer getServer() {
        return null;
    }
}
