/*
 * Defines a network payload whose codec writes heat as a four-byte float, then stage as one byte,
 * and reads them back in that order.
 */
package fun.zalvelio.continents.mc;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client: the current heat value and its stage. */
public record HeatPayload(float heat, int stage) implements CustomPacketPayload {

    public static final Type<HeatPayload> TYPE = new Type<>(ModRegistries.id("heat"));
    /**
     * Stage goes out through writeByte and returns through the signed readByte, so only values
     * from -128 to 127 arrive unchanged; 200 arrives as -56.
     */
    public static final StreamCodec<FriendlyByteBuf, HeatPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> { buf.writeFloat(p.heat); buf.writeByte(p.stage); },
            buf -> new HeatPayload(buf.readFloat(), buf.readByte()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
