/*
 * Declares the mod's registry entries through NeoForge deferred registers: six core blocks with
 * block items, one block entity type shared by all of them, a creative tab, an energy particle
 * type, a per-player attachment of activated cores and twelve sounds. The static initializer only
 * queues suppliers. The objects are created after register hands each deferred register to the mod
 * event bus, so a holder's get() is usable only from then on.
 */
package fun.zalvelio.cores;

import com.mojang.serialization.MapCodec;

import fun.zalvelio.cores.activation.ActivatedCores;
import fun.zalvelio.cores.block.CoreBlock;
import fun.zalvelio.cores.block.CoreBlockEntity;
import fun.zalvelio.cores.particle.EnergyParticleOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class CoreRegistry {
    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(ZalveLioCores.MOD_ID);
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(ZalveLioCores.MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ZalveLioCores.MOD_ID);
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ZalveLioCores.MOD_ID);
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, ZalveLioCores.MOD_ID);
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, ZalveLioCores.MOD_ID);
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, ZalveLioCores.MOD_ID);

    /**
     * Maps each block id, such as "core_small_blue", to its holder. The LinkedHashMap keeps the
     * size-then-colour order of the loop below, which is also the order of the block entity's
     * valid blocks.
     */
    public static final Map<String, DeferredBlock<CoreBlock>> CORES = new LinkedHashMap<>();

    /**
     * Holds the block items in the same order as CORES. They are read only by the creative tab's
     * display list.
     */
    private static final List<DeferredItem<BlockItem>> CORE_ITEMS = new ArrayList<>();

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CoreBlockEntity>> CORE_BLOCK_ENTITY;

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB;

    public static final DeferredHolder<ParticleType<?>, ParticleType<EnergyParticleOptions>> ENERGY_PARTICLE;

    /**
     * Activation code and commands pass this to player.getData to reach a player's set of
     * activated positions.
     */
    public static final Supplier<AttachmentType<ActivatedCores>> ACTIVATED_CORES;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_AWAKEN;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_OMEN;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_CHARGE;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_SURGE;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_INHALE;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_BURST;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_THUNDER;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_BOOM;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_SHIMMER;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_SETTLE;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_HUM;

    public static final DeferredHolder<SoundEvent, SoundEvent> SOUND_ALREADY;

    static {
        // Блоки: 2 размера × 3 цвета = 6 вариаций. Каждая — отдельный блок + блок-айтем.
        for (CoreSize size : CoreSize.values()) {
            for (CoreColor color : CoreColor.values()) {
                // Builds the id from the enum ids, so SMALL with FROST gives "core_small_frost".
                // blockId below must build the same string.
                String id = "core_" + size.id() + "_" + color.id();
                // A destroy time of -1 makes the block unbreakable in survival, and the huge
                // resistance keeps it through explosions. It drops no loot, mobs never spawn on
                // it, and pistons cannot push it. Its light follows the size: 12 for small, 15 for
                // large.
                DeferredBlock<CoreBlock> block = BLOCKS.registerBlock(
                        id,
                        props -> new CoreBlock(size, color, props),
                        BlockBehaviour.Properties.of()
                                .mapColor(MapColor.GOLD)
                                .sound(SoundType.METAL)
                                .strength(-1.0F, 3_600_000.0F)
                                .noLootTable()
                                .noOcclusion()
                                .isValidSpawn((state, level, pos, type) -> false)
                                .pushReaction(PushReaction.BLOCK)
                                .lightLevel(state -> size.lightLevel));
                CORES.put(id, block);
                // Large cores get EPIC rarity and small ones get RARE.
                CORE_ITEMS.add(ITEMS.registerSimpleBlockItem(id, block, new Item.Properties()
                        .rarity(size == CoreSize.LARGE ? Rarity.EPIC : Rarity.RARE)));
            }
        }

        // The supplier runs only at registration, after the blocks exist, so calling get() on
        // every holder is valid here. All six cores share this single block entity type.
        CORE_BLOCK_ENTITY = BLOCK_ENTITIES.register("core",
                () -> BlockEntityType.Builder
                        .of(CoreBlockEntity::new, CORES.values().stream()
                                .map(DeferredHolder::get)
                                .toArray(Block[]::new))
                        .build(null));

        // The tab lists every item in CORE_ITEMS order and shows the large purple core as its
        // icon. The key passed to CORES.get must match an id produced by the loop.
        TAB = TABS.register("cores",
                () -> CreativeModeTab.builder()
                        .title(Component.translatable("itemGroup.trcores.cores"))
                        .icon(() -> new ItemStack(CORES.get("core_large_purple").get()))
                        .displayItems((params, output) -> CORE_ITEMS.forEach(item -> output.accept(item.get())))
                        .build());

        // The particle type gets its codec and stream codec from EnergyParticleOptions, so its
        // options can be parsed and sent to clients.
        ENERGY_PARTICLE = PARTICLES.register("energy", () -> new ParticleType<>(false) {
            @Override
            public MapCodec<EnergyParticleOptions> codec() {
                return EnergyParticleOptions.CODEC;
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, EnergyParticleOptions> streamCodec() {
                return EnergyParticleOptions.STREAM_CODEC;
            }
        });

        // Each player starts with an empty ActivatedCores. The codec saves it with the player, and
        // copyOnDeath carries it over to the respawned player.
        ACTIVATED_CORES = ATTACHMENTS.register("activated_cores",
                () -> AttachmentType.builder(() -> new ActivatedCores())
                        .serialize(ActivatedCores.CODEC)
                        .copyOnDeath()
                        .build());

        // Звуки активации и фоновые звуки ядра.
        SOUND_AWAKEN = sound("core.activate.awaken");
        SOUND_OMEN = sound("core.activate.omen");
        SOUND_CHARGE = sound("core.activate.charge");
        SOUND_SURGE = sound("core.activate.surge");
        SOUND_INHALE = sound("core.activate.inhale");
        SOUND_BURST = sound("core.activate.burst");
        SOUND_THUNDER = sound("core.activate.thunder");
        SOUND_BOOM = sound("core.activate.boom");
        SOUND_SHIMMER = sound("core.activate.shimmer");
        SOUND_SETTLE = sound("core.activate.settle");
        SOUND_HUM = sound("core.hum");
        SOUND_ALREADY = sound("core.already");
    }

    /** Звук с переменной (variable) дистанцией затухания. */
    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        // The name serves as both the registry path and the sound id, so "core.hum" becomes
        // trcores:core.hum.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ZalveLioCores.id(name)));
    }

    private CoreRegistry() {
    }

    /**
     * Must be called once, from the mod constructor, with the mod event bus. Any deferred register
     * left out here would never have its holders filled.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        TABS.register(modBus);
        SOUNDS.register(modBus);
        PARTICLES.register(modBus);
        ATTACHMENTS.register(modBus);
    }

    /**
     * Rebuilds the same id as the registration loop, so LARGE with BLUE gives
     * trcores:core_large_blue. It does not check that such a block is registered.
     */
    public static ResourceLocation blockId(CoreSize size, CoreColor color) {
        return ZalveLioCores.id("core_" + size.id() + "_" + color.id());
    }
}
