/*
 * Sets up the mod when NeoForge constructs it. Mod-bus listeners add the registries, the built-in
 * data pack, the configs with their migration, and the network payloads, all of which fire during
 * loading. Game-bus listeners connect the gameplay services to player ticks, logouts, deaths and
 * commands. Client-only handlers are attached only on the client distribution. After the server
 * starts, selfCheck logs whether the continent density functions resolve to this mod's and starts
 * building the world map in the background; when the server stops, forced weather and quakes are
 * cleared.
 */
package fun.zalvelio.continents.mc;

import com.mojang.logging.LogUtils;

import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.ContinentsInfo;
import fun.zalvelio.continents.core.SeaStorms;
import fun.zalvelio.continents.mc.client.ClientMap;
import fun.zalvelio.continents.mc.client.ClientTitles;
import fun.zalvelio.continents.mc.client.ColdClient;
import fun.zalvelio.continents.mc.client.HeatClient;
import fun.zalvelio.continents.mc.client.QuakeClient;
import fun.zalvelio.continents.mc.client.StormClient;
import fun.zalvelio.continents.mc.client.WindClient;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

import org.slf4j.Logger;

/**
 * NeoForge entry point: registers the density-function types, the features and the
 * continent settings registry, ships the built-in data pack, and wires the server and
 * client event handlers and network payloads.
 */
@Mod(ZalveLioContinents.MOD_ID)
public final class ZalveLioContinents {
    public static final String MOD_ID = "zalvelio_continents";

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Folder inside the mod's file that holds the built-in data pack; addPack resolves it with
     * findResource.
     */
    private static final String PACK_DIR = "zalvelio_continents_pack";

