/*
 * Sends the cold state, frost strength and reached stage, over the network; the codec writes the
 * float first and then one byte, and reads them back in that order.
 */
package fun.zalvelio.continents.mc;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Пакет состояния холода: frost - сила инея, stage - достигнутая стадия
 * (передаётся одним байтом).
 */
public record ColdPayload(float frost, int stage) implements CustomPacketPayload {

    public static final Type<ColdPayload> TYPE = new Type<>(ModRegistries.id("cold"));

    /**
     * Stage survives the trip only within -128..127, since it travels as one signed byte; for
     * example, 200 arrives as -56.
     */
    public static final StreamCodec<FriendlyByteBuf, ColdPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> { buf.writeFloat(p.frost); buf.writeByte(p.stage); },
                    buf -> new ColdPayload(buf.readFloat(), buf.readByte()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
