// Stand-in for Minecraft's SoundEvents (not the real game): the vanilla sounds the mods play, registered by id.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only a few vanilla sounds in the sound-event registry, unlike Minecraft's class, which
 * registers all of them.
 */
public class SoundEvents {
    public static final Holder.Reference<SoundEvent> AMBIENT_BASALT_DELTAS_ADDITIONS =
            registerForHolder("ambient.basalt_deltas.additions");
    public static final SoundEvent DEEPSLATE_BREAK = register("block.deepslate.break");
    public static final SoundEvent METAL_BREAK = register("block.metal.break");
    public static final SoundEvent SAND_BREAK = register("block.sand.break");
    public static final SoundEvent STONE_BREAK = register("block.stone.break");
    public static final SoundEvent ELYTRA_FLYING = register("item.elytra.flying");
    public static final SoundEvent WARDEN_EMERGE = register("entity.warden.emerge");

    private static SoundEvent register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