    /**
     * NeoForge calls this once, passing the mod's event bus and container. Listeners added to
     * modBus receive loading events, and those on NeoForge.EVENT_BUS receive game events.
     */
    public ZalveLioContinents(IEventBus modBus, ModContainer container) {
        LOGGER.info("{} loading (core {})", ContinentsInfo.NAME, ContinentsInfo.CORE_VERSION);
        // The registries are attached to the mod bus here, in the constructor, so they are in
        // place before the registration events fire.
        ModRegistries.DENSITY_FUNCTION_TYPES.register(modBus);
        ModRegistries.FEATURES.register(modBus);
        // Data pack registry for the continent settings
        modBus.addListener((DataPackRegistryEvent.NewRegistry e) ->
                e.dataPackRegistry(ModRegistries.SETTINGS, ModRegistries.SETTINGS_CODEC));
        modBus.addListener(ZalveLioContinents::addPack);
        // There are two separate specs: the common one is the only one migrated below, and the
        // client one is used by the client handlers.
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // Common config migration, see Config.migrate
        modBus.addListener((ModConfigEvent.Loading e) -> {
            // Loading fires for each of this mod's configs, so comparing spec identity limits the
            // migration to the common config.
            if (e.getConfig().getSpec() == Config.SPEC) {
                Config.migrate();
            }
        });
        modBus.addListener(ZalveLioContinents::onRegisterPayloads);
        NeoForge.EVENT_BUS.addListener(SpawnHandler::onCreateSpawn);
        // Area titles
        NeoForge.EVENT_BUS.addListener(AreaTitles::onPlayerTick);
        // Map discovery
        NeoForge.EVENT_BUS.addListener(Discovery::onChunkWatch);
        NeoForge.EVENT_BUS.addListener(Discovery::onPlayerTick);
        // Sea storms
        NeoForge.EVENT_BUS.addListener(StormService::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(StormService::onStruck);
        NeoForge.EVENT_BUS.addListener(StormService::onLogout);
        // Cold, heat and wind
        NeoForge.EVENT_BUS.addListener(ColdService::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ColdService::onDrink);
        NeoForge.EVENT_BUS.addListener(HeatService::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(HeatService::onDrink);
        NeoForge.EVENT_BUS.addListener(WindService::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(WindService::onLogout);
        // Ender pearl guard and earthquakes
        NeoForge.EVENT_BUS.addListener(PearlGuard::onPearl);
        NeoForge.EVENT_BUS.addListener(QuakeService::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(QuakeService::onLogout);
        // Forced weather and quakes end with the world they were forced in
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> {
            // These services keep forced state outside any one world, so it is reset on every
            // server stop; otherwise the next world opened in the same game session would start
            // with it.
            WorldWeather.forceWinter(-1);
            WorldWeather.forceSand("auto", 0);
            StormService.forceIslandWeather(-1);
            QuakeService.releaseForced();
        });
        // Achievements
        NeoForge.EVENT_BUS.addListener(Achievements::onPlayerTick);
        // LOWEST priority with receiveCanceled true makes this handler run after the others and
        // still see deaths that another listener has canceled.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingDeathEvent.class,
                Achievements::onDeath);
        // The client classes are reached only inside this branch, so a dedicated server never runs
        // their init code.
        if (FMLEnvironment.dist.isClient()) {
            NeoForge.EVENT_BUS.addListener(ClientTitles::onClientTick);
            ClientMap.init(modBus);
            StormClient.init();
            ColdClient.init(modBus);
            HeatClient.init(modBus);
            WindClient.init();
            QuakeClient.init();
        }
        // Registered on both sides, unlike the client tick handler above.
        NeoForge.EVENT_BUS.addListener(AreaTitles::onLogout);
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) ->
                ContinentsCommand.register(e.getDispatcher()));
        // Startup check that the continent density functions are ours
        NeoForge.EVENT_BUS.addListener(ZalveLioContinents::selfCheck);
        // Opt-in GameTest hook, see SelfTest
        if (Boolean.getBoolean("zalvelio_continents.selftest")) {
            // Runs only when the JVM is started with the zalvelio_continents.selftest system
            // property set to true; the placeholder class is registered with GameTest, and the
            // test run starts once the server is up.
            modBus.addListener((RegisterGameTestsEvent e) -> e.register(SelfTest.Placeholder.class));
            NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> SelfTest.run(e.getServer()));
        }
    }

    /**
     * Builds the pack from the folder in the mod's file and offers it for server data only.
     * PackSelectionConfig(true, TOP, false) makes it required and places it at the top, so it
     * overrides packs below it; selfCheck's error message covers the case where it ends up below
     * Tectonic's.
     */
    private static void addPack(AddPackFindersEvent event) {
        // Server data only
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }
        Path packRoot = ModList.get().getModFileById(MOD_ID).getFile()
                .findResource(PACK_DIR);
        PackLocationInfo info = new PackLocationInfo(MOD_ID,
                Component.literal("Taken Realm Continents"), PackSource.BUILT_IN, Optional.empty());
        Pack pack = Pack.readMetaAndCreate(info, new PathPackResources.PathResourcesSupplier(packRoot),
                PackType.SERVER_DATA, new PackSelectionConfig(true, Pack.Position.TOP, false));
        // readMetaAndCreate returns null when the pack metadata cannot be read; in that case the
        // error is logged and no source is added, so the pack is simply missing.
        if (pack == null) {
            LOGGER.error("{}: built-in pack {} could not be read", ContinentsInfo.NAME, packRoot);
            return;
        }
        event.addRepositorySource(consumer -> consumer.accept(pack));
    }

    /**
     * ContinentsAccess.template returns null when a raw noise entry does not resolve to this mod's
     * ContinentDensity. That case gets one error listing the selected packs and returns early.
     */
    private static void selfCheck(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        ServerLevel world = server.overworld();
        ContinentDensity continents = ContinentsAccess.template(world, ModRegistries.RAW_CONTINENTS);
        ContinentDensity islands = ContinentsAccess.template(world, ModRegistries.RAW_ISLANDS);
        if (continents == null || islands == null) {
            LOGGER.error("{}: NOT ACTIVE - tectonic:noise/raw_continents or raw_islands is not ours (is Tectonic installed? was the '{}' data pack moved below Tectonic's?). Selected packs: {}",
                    ContinentsInfo.NAME, MOD_ID, server.getPackRepository().getSelectedIds());
            return;
        }
        // A settings mismatch is only logged, and the check continues, so the rest of startup
        // still runs.
        if (!continents.settings().equals(islands.settings())) {
            LOGGER.error("{}: raw_continents and raw_islands use different continent_settings, islands will not match",
                    ContinentsInfo.NAME);
        }
        ContinentsAccess.Found found = ContinentsAccess.find(world);
        // t0 is taken just before the names call, so the millisecond figure in the log measures
        // only name generation, not the earlier lookups.
        long t0 = System.nanoTime();
        int groups = ContinentsAccess.names(found).groups().size();
        LOGGER.info("{}: active, continents seed {}, {} continents and {} island groups in a {} block world (names in {} ms)",
                ContinentsInfo.NAME, found.seed(), found.generator().continents().size(), groups,
                found.generator().params().get(ContinentParams.P.WORLD_SIZE), (System.nanoTime() - t0) / 1_000_000);

        // Build the world-map base in the background
        Util.backgroundExecutor().execute(() -> {
            // Runs on Minecraft's background executor so server startup does not wait for the map
            // base. The exception is caught here because an uncaught failure on the executor would
            // not reach this log.
            try {
                MapService.base(world, found);
            } catch (Exception e) {
                LOGGER.error("{}: world map data failed", ContinentsInfo.NAME, e);
            }
        });

        // t0 is reset to time only the sea-storm placement. A null result from seaStorms skips the
        // log line.
        t0 = System.nanoTime();
        SeaStorms seas = ContinentsAccess.seaStorms(found.generator());
        if (seas != null) {
            LOGGER.info("{}: {} sea storms (placed in {} ms)", ContinentsInfo.NAME, seas.storms().size(),
                    (System.nanoTime() - t0) / 1_000_000);
        }
    }

    private static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The version string "13" is compared between client and server, and optional() lets a
        // connection proceed when the other side does not have these payloads.
        PayloadRegistrar registrar = event.registrar("13").optional();
        // Client handlers are wrapped in lambdas so their classes load only when a payload arrives
        registrar.playToClient(AreaTitlePayload.TYPE, AreaTitlePayload.STREAM_CODEC,
                (payload, context) -> ClientTitles.handle(payload, context));
        registrar.playToClient(MapPayload.TYPE, MapPayload.STREAM_CODEC,
                (payload, context) -> ClientMap.handle(payload, context));
        registrar.playToClient(StormPayload.TYPE, StormPayload.STREAM_CODEC,
                (payload, context) -> StormClient.handle(payload, context));
        registrar.playToClient(ColdPayload.TYPE, ColdPayload.STREAM_CODEC,
                (payload, context) -> ColdClient.handle(payload, context));
        registrar.playToClient(HeatPayload.TYPE, HeatPayload.STREAM_CODEC,
                (payload, context) -> HeatClient.handle(payload, context));
        registrar.playToClient(WindGustPayload.TYPE, WindGustPayload.STREAM_CODEC,
                (payload, context) -> WindClient.handle(payload, context));
        registrar.playToClient(QuakePayload.TYPE, QuakePayload.STREAM_CODEC,
                (payload, context) -> QuakeClient.handle(payload, context));
        registrar.playToClient(MapMarksPayload.TYPE, MapMarksPayload.STREAM_CODEC,
                (payload, context) -> ClientMap.handleMarks(payload, context));
        // Server-bound handlers are passed as plain method references; only the client-bound ones
        // above need lambdas to delay class loading.
        registrar.playToServer(MapRequestPayload.TYPE, MapRequestPayload.STREAM_CODEC, MapRequests::handle);
        registrar.playToServer(MapMarkPayload.TYPE, MapMarkPayload.STREAM_CODEC, MapRequests::mark);
    }
}
