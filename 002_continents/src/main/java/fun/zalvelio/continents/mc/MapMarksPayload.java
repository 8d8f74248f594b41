/*
 * Network payload carrying a player's full list of map marks, each packed into one long;
 * MapRequests.mark sends it after every change.
 */
package fun.zalvelio.continents.mc;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MapMarksPayload(long[] marks) implements CustomPacketPayload {
    public static final Type<MapMarksPayload> TYPE = new Type<>(ModRegistries.id("map_marks"));

    public static final StreamCodec<FriendlyByteBuf, MapMarksPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeLongArray(p.marks),
            buf -> new MapMarksPayload(buf.readLongArray()));

    public static long pack(int x, int z) {
        // x fills the high 32 bits and z is masked to the low 32 so a negative z cannot
        // sign-extend over x; pack(1, -1) gives 0x00000001FFFFFFFF, and x and z recover 1 and -1.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public static int x(long mark) {
        return (int) (mark >> 32);
    }

    public static int z(long mark) {
        return (int) mark;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
