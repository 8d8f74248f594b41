package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.map.MapGrid;
import fun.zalvelio.continents.core.names.WorldNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Per-player exploration memory — the data behind the discovered-only minimap.
 *
 * <h3>What is stored</h3>
 *
 * <p>The exploration mask is one bit per chunk of a bounding box around
 * the continents ({@link MapGrid}), so its size depends only on the grid.
 *
 * <p>The mask grows in exactly one place: {@link #onChunkWatch}, a bit flip
 * when the server starts sending a player a chunk.
 *
 * <h3>Place names</h3>
 *
 * <p>Keys of the islands, continents and seas a player has reached are kept in
 * {@link Explorer#found}, and a chat message announces each new one.
 */
final class Discovery extends SavedData {

    /** One save name: the continents are an overworld object. */
    private static final String NAME = "zalvelio_continents_discovery";

    /** Ticks between name checks for one player (1 s). */
    private static final int CHECK_INTERVAL = 20;

    /** Margin in blocks around an island's radius within which it counts as reached: 8 contours × 3 blocks. */
    private static final double ISLAND_ENTER = 8 * 3;

    /**
     * How deep inside the coast ({@code continentDistance} below this) a
     * player must be before the continent counts as reached.
     */
    private static final double CONTINENT_ENTER = -12;

    /** Minimum distance from any continent coast before a sea is named. */
    private static final double SEA_MIN_COAST = 160;

    /**
     * Null until the first fit or a load with a grid tag; since equals(null) is false, the first
     * fit always takes the new geometry.
     */
    private MapGrid.Geometry grid;

    /** Per-player state: the chunk bitmap, found place keys and map marks. */
    static final class Explorer {
        final long[] chunks;
        final Set<Long> found = new HashSet<>();
        /** Packed with {@link MapMarksPayload#pack}. */
        final List<Long> marks = new ArrayList<>();

        Explorer(int cells) {
            // One bit per cell, rounded up to whole words: cells = 100 gives 10000 bits, so (10000
            // + 63) / 64 = 157 longs.
            chunks = new long[(cells * cells + 63) / 64];
        }
    }

    /** A copy of a player's exploration bitmap and found places. */
    record Snapshot(long[] chunks, Set<Long> found) {}

    private final Map<UUID, Explorer> players = new HashMap<>();

    private Discovery() {}

    // -- lifecycle --------------------------------------------------------

    /** Null outside a density world: discovery has no map to feed. */
    @Nullable
    static Discovery get(MinecraftServer server) {
        // The continents live in the overworld's density, so the data is kept there.
        ServerLevel level = server.overworld();
        ContinentsAccess.Found found = ContinentsAccess.find(level);
        if (found == null) {
            return null;
        }
        Discovery d = level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Discovery::new, Discovery::load, null), NAME);
        d.fit(MapGrid.geometry(found.generator()));
        return d;
    }

    /** Per-chunk bits cannot be re-scaled — a changed bounding box starts the map over. */
    private void fit(MapGrid.Geometry g) {
        // Same geometry keeps every bitmap; any change, even of the origin alone, discards all
        // explored bits below.
        if (g.equals(grid)) {
            return;
        }
        grid = g;
        for (Map.Entry<UUID, Explorer> e : players.entrySet()) {
            Explorer fresh = new Explorer(g.cells());
            // Found names are keyed by ids, the marks by world coordinates —
            // both outlive the grid, unlike the bits above.
            fresh.found.addAll(e.getValue().found);
            fresh.marks.addAll(e.getValue().marks);
            e.setValue(fresh);
        }
        setDirty();
    }

    private Explorer explorer(UUID id) {
        // Relies on grid being set; get() calls fit before handing the instance out.
        return players.computeIfAbsent(id, k -> new Explorer(grid.cells()));
    }

    /** The current world's geometry; every bitmap from {@link #snapshot} matches it. */
    MapGrid.Geometry grid() {
        return grid;
    }

    /** An empty bitmap for a player with no record — the map starts dark. */
    Snapshot snapshot(UUID id) {
        Explorer e = players.get(id);
        if (e == null) {
            // Sized with the same formula as Explorer, so an empty snapshot matches the current
            // grid.
            return new Snapshot(new long[(grid.cells() * grid.cells() + 63) / 64], Set.of());
        }
        // Copies, so the caller can neither change live state nor see later updates.
        return new Snapshot(e.chunks.clone(), Set.copyOf(e.found));
    }

    /** Wipes the exploration and the found places; marks are kept. */
    void reset(UUID id) {
        Explorer old = players.remove(id);
        if (old != null && !old.marks.isEmpty()) {
            // A fresh record is made only to carry the marks; with no marks the player stays
            // unrecorded and snapshot returns an empty map.
            explorer(id).marks.addAll(old.marks);
        }
        setDirty();
    }

    /** Drops a player entirely, marks included. */
    void forget(UUID id) {
        players.remove(id);
        setDirty();
    }

    long[] marks(UUID id) {
        Explorer e = players.get(id);
        return e == null ? new long[0] : e.marks.stream().mapToLong(Long::longValue).toArray();
    }

    /**
     * Adds or removes a mark. Placing one takes a free slot; removing takes the
     * nearest mark within {@link #MARK_REACH} of the given point.
     */
    boolean mark(UUID id, boolean add, int x, int z, int max) {
        Explorer e = explorer(id);
        long packed = MapMarksPayload.pack(x, z);
        if (add) {
            // Only inside the map grid.
            int x0 = grid.minX();
            int z0 = grid.minZ();
            int side = grid.cells() * MapGrid.CELL;
            // Half-open bounds: x0 is inside, x0 + side is not, where side = cells × CELL blocks.
            if (x < x0 || z < z0 || x >= x0 + side || z >= z0 + side
                    || e.marks.size() >= max || e.marks.contains(packed)) {
                return false;
            }
            e.marks.add(packed);
            setDirty();
            return true;
        }
        int best = -1;
        // Starting at the reach means a mark farther than 4 blocks away is never removed.
        double bestD = MARK_REACH;
        for (int i = 0; i < e.marks.size(); i++) {
            long m = e.marks.get(i);
            double d = Math.hypot(MapMarksPayload.x(m) - x, MapMarksPayload.z(m) - z);
            // With <= a tie goes to the later mark in the list, and a mark exactly 4 blocks away
            // still counts.
            if (d <= bestD) {
                bestD = d;
                best = i;
            }
        }
        if (best < 0) {
            return false;
        }
        e.marks.remove(best);
        setDirty();
        return true;
    }

    /** How far from a mark's centre the remove click may land, in blocks. */
    static final double MARK_REACH = 4;

    // -- exploration ------------------------------------------------------

    /** One bit flip; place names are handled in the player tick. */
    static void onChunkWatch(ChunkWatchEvent.Watch event) {
        if (event.getLevel().dimension() != Level.OVERWORLD) {
            return;
        }
        Discovery d = get(event.getLevel().getServer());
        if (d == null) {
            return;
        }
        ChunkPos pos = event.getPos();
        // Negative for chunks outside the grid; those are not recorded.
        int i = d.grid.index(pos.x, pos.z);
        if (i < 0) {
            return;
        }
        Explorer e = d.explorer(event.getPlayer().getUUID());
        // Word i >> 6, bit i & 63: index 130 sets bit 2 of word 2.
        long bit = 1L << (i & 63);
        // Marks dirty only on a real change, so re-watching a known chunk causes no save.
        if ((e.chunks[i >> 6] & bit) == 0) {
            e.chunks[i >> 6] |= bit;
            d.setDirty();
        }
    }

    /** Once a second per player, records and announces the places the player has just reached. */
    static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Passes only on ticks where tickCount % 20 == 7, once a second per player, each player on
        // its own count.
        if (player.tickCount % CHECK_INTERVAL != 7 || player.level().dimension() != Level.OVERWORLD) {
            return;
        }
        Discovery d = get(player.server);
        if (d == null) {
            return;
        }
        // Not null here: get() just resolved it for the overworld, and the player is in the
        // overworld.
        ContinentsAccess.Found found = ContinentsAccess.find(player.serverLevel());
        WorldNames names = ContinentsAccess.names(found);
        Explorer e = d.explorer(player.getUUID());
        for (Place p : placesAt(found.generator(), names, player.getX(), player.getZ())) {
            // add is false for a known key, so each place is announced and saved once.
            if (e.found.add(p.key)) {
                d.setDirty();
                // Computed only once per new place, not per tick.
                Progress progress = progress(found.generator(), names, e.found);
                player.sendSystemMessage(Component.literal("Новое место на карте: ")
                        .withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(p.name).withStyle(ChatFormatting.GOLD))
                        .append(Component.literal(" (" + p.label + ") · " + progress.line(p.kind))
                                .withStyle(ChatFormatting.GRAY)));
            }
        }
    }

    /** What a found place is, to pick its own counter in the chat. */
    enum Kind { ISLAND, CONTINENT, SEA }

    private record Place(long key, Kind kind, String name, String label) {}

    /**
     * Every place the player is standing in: island groups, the continent and
     * the sea, judged from {@link ContinentGenerator#sample}. A player can be
     * in more than one at once.
     */
    private static List<Place> placesAt(ContinentGenerator gen, WorldNames names, double x, double z) {
        List<Place> out = new ArrayList<>(2);
        for (WorldNames.Group group : names.groups()) {
            // The group circle plus the margin is a cheap cull before the per-island checks.
            if (Math.hypot(group.x() - x, group.z() - z) > group.radius() + ISLAND_ENTER) {
                continue;
            }
            // Checked against each island of the group, not just the group centre.
            for (ContinentGenerator.Island island : group.islands()) {
                if (Math.hypot(island.x() - x, island.z() - z) < island.radius() + ISLAND_ENTER) {
                    out.add(new Place(group.key(), Kind.ISLAND, group.name(), group.label()));
                    // A group is added once even when several of its islands are in range.
                    break;
                }
            }
        }
        ContinentGenerator.Sample s = gen.sample(x, z);
        // Unnamed continents are skipped, so they are never recorded as found.
        if (s.continentId() >= 0 && s.continentDistance() < CONTINENT_ENTER
                && names.continent(s.continentId()) != null) {
            out.add(new Place(WorldNames.continentKey(s.continentId()), Kind.CONTINENT,
                    names.continent(s.continentId()),
                    WorldNames.continentLabel(gen.continents().get(s.continentId()))));
        }
        // Seas are named only at least 160 blocks from any coast, so coastal water belongs to no
        // sea.
        if (s.continentDistance() >= SEA_MIN_COAST) {
            WorldNames.Sea sea = names.seaAt(x, z);
            if (sea != null) {
                out.add(new Place(WorldNames.seaKey(sea.id()), Kind.SEA, sea.name(), sea.label()));
            }
        }
        return out;
    }

    // -- completion -------------------------------------------------------

    /**
     * Completion per layer. A layer's total is revealed only once all of its
     * places are found; until then {@link #toArray} gives {@code -1} and
     * {@link #line} shows {@code ??}.
     */
    record Progress(int islands, int islandsTotal, int continents, int continentsTotal, int seas, int seasTotal) {
        /**
         * Until a layer is complete its total is -1: 3 of 10 islands gives 3, -1.
         */
        int[] toArray() {
            return new int[]{
                    islands, islands == islandsTotal ? islandsTotal : -1,
                    continents, continents == continentsTotal ? continentsTotal : -1,
                    seas, seas == seasTotal ? seasTotal : -1};
        }

        /** A progress line for one layer — the one of the place just found. */
        String line(Kind kind) {
            return switch (kind) {
                case ISLAND -> "островов " + islands + "/" + (islands == islandsTotal ? islandsTotal : "??");
                case CONTINENT -> "материков " + continents + "/"
                        + (continents == continentsTotal ? continentsTotal : "??");
                case SEA -> "морей и океанов " + seas + "/" + (seas == seasTotal ? seasTotal : "??");
            };
        }
    }

    static Progress progress(ContinentGenerator gen, WorldNames names, Set<Long> found) {
        int islands = 0;
        for (WorldNames.Group g : names.groups()) {
            islands += found.contains(g.key()) ? 1 : 0;
        }
        int continents = 0;
        for (ContinentGenerator.Continent c : gen.continents()) {
            continents += found.contains(WorldNames.continentKey(c.id())) ? 1 : 0;
        }
        int seas = 0;
        for (WorldNames.Sea s : names.seas()) {
            seas += found.contains(WorldNames.seaKey(s.id())) ? 1 : 0;
        }
        // Totals come from the same lists that were counted, so a count never exceeds its total.
        return new Progress(islands, names.groups().size(), continents, gen.continents().size(),
                seas, names.seas().size());
    }

    // -- NBT --------------------------------------------------------------

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Without a grid no grid tag is written, and load then returns an empty store without the
        // players.
        if (grid != null) {
            tag.putIntArray("grid", new int[]{grid.minX(), grid.minZ(), grid.cells()});
        }
        CompoundTag all = new CompoundTag();
        for (Map.Entry<UUID, Explorer> e : players.entrySet()) {
            CompoundTag p = new CompoundTag();
            // Store sparse: list only the non-empty 64-bit words with their indices.
            long[] words = e.getValue().chunks;
            int n = 0;
            for (long w : words) {
                n += (w != 0) ? 1 : 0;
            }
            int[] index = new int[n];
            long[] values = new long[n];
            for (int i = 0, k = 0; i < words.length; i++) {
                if (words[i] != 0) {
                    index[k] = i;
                    values[k++] = words[i];
                }
            }
            p.put("index", new IntArrayTag(index));
            p.put("words", new LongArrayTag(values));
            p.put("found", new LongArrayTag(e.getValue().found.stream().mapToLong(Long::longValue).toArray()));
            p.put("marks", new LongArrayTag(e.getValue().marks.stream().mapToLong(Long::longValue).toArray()));
            all.put(e.getKey().toString(), p);
        }
        tag.put("players", all);
        return tag;
    }

    static Discovery load(CompoundTag tag, HolderLookup.Provider registries) {
        Discovery d = new Discovery();
        int[] g = tag.getIntArray("grid");
        // Without a valid grid the player records cannot be sized, so none are read.
        if (g.length != 3) {
            return d;
        }
        d.grid = new MapGrid.Geometry(g[0], g[1], g[2]);
        CompoundTag all = tag.getCompound("players");
        for (String key : all.getAllKeys()) {
            CompoundTag p = all.getCompound(key);
            Explorer e = new Explorer(d.grid.cells());
            int[] index = p.getIntArray("index");
            long[] values = p.getLongArray("words");
            // Mismatched array lengths or out-of-range indices from a damaged save are dropped,
            // not thrown.
            for (int k = 0; k < Math.min(index.length, values.length); k++) {
                if (index[k] >= 0 && index[k] < e.chunks.length) {
                    e.chunks[index[k]] = values[k];
                }
            }
            for (long f : p.getLongArray("found")) {
                e.found.add(f);
            }
            for (long m : p.getLongArray("marks")) {
                e.marks.add(m);
            }
            try {
                d.players.put(UUID.fromString(key), e);
            } catch (IllegalArgumentException ignored) {
                // a corrupt key is skipped, not fatal — the rest of the save still loads
            }
        }
        return d;
    }
}
