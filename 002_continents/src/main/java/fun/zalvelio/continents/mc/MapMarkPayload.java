/*
 * Network payload asking to add or remove one map mark at whole-block x and z, handled on the
 * server by MapRequests.mark.
 */
package fun.zalvelio.continents.mc;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MapMarkPayload(boolean add, int x, int z) implements CustomPacketPayload {
    public static final Type<MapMarkPayload> TYPE = new Type<>(ModRegistries.id("map_mark"));

    /**
     * Writes add, then x, then z as variable-length ints, and the reader takes them back in that
     * same order.
     */
    public static final StreamCodec<FriendlyByteBuf, MapMarkPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.add);
                buf.writeVarInt(p.x);
                buf.writeVarInt(p.z);
            },
            buf -> new MapMarkPayload(buf.readBoolean(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
