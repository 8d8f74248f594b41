/*
 * Network payload describing the world map sent to a client, built by MapService.payload. It
 * carries a map id, an optional base of per-cell layers, oil image bytes and named places. It also
 * carries optional explored data, progress, display flags, world-border bounds, and the player's
 * marks with their cap. The codec delegates to write and read, which must list every field in
 * exactly the same order and types, since the stream carries no field names.
 */
package fun.zalvelio.continents.mc;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record MapPayload(
        long mapId,
        @Nullable Base base,
        byte[] oil,
        List<Place> places,
        @Nullable byte[] explored,
        int[] progress,
        boolean showNames,
        boolean showOil,
        boolean canTeleport,
        boolean discovery,
        int[] bounds,
        long[] marks,
        int maxMarks
) implements CustomPacketPayload {
    public static final Type<MapPayload> TYPE = new Type<>(ModRegistries.id("world_map"));

    public static final StreamCodec<FriendlyByteBuf, MapPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> p.write(buf),
            MapPayload::read);

    private void write(FriendlyByteBuf buf) {
        buf.writeLong(mapId);
        // Nullable parts are preceded by a presence flag; here the whole base is skipped when
        // absent.
        buf.writeBoolean(base != null);
        if (base != null) {
            buf.writeInt(base.minX);
            buf.writeInt(base.minZ);
            buf.writeVarInt(base.cells);
            buf.writeByteArray(base.zones);
            buf.writeByteArray(base.coast);
            buf.writeByteArray(base.relief);
            buf.writeVarInt(base.glyphCells);
            buf.writeByteArray(base.glyphs);
        }
        buf.writeByteArray(oil);
        // Places are written as a count followed by seven fields each.
        buf.writeVarInt(places.size());
        for (var place : places) {
            buf.writeVarInt(place.kind);
            buf.writeUtf(place.name);
            buf.writeUtf(place.subtitle);
            buf.writeUtf(place.icon);
            buf.writeFloat(place.x);
            buf.writeFloat(place.z);
            buf.writeFloat(place.radius);
        }
        // The flag keeps a null explored distinct from an empty array.
        buf.writeBoolean(explored != null);
        if (explored != null) {
            buf.writeByteArray(explored);
        }
        buf.writeVarIntArray(progress);
        buf.writeBoolean(showNames);
        buf.writeBoolean(showOil);
        buf.writeBoolean(canTeleport);
        buf.writeBoolean(discovery);
        buf.writeVarIntArray(bounds);
        buf.writeLongArray(marks);
        buf.writeVarInt(maxMarks);
    }

    private static MapPayload read(FriendlyByteBuf buf) {
        long mapId = buf.readLong();
        Base base = null;
        if (buf.readBoolean()) {
            // Java evaluates constructor arguments left to right, so these reads consume the
            // stream in the written order: minX, minZ, cells, zones, coast, relief, glyphCells,
            // glyphs.
            base = new Base(buf.readInt(), buf.readInt(), buf.readVarInt(),
                    buf.readByteArray(), buf.readByteArray(), buf.readByteArray(),
                    buf.readVarInt(), buf.readByteArray());
        }
        byte[] oil = buf.readByteArray();
        int n = buf.readVarInt();
        List<Place> places = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            places.add(new Place(buf.readVarInt(), buf.readUtf(), buf.readUtf(), buf.readUtf(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat()));
        }
        byte[] explored = buf.readBoolean() ? buf.readByteArray() : null;
        int[] progress = buf.readVarIntArray();
        boolean showNames = buf.readBoolean();
        boolean showOil = buf.readBoolean();
        boolean canTeleport = buf.readBoolean();
        boolean discovery = buf.readBoolean();
        int[] bounds = buf.readVarIntArray();
        long[] marks = buf.readLongArray();
        int maxMarks = buf.readVarInt();
        // places becomes an unmodifiable copy; the arrays are passed on as read.
        return new MapPayload(mapId, base, oil, List.copyOf(places), explored, progress,
                showNames, showOil, canTeleport, discovery, bounds, marks, maxMarks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Per-cell map layers, each a byte array, with the grid origin in minX and minZ.
     */
    public record Base(int minX, int minZ, int cells, byte[] zones, byte[] coast, byte[] relief,
                       int glyphCells, byte[] glyphs) {
    }

    public record Place(int kind, String name, String subtitle, String icon, float x, float z, float radius) {
    }
}
