/*
 * Carries one storm player's weather state from server to client as eight values, which the stream
 * codec writes and reads back in the same fixed order.
 */
package fun.zalvelio.continents.mc;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client state for a storm player: per-player rain/fog multiplier, snow, weather ownership, sand, wind. */
public record StormPayload(float rain, float fogDensity, float snow, boolean ownWeather, float sand, float sandFog,
                           float wind, float windAngle) implements CustomPacketPayload {
    public static final Type<StormPayload> TYPE = new Type<>(ModRegistries.id("storm"));
    /**
     * Reading relies on the constructor's argument order matching the write order, with seven
     * floats and one boolean in fourth place, so moving any single write or read shifts every
     * later field.
     */
    public static final StreamCodec<FriendlyByteBuf, StormPayload> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> {
                buf.writeFloat(value.rain);
                buf.writeFloat(value.fogDensity);
                buf.writeFloat(value.snow);
                // This is the only boolean, and it takes one byte, unlike the four-byte floats
                // around it.
                buf.writeBoolean(value.ownWeather);
                buf.writeFloat(value.sand);
                buf.writeFloat(value.sandFog);
                buf.writeFloat(value.wind);
                buf.writeFloat(value.windAngle);
            },
            buf -> new StormPayload(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean(), buf.readFloat(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
