/*
 * Network payload in which a client asks for the world map, giving the id of the map it already
 * holds; MapRequests.open compares it with the current base id.
 */
package fun.zalvelio.continents.mc;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MapRequestPayload(long cachedMapId) implements CustomPacketPayload {
    public static final Type<MapRequestPayload> TYPE = new Type<>(ModRegistries.id("map_request"));

    public static final StreamCodec<FriendlyByteBuf, MapRequestPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeLong(p.cachedMapId),
            buf -> new MapRequestPayload(buf.readLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
