/*
 * Carries an area's title and subtitle from server to client as a custom payload; the codec writes
 * both as UTF-8 strings and rebuilds the record from them in the same order.
 */
package fun.zalvelio.continents.mc;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The name and label to show when the player steps into an area. */
public record AreaTitlePayload(String title, String subtitle) implements CustomPacketPayload {

    public static final Type<AreaTitlePayload> TYPE = new Type<>(ModRegistries.id("area_title"));

    /**
     * Field order here fixes the wire order, so both sides must agree on it.
     */
    public static final StreamCodec<ByteBuf, AreaTitlePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, AreaTitlePayload::title,
            ByteBufCodecs.STRING_UTF8, AreaTitlePayload::subtitle,
            AreaTitlePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
