// The stand-in host's worldgen (not the real game): the data packs the mods add, the data-pack registries read through
// their codecs, Tectonic's overworld noise settings as a plain stand-in, a plain terrain and a plain biome table.
package standin.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.synth.NormalNoise;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

/**
 * Reads the mods' data packs into a handful of registries and builds the overworld from a fixed
 * land-or-sea column rule and a small biome table, whereas the game decodes every data-pack
 * registry and runs the full noise router with a multi-noise biome source.
 */
final class HostWorld {
    /** Tectonic's functions the overworld router reads (the packs override them). */
    private static final ResourceLocation RAW_CONTINENTS = ResourceLocation.parse("tectonic:noise/raw_continents");
    private static final ResourceLocation RAW_ISLANDS = ResourceLocation.parse("tectonic:noise/raw_islands");
    private static final ResourceLocation TEMPERATURE = ResourceLocation.parse("tectonic:noise/temperature");
    private static final ResourceLocation VEGETATION = ResourceLocation.parse("tectonic:noise/vegetation");
    /** Tectonic's land levels: continents from the coast level up, islands from their shore level up. */
    static final double COAST = -0.155;
    static final double ISLAND_SHORE = -0.166;
    static final int GROUND = 64;
    static final int SEA_FLOOR = 40;

    private final Map<ResourceKey<? extends Registry<?>>, MappedRegistry<?>> registries = new LinkedHashMap<>();
    private final Map<ResourceKey<? extends Registry<?>>, Codec<?>> codecs = new LinkedHashMap<>();
    private final Map<TagKey<Biome>, List<Biome>> biomeTags = new HashMap<>();
    private final Map<String, Holder<Biome>> biomes = new HashMap<>();

