/*
 * Holds the settings for one energy particle: a packed color int, scale, lifetime and drag. A map
 * codec gives it a named-field data form, a stream codec gives it a compact network form, and
 * getType ties the options to the registered particle type.
 */
package fun.zalvelio.cores.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import fun.zalvelio.cores.CoreRegistry;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record EnergyParticleOptions(int color, float scale, int lifetime, float drag) implements ParticleOptions {
    /**
     * All four named fields are required, so data missing any of them fails to decode.
     */
    public static final MapCodec<EnergyParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.fieldOf("color").forGetter(EnergyParticleOptions::color),
            Codec.FLOAT.fieldOf("scale").forGetter(EnergyParticleOptions::scale),
            Codec.INT.fieldOf("lifetime").forGetter(EnergyParticleOptions::lifetime),
            Codec.FLOAT.fieldOf("drag").forGetter(EnergyParticleOptions::drag)
    ).apply(instance, EnergyParticleOptions::new));
    /**
     * Order on the wire must match between sides; color is a fixed 4-byte int because a colour
     * with the top bit set is a negative int, which would take 5 bytes as a var-int.
     */
    public static final StreamCodec<ByteBuf, EnergyParticleOptions> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, EnergyParticleOptions::color,
            ByteBufCodecs.FLOAT, EnergyParticleOptions::scale,
            ByteBufCodecs.VAR_INT, EnergyParticleOptions::lifetime,
            ByteBufCodecs.FLOAT, EnergyParticleOptions::drag,
            EnergyParticleOptions::new
    );

    @Override
    public ParticleType<?> getType() {
        // The registry entry is looked up when called, so particle types must be registered before
        // these options are used.
        return CoreRegistry.ENERGY_PARTICLE.get();
    }
}
