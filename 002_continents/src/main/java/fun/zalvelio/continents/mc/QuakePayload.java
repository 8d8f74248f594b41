/*
 * Carries the four earthquake effect values from server to client under the id
 * zalvelio_continents:quake. Its stream codec writes the fields in a fixed order and reads them
 * back in that same order.
 */
package fun.zalvelio.continents.mc;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Earthquake effect parameters sent to the client: {@code intensity}, whether to
 * {@code rumble}, the {@code shake} and the {@code stagger}.
 */
public record QuakePayload(float intensity, boolean rumble, float shake, float stagger) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<QuakePayload> TYPE =
            new CustomPacketPayload.Type<>(ModRegistries.id("quake"));

    /**
     * Write and read order must match: float, boolean, float, float, which takes 13 bytes per
     * payload (4 + 1 + 4 + 4). Reordering either side alone would scramble the decoded fields.
     */
    public static final StreamCodec<FriendlyByteBuf, QuakePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeFloat(p.intensity);
                buf.writeBoolean(p.rumble);
                buf.writeFloat(p.shake);
                buf.writeFloat(p.stagger);
            },
            buf -> new QuakePayload(buf.readFloat(), buf.readBoolean(), buf.readFloat(), buf.readFloat()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
