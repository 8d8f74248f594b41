// Stand-in for Minecraft's ServerLevel (not the real game): one dimension of the server, named like "overworld".
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    /** Chunks within this many of a player's (chessboard distance) have their entities ticked. */
    private static final int SIMULATION_DISTANCE = 10;

    private final MinecraftServer server;
    private final String name;
    /** Entities added to this level (players are kept by the player list), ticked with the level. */
    private final List<Entity> entities = new ArrayList<>();
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);
    private long seed;
    private ServerChunkCache chunkSource;
    private DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, String name) {
        this.server = server;
        this.name = name;
        this.dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
        if (server != null) {
            server.addLevel(this);
        }
    }

    /** One game tick passes: the time (the time of day too while the daylight rule is on), then the added entities. */
    public void tickTime() {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
        for (Entity entity : new ArrayList<>(entities)) {
            entity.tickCount++;
            entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** The host: the game time a saved world had. */
    public void setGameTime(long time) {
        gameTime = time;
    }

    /** Sets the time of day (0 sunrise, 6000 noon, 18000 midnight). */
    public void setDayTime(long time) {
        dayTime = time;
    }

    /**
     * Sets the weather: clear for {@code clearTime} ticks, or rain (and thunder) for {@code weatherTime}; here the rain
     * and thunder levels are set at once instead of fading in.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean isRaining, boolean isThundering) {
        setRainLevel(isRaining ? 1.0F : 0.0F);
        setThunderLevel(isThundering ? 1.0F : 0.0F);
    }

    /** Where players spawn (0 64 0, where the host lets players join, until set). */
    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        sharedSpawnPos = pos.immutable();
    }

    /** Adds the entity to the level; it ticks from the next game tick on. */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** Whether entities tick there: within the simulation distance of a player in this level. */
    public boolean isPositionEntityTicking(BlockPos pos) {
        if (server == null) {
            return false;
        }
        ChunkPos chunk = new ChunkPos(pos);
        return server.getPlayerList().getPlayers().stream().anyMatch(
                p -> p.level() == this && new ChunkPos(p.blockPosition()).getChessboardDistance(chunk) <= SIMULATION_DISTANCE);
    }

    /** The server's game rules. */
    @Override
    public GameRules getGameRules() {
        return server != null ? server.getGameRules() : super.getGameRules();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    /** The world seed. */
    @Override
    public long getSeed() {
        return seed;
    }

    /** The host: the world seed. */
    public void setSeed(long seed) {
        this.seed = seed;
    }

    /** The chunk source: the world's generator and seeded noises, as the host set them. */
    public ServerChunkCache getChunkSource() {
        if (chunkSource == null) {
            throw new IllegalStateException("No chunk generator for " + this + ": the host sets one with setChunkSource");
        }
        return chunkSource;
    }

    /** The host: the level's chunk generator and seeded noises. */
    public void setChunkSource(ServerChunkCache chunkSource) {
        this.chunkSource = chunkSource;
    }

    /** With a generator: stone where its final density is above 0, sea water below the sea level, else air. */
    @Override
    protected BlockState terrain(BlockPos pos) {
        if (chunkSource == null) {
            return super.terrain(pos);
        }
        double density = chunkSource.randomState().router().finalDensity()
                .compute(new DensityFunction.SinglePointContext(pos.getX(), pos.getY(), pos.getZ()));
        return density > 0 ? Blocks.STONE.defaultBlockState()
                : pos.getY() < getSeaLevel() ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /** This level's saved data (empty until the host hands over saved tags with {@link #setDataStorage}). */
    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            dataStorage = new DimensionDataStorage(Map.of(), registryAccess());
        }
        return dataStorage;
    }

    /** The host: the saved data read back from an earlier run. */
    public void setDataStorage(DimensionDataStorage dataStorage) {
        this.dataStorage = dataStorage;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + name + "]";
    }
}