    /** Fires NewRegistry and AddPackFindersEvent on every mod bus, reads the packs' data and gives the server the registries. */
    static HostWorld load(Host host, List<ModContainer> mods) {
        HostWorld world = new HostWorld();
        world.add(Registries.NOISE, NormalNoise.NoiseParameters.DIRECT_CODEC);
        world.add(Registries.DENSITY_FUNCTION, DensityFunction.DIRECT_CODEC);
        world.add(Registries.CONFIGURED_FEATURE, null);
        world.add(Registries.PLACED_FEATURE, null);
        world.add(Registries.BIOME, null);
        List<Path> roots = new ArrayList<>();
        for (ModContainer mod : mods) {
            DataPackRegistryEvent.NewRegistry event = mod.getEventBus().post(new DataPackRegistryEvent.NewRegistry());
            event.getRegistries().forEach(r -> world.add(r.key(), r.codec()));
            mod.getEventBus().post(new AddPackFindersEvent(PackType.SERVER_DATA,
                    source -> source.loadPacks(pack -> roots.add(root(pack))), true));
        }
        world.vanilla();
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, world.lookups());
        for (Path root : roots) {
            world.read(host, root.resolve("data"), ops);
        }
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> all = new LinkedHashMap<>(BuiltInRegistries.REGISTRIES);
        all.putAll(world.registries);
        host.server().setRegistryAccess(new RegistryAccess.ImmutableRegistryAccess(all).freeze());
        return world;
    }

    private static Path root(Pack pack) {
        return ((PathPackResources) pack.open()).getRoot();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void add(ResourceKey<? extends Registry<?>> key, Codec<?> codec) {
        registries.put(key, new MappedRegistry(key));
        if (codec != null) {
            codecs.put(key, codec);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> MappedRegistry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) registries.get(key);
    }

    /** Lookups handing out holders before their values are read, so files may name each other in any order. */
    private HolderLookup.Provider lookups() {
        return new HolderLookup.Provider() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                MappedRegistry<T> registry = (MappedRegistry<T>) registries.get(key);
                if (registry == null) {
                    return Optional.empty();
                }
                HolderGetter<T> getter = registry.createRegistrationLookup();
                return Optional.of(new HolderLookup.RegistryLookup<T>() {
                    @Override
                    public ResourceKey<? extends Registry<? extends T>> key() {
                        return registry.key();
                    }

                    @Override
                    public Optional<Holder.Reference<T>> get(ResourceKey<T> entry) {
                        return getter.get(entry);
                    }

                    @Override
                    public Stream<Holder.Reference<T>> listElements() {
                        return registry.asLookup().listElements();
                    }
                });
            }
        };
    }

    /** The vanilla data the packs name and the host has no files for: two climate noises, a few biomes with their tags, the leather armour item tag. */
    private void vanilla() {
        registry(Registries.NOISE).register(ResourceLocation.parse("minecraft:temperature"),
                new NormalNoise.NoiseParameters(-10, 1.5, 0.0, 1.0, 0.0, 0.0, 0.0));
        registry(Registries.NOISE).register(ResourceLocation.parse("minecraft:vegetation"),
                new NormalNoise.NoiseParameters(-8, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0));
        biome("snowy_plains", false, -0.7F, Tags.Biomes.IS_SNOWY);
        biome("desert", false, 2.0F, Tags.Biomes.IS_DESERT);
        biome("jungle", true, 0.95F, BiomeTags.IS_JUNGLE);
        biome("forest", true, 0.7F, BiomeTags.IS_FOREST);
        biome("plains", true, 0.8F, null);
        biome("beach", true, 0.8F, BiomeTags.IS_BEACH);
        biome("ocean", true, 0.5F, BiomeTags.IS_OCEAN);
        biome("warm_ocean", true, 0.5F, BiomeTags.IS_OCEAN);
        MappedRegistry<Biome> registry = registry(Registries.BIOME);
        // Each tag holds only the biomes registered above, far fewer than the game's own biome
        // tags.
        biomeTags.forEach(registry::bindTag);
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).bindTag(ItemTags.FREEZE_IMMUNE_WEARABLES,
                List.of(Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE, Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS));
        registry.forEach(b -> biomes.put(registry.getKey(b).getPath(), registry.getHolderOrThrow(
                ResourceKey.create(Registries.BIOME, registry.getKey(b)))));
    }

    private void biome(String name, boolean rain, float temperature, TagKey<Biome> tag) {
        // Every biome here has a downfall of 0.5 and carries only climate settings, whereas the
        // game's biomes each carry their own downfall, effects, mob spawns and features.
        Biome biome = new Biome(new Biome.ClimateSettings(rain, temperature, 0.5F));
        registry(Registries.BIOME).register(ResourceLocation.withDefaultNamespace(name), biome);
        if (tag != null) {
            biomeTags.computeIfAbsent(tag, t -> new ArrayList<>()).add(biome);
        }
    }

    /** Every data/NAMESPACE/REGISTRY/…json of a pack, decoded through its registry's codec; errors printed as the game logs them. */
    private void read(Host host, Path data, RegistryOps<JsonElement> ops) {
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> files = Files.walk(data)) {
            List<Path> json = files.filter(f -> f.toString().endsWith(".json")).sorted().toList();
            for (Path file : json) {
                String rel = data.relativize(file).toString().replace('\\', '/');
                String namespace = rel.substring(0, rel.indexOf('/'));
                String rest = rel.substring(namespace.length() + 1, rel.length() - ".json".length());
                try {
                    decode(host, namespace, rest, JsonParser.parseString(Files.readString(file)), ops, rel);
                } catch (RuntimeException e) {
                    // A file that fails to decode is printed and skipped, and loading goes on; the
                    // game instead collects registry decoding errors and refuses to load the
                    // world.
                    host.print("[data] " + rel + ": " + e.getMessage());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void decode(Host host, String namespace, String rest, JsonElement json, RegistryOps<JsonElement> ops, String file) {
        if (rest.startsWith("advancement/")) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, rest.substring("advancement/".length()));
            host.server().getAdvancements().add(new AdvancementHolder(id, advancement(json.getAsJsonObject())));
            return;
        }
        // Only files under a directory of a registry added here are read; tags, recipes, loot
        // tables and the other data the game loads are ignored.
        for (ResourceKey<? extends Registry<?>> key : registries.keySet()) {
            ResourceLocation reg = key.location();
            String dir = (reg.getNamespace().equals("minecraft") ? "" : reg.getNamespace() + "/") + reg.getPath() + "/";
            if (!rest.startsWith(dir)) {
                continue;
            }
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, rest.substring(dir.length()));
            Object value;
            if (key == Registries.CONFIGURED_FEATURE) {
                value = configured(json.getAsJsonObject(), ops);
            } else if (key == Registries.PLACED_FEATURE) {
                JsonObject o = json.getAsJsonObject();
                Holder feature = registry(Registries.CONFIGURED_FEATURE).createRegistrationLookup().getOrThrow(
                        ResourceKey.create(Registries.CONFIGURED_FEATURE, ResourceLocation.parse(o.get("feature").getAsString())));
                // The placed feature keeps only its feature: the JSON's placement modifiers, which
                // the game decodes and applies, are dropped.
                value = new PlacedFeature(feature, List.of());
            } else if (codecs.containsKey(key)) {
                DataResult<?> result = ((Codec) codecs.get(key)).parse(ops, json);
                value = result.getOrThrow();
            } else {
                // Registries with no codec, such as biomes, skip pack files, so a pack cannot add
                // or replace biomes here as it can in the game.
                return;
            }
            ((MappedRegistry) registries.get(key)).register(id, value);
            return;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ConfiguredFeature<?, ?> configured(JsonObject json, RegistryOps<JsonElement> ops) {
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        Feature feature = BuiltInRegistries.FEATURE.get(type);
        if (feature == null) {
            throw new IllegalStateException("Unknown feature type: " + type);
        }
        FeatureConfiguration config = (FeatureConfiguration) feature.configCodec().parse(ops, json.get("config"))
                .getOrThrow();
        return new ConfiguredFeature(feature, config);
    }

    /** An advancement's parent, display (plain-text title and description) and criteria; every trigger is a manual one here. */
    private static Advancement advancement(JsonObject json) {
        Optional<ResourceLocation> parent = json.has("parent")
                ? Optional.of(ResourceLocation.parse(json.get("parent").getAsString())) : Optional.empty();
        Optional<DisplayInfo> display = Optional.empty();
        if (json.has("display")) {
            JsonObject d = json.getAsJsonObject("display");
            String frame = d.has("frame") ? d.get("frame").getAsString() : "task";
            AdvancementType type = Stream.of(AdvancementType.values())
                    .filter(t -> t.getSerializedName().equals(frame)).findFirst().orElse(AdvancementType.TASK);
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(d.getAsJsonObject("icon").get("id").getAsString()));
            ItemStack icon = item == null ? ItemStack.EMPTY : new ItemStack(item);
            // Title and description must be plain JSON strings, read as literal text; the game
            // decodes them as text components, so a translate object that works in the game fails
            // here and the file is skipped.
            display = Optional.of(new DisplayInfo(icon, Component.literal(d.get("title").getAsString()),
                    Component.literal(d.get("description").getAsString()),
                    d.has("background") ? Optional.of(ResourceLocation.parse(d.get("background").getAsString())) : Optional.empty(),
                    type, !d.has("show_toast") || d.get("show_toast").getAsBoolean(),
                    !d.has("announce_to_chat") || d.get("announce_to_chat").getAsBoolean(),
                    d.has("hidden") && d.get("hidden").getAsBoolean()));
        }
        Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        // Criteria keep only their names, with no trigger and no conditions, so none fires on its
        // own as the game's triggers do.
        json.getAsJsonObject("criteria").keySet().forEach(name -> criteria.put(name, new Criterion<>(null, null)));
        List<List<String>> groups = new ArrayList<>();
        if (json.has("requirements")) {
            json.getAsJsonArray("requirements").forEach(g -> groups.add(g.getAsJsonArray().asList().stream()
                    .map(JsonElement::getAsString).toList()));
        }
        return new Advancement(parent, display, criteria,
                groups.isEmpty() ? AdvancementRequirements.allOf(criteria.keySet()) : new AdvancementRequirements(groups));
    }

    /**
     * The overworld when the packs hold Tectonic's functions: the router's continents/depth read raw_continents,
     * temperature/vegetation the functions of those names, the final density is {@link Terrain}; the router is
     * seeded by the world seed ({@link RandomState}). Without them the level stays an empty one.
     */
    boolean overworld(ServerLevel level, long seed) {
        MappedRegistry<DensityFunction> functions = registry(Registries.DENSITY_FUNCTION);
        if (!functions.containsKey(RAW_CONTINENTS)) {
            return false;
        }
        DensityFunction continents = function(functions, RAW_CONTINENTS);
        DensityFunction islands = functions.containsKey(RAW_ISLANDS) ? function(functions, RAW_ISLANDS)
                : new DensityFunctions.Constant(-1.0);
        DensityFunction temperature = functions.containsKey(TEMPERATURE) ? function(functions, TEMPERATURE)
                : new DensityFunctions.Constant(0.0);
        DensityFunction vegetation = functions.containsKey(VEGETATION) ? function(functions, VEGETATION)
                : new DensityFunctions.Constant(0.0);
        DensityFunction zero = new DensityFunctions.Constant(0.0);
        // Most router slots are a constant zero and the final density is Terrain, so only the
        // continents, temperature and vegetation functions from the packs take effect; the game's
        // overworld router fills every slot from its noise settings.
        NoiseRouter router = new NoiseRouter(zero, zero, zero, zero, temperature, vegetation, continents, zero,
                continents, zero, zero, new Terrain(continents, islands), zero, zero, zero);
        // With no surface rule and no spawn targets the terrain is bare stone and water, without
        // the grass, sand and other surface blocks the game places.
        NoiseGeneratorSettings settings = new NoiseGeneratorSettings(new NoiseSettings(-64, 384, 1, 2),
                Blocks.STONE.defaultBlockState(), Blocks.WATER.defaultBlockState(), router, null, List.of(), 63,
                false, false, false, false);
        RandomState random = RandomState.create(settings, registry(Registries.NOISE).asLookup(), seed);
        level.setSeed(seed);
        level.setChunkSource(new ServerChunkCache(level,
                new NoiseBasedChunkGenerator(new Biomes(random.router().finalDensity()), Holder.direct(settings)), random));
        return true;
    }

    private static DensityFunction function(MappedRegistry<DensityFunction> functions, ResourceLocation id) {
        return new DensityFunctions.HolderHolder(functions.getHolderOrThrow(ResourceKey.create(Registries.DENSITY_FUNCTION, id)));
    }

    /**
     * Plain terrain: a column is land where raw_continents reaches the coast level, or, out at sea, where raw_islands
     * reaches the island shore level; land is solid below {@link #GROUND}, sea solid below {@link #SEA_FLOOR} (the
     * water above it up to the sea level is the level's). The last column asked for is kept.
     */
    record Terrain(DensityFunction continents, DensityFunction islands, Column[] last) implements DensityFunction {
        record Column(int x, int z, boolean land) {}

        Terrain(DensityFunction continents, DensityFunction islands) {
            this(continents, islands, new Column[1]);
        }

        boolean land(int x, int z) {
            Column c = last[0];
            if (c == null || c.x != x || c.z != z) {
                SinglePointContext at = new SinglePointContext(x, 0, z);
                c = new Column(x, z, continents.compute(at) >= COAST || islands.compute(at) >= ISLAND_SHORE);
                last[0] = c;
            }
            return c.land;
        }

        @Override
        public double compute(FunctionContext context) {
            int top = land(context.blockX(), context.blockZ()) ? GROUND : SEA_FLOOR;
            return context.blockY() < top ? 1.0 : -1.0;
        }

        @Override
        public void fillArray(double[] array, ContextProvider provider) {
            provider.fillAllDirectly(array, this);
        }

        @Override
        public DensityFunction mapAll(Visitor visitor) {
            return visitor.apply(new Terrain(continents.mapAll(visitor), islands.mapAll(visitor)));
        }

        @Override
        public double minValue() {
            return -1.0;
        }

        @Override
        public double maxValue() {
            return 1.0;
        }

        @Override
        public KeyDispatchDataCodec<? extends DensityFunction> codec() {
            // Unlike the game's density functions, each of which has a codec, this one cannot be
            // written to data and throws.
            throw new IllegalStateException("the host's terrain is not written to data");
        }
    }

    /** The biome table: sea by warmth, land by the climate (snowy, desert, jungle, forest, plains) and a beach at the coast. */
    private final class Biomes extends BiomeSource {
        private final Terrain terrain;

        Biomes(DensityFunction terrain) {
            this.terrain = (Terrain) terrain;
        }

        @Override
        public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
            DensityFunction.SinglePointContext at = new DensityFunction.SinglePointContext(x << 2, y << 2, z << 2);
            double t = sampler.temperature().compute(at);
            double v = sampler.humidity().compute(at);
            if (!terrain.land(x << 2, z << 2)) {
                return biomes.get(t > 0.5 ? "warm_ocean" : "ocean");
            }
            double c = sampler.continentalness().compute(at);
            // A fixed threshold table stands in for the game's multi-noise biome source, which
            // picks biomes from its climate parameter list.
            String name = c < -0.11 && c >= COAST ? "beach"
                    : t < -0.45 ? "snowy_plains"
                    : t > 0.55 && v < 0.0 ? "desert"
                    : t > 0.2 && v > 0.4 ? "jungle"
                    : v > 0.1 ? "forest" : "plains";
            return biomes.get(name);
        }
    }
}
