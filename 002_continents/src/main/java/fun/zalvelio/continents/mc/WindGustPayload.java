package fun.zalvelio.continents.mc;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Tells a client to push its player by a gust of wind along ({@code dirX}, {@code dirZ}) for
 * {@code blocks}.
 */
public record WindGustPayload(float dirX, float dirZ, float blocks)
        implements CustomPacketPayload {

    public static final Type<WindGustPayload> TYPE = new Type<>(ModRegistries.id("gust"));

    /**
     * Three floats are written and read in the same order (dirX, dirZ, blocks). Both sides must
     * agree, or the fields arrive swapped.
     */
    public static final StreamCodec<FriendlyByteBuf, WindGustPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeFloat(p.dirX);
                buf.writeFloat(p.dirZ);
                buf.writeFloat(p.blocks);
            },
            buf -> new WindGustPayload(buf.readFloat(), buf.readFloat(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
