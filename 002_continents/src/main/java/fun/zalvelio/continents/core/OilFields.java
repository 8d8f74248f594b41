package fun.zalvelio.continents.core;

import fun.zalvelio.continents.core.names.WorldNames;
import fun.zalvelio.continents.core.noise.Hash;

/**
 * Where the oil fields are, as a pure function of the world seed and terrain.
 *
 * <p>Chunks are classified by the column at their centre; oil only occurs off
 * the continents and the spawn island. Fields are circles jittered inside a
 * grid of {@link #CELL}x{@link #CELL} chunk cells, each cell holding one with
 * the chance set for the chunk's class.
 */
public final class OilFields {
    private final ContinentGenerator gen;
    private final WorldNames names;

    public enum Place { CONTINENT, SPAWN_ISLAND, ISLAND, SEA, OCEAN }

    /** Per-class field chances and full amounts. */
    public record Settings(
            double oceanChance, double seaChance, double islandChance,
            int oceanAmount, int seaAmount, int islandAmount
    ) {
        public static final Settings DEFAULTS = new Settings(
                0.50, 0.30, 0.15, 9_000_000, 6_000_000, 4_000_000);
    }

    public OilFields(ContinentGenerator gen, WorldNames names) {
        this.gen = gen;
        this.names = names;
    }

    /** Classifies a chunk by the column at its centre. */
    public Place place(int chunkX, int chunkZ) {
        // CELL (16) also serves as the chunk width here, so +8 is the chunk's centre block.
        // Changing CELL moves this sample point too.
        double x = chunkX * CELL + 8, z = chunkZ * CELL + 8;
        ContinentGenerator.Sample s = gen.sample(x, z);
        // Order matters: continent proximity wins over islands, and islands win over open water.
        if (s.continentDistance() < CONTINENT_MARGIN) return Place.CONTINENT;
        if (s.island() != null && s.islandDistance() < ISLAND_MARGIN) {
            return s.island().type() == ContinentGenerator.IslandType.SPAWN
                    ? Place.SPAWN_ISLAND : Place.ISLAND;
        }
        // Without names every open-water chunk counts as SEA, never OCEAN.
        WorldNames.Sea sea = names == null ? null : names.seaAt(x, z);
        return sea != null && sea.ocean() ? Place.OCEAN : Place.SEA;
    }

    public static final int CELL = 16;
    private static final long SALT_OIL = 0x90, SALT_OIL_CHUNK = 0x91;

    private static final double CONTINENT_MARGIN = 32, ISLAND_MARGIN = 12;
    private static final double RADIUS_MIN = 2.0, RADIUS_MAX = 5.0;

    /** Oil amount of a chunk; 0 outside every field. */
    public int amount(int chunkX, int chunkZ, Settings settings) {
        double chance;
        int base;
        switch (place(chunkX, chunkZ)) {
            case ISLAND -> { chance = settings.islandChance(); base = settings.islandAmount(); }
            case SEA -> { chance = settings.seaChance(); base = settings.seaAmount(); }
            case OCEAN -> { chance = settings.oceanChance(); base = settings.oceanAmount(); }
            default -> { return 0; }
        }
        if (chance <= 0 || base <= 0) return 0;

        // floorDiv keeps negative chunks in the right cell: chunk -1 is in cell -1, not 0.
        int cellX = Math.floorDiv(chunkX, CELL), cellZ = Math.floorDiv(chunkZ, CELL);
        // Per-chunk jitter of the distance roughens the field edges.
        double jitter = 0.8 * (Hash.unit(Hash.hash(gen.seed(), SALT_OIL_CHUNK, chunkX, chunkZ), 0) - 0.5);

        double best = 0;
        // A field centre lies 2.5 to 13.5 chunks into its cell. With radius up to 5 plus jitter up
        // to 0.4, it can reach 18.9, past the cell edge, so neighbours are checked.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                long h = Hash.hash(gen.seed(), SALT_OIL, cellX + dx, cellZ + dz);
                // Indices 0 to 4 of h are chance, x, z, radius and richness. Keep them distinct.
                if (Hash.unit(h, 0) >= chance) continue;
                double fx = (cellX + dx) * CELL + Hash.range(h, 1, 2.5, 13.5);
                double fz = (cellZ + dz) * CELL + Hash.range(h, 2, 2.5, 13.5);
                double r = Hash.range(h, 3, RADIUS_MIN, RADIUS_MAX);
                double d = Math.hypot(chunkX + 0.5 - fx, chunkZ + 0.5 - fz) + jitter;
                if (d > r) continue;
                double t = d / r;
                // Richness 0.6 to 1.0 falls to 40% at the rim. With richness 1 at t = 0.5 the
                // factor is 0.85; with 9,000,000 as the base that gives 7,650,000. Overlapping
                // fields take the maximum, not the sum.
                best = Math.max(best, Hash.range(h, 4, 0.6, 1.0) * (1 - 0.6 * t * t));
            }
        }
        return (int) Math.round(base * best);
    }
}
