package fun.zalvelio.continents.mc;

import com.mojang.logging.LogUtils;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.slf4j.Logger;

/**
 * Spawn and world-border placement for a new overworld: sets the world border to the playable
 * extent and, unless the spawn mode is vanilla, puts the spawn on dry land of the spawn island or
 * the continent nearest the world center, chosen from the continent model.
 */
final class SpawnHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Most candidate columns whose real surface is checked while searching. */
    private static final int MAX_SURFACE_CHECKS = 48;

    private SpawnHandler() {
    }

    static void onCreateSpawn(LevelEvent.CreateSpawnPosition event) {
        // Only the overworld's spawn is handled.
        if (!(event.getLevel() instanceof ServerLevel level) || level.dimension() != Level.OVERWORLD) {
            return;
        }
        ContinentsAccess.Found found = ContinentsAccess.find(level);
        // Without the hooked generator, neither the border nor the spawn is touched.
        if (found == null) {
            LOGGER.error("Taken Realm Continents: generator is not hooked into tectonic:noise/raw_continents,"
                    + " spawn and world border left to vanilla");
            return;
        }
        ContinentGenerator gen = found.generator();

        if (Config.WORLD_BORDER.get()) {
            WorldBorder border = level.getWorldBorder();
            border.setCenter(gen.params().get(ContinentParams.P.WORLD_CENTER_X),
                    gen.params().get(ContinentParams.P.WORLD_CENTER_Z));
            border.setSize(gen.params().get(ContinentParams.P.WORLD_SIZE));
            // Copies the border into the event's settings so it is stored with the new world.
            event.getSettings().setWorldBorder(border.createSettings());
            LOGGER.info("Taken Realm Continents: world border {} x {}",
                    gen.params().get(ContinentParams.P.WORLD_SIZE), gen.params().get(ContinentParams.P.WORLD_SIZE));
        }

        Config.SpawnMode mode = Config.SPAWN_MODE.get();
        if (mode == Config.SpawnMode.VANILLA) {
            return;
        }
        BlockPos pos = mode == Config.SpawnMode.ISLAND ? islandSpawn(level, gen) : continentSpawn(level, gen);
        if (pos == null) {
            LOGGER.warn("Taken Realm Continents: no dry {} spawn found, falling back to vanilla",
                    mode.name().toLowerCase());
            return;
        }
        event.getSettings().setSpawn(pos, 0);
        // Sets the spawn radius game rule only when a custom spawn was placed.
        level.getGameRules().getRule(GameRules.RULE_SPAWN_RADIUS)
                .set(Config.SPAWN_RADIUS.get(), level.getServer());
        LOGGER.info("Taken Realm Continents: spawn at {} ({}), spawnRadius {}",
                pos.toShortString(), mode.name().toLowerCase(), Config.SPAWN_RADIUS.get());
        // Cancelling stops vanilla from picking its own spawn over this one.
        event.setCanceled(true);
    }

    /** A standable spot on the dry top (lowland or midland) of the nearest continent. */
    @Nullable
    private static BlockPos continentSpawn(ServerLevel level, ContinentGenerator gen) {
        double cx = gen.params().get(ContinentParams.P.WORLD_CENTER_X);
        double cz = gen.params().get(ContinentParams.P.WORLD_CENTER_Z);
        // Nearest by center distance; an empty continent list gives null.
        ContinentGenerator.Continent nearest = gen.continents().stream()
                .min(Comparator.comparingDouble(c -> Math.hypot(c.x() - cx, c.z() - cz))).orElse(null);
        if (nearest == null) {
            return null;
        }
        return search(level, gen, nearest.x(), nearest.z(), nearest.coreRadius(),
                z -> z == ContinentGenerator.Zone.LOWLAND || z == ContinentGenerator.Zone.MIDLAND);
    }

    /** A standable spot on the spawn island, or else on the island nearest the world center. */
    @Nullable
    private static BlockPos islandSpawn(ServerLevel level, ContinentGenerator gen) {
        ContinentGenerator.Island island = gen.spawnIsland();
        if (island == null) {
            // Falls back to the island nearest the world center, within 30,000 blocks.
            island = gen.nearestIsland(gen.params().get(ContinentParams.P.WORLD_CENTER_X),
                    gen.params().get(ContinentParams.P.WORLD_CENTER_Z), 30_000, false);
        }
        if (island == null) {
            return null;
        }
        return search(level, gen, island.x(), island.z(), island.radius(), ContinentGenerator.Zone::isIslandLand);
    }

    /**
     * Scans the disk around the given center (8-block stride) for points whose modelled zone is
     * wanted, then checks the real surface of the nearest few and returns a standable block atop
     * the first dry, solid one.
     */
    @Nullable
    private static BlockPos search(ServerLevel level, ContinentGenerator gen, double x, double z,
                                   double radius, Predicate<ContinentGenerator.Zone> wanted) {
        List<int[]> candidates = new ArrayList<>();
        // An 8-block grid: a radius of 100 spans 26 × 26 points before the disk test.
        int step = 8;
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx += step) {
            for (int dz = -r; dz <= r; dz += step) {
                if (dx * dx + dz * dz <= r * r
                        && wanted.test(gen.sample(x + dx, z + dz).zone())) {
                    candidates.add(new int[]{(int) Math.floor(x) + dx, (int) Math.floor(z) + dz});
                }
            }
        }
        // Nearest to the center first, so the spawn lands as central as the checks allow.
        candidates.sort(Comparator.comparingDouble(c -> Math.hypot(c[0] - x, c[1] - z)));
        int checks = 0;
        for (int[] c : candidates) {
            // Each check reads the real world, so at most 48 columns are tried even when many
            // candidates exist.
            if (checks++ >= MAX_SURFACE_CHECKS) {
                break;
            }
            // The heightmap gives the first free y above the column; y - 1 is the top block.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, c[0], c[1]);
            BlockPos ground = new BlockPos(c[0], y - 1, c[1]);
            BlockState state = level.getBlockState(ground);
            // Rejects empty columns (height at the build floor), fluid tops and blocks that don't
            // block motion. The spawn goes one above.
            if (y > level.getMinBuildHeight() && state.getFluidState().isEmpty() && state.blocksMotion()) {
                return ground.above();
            }
        }
        return null;
    }
}
