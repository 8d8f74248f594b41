/*
 * Saves and loads a map's grids as one binary file. `write` emits the magic number, id, origin and
 * both grid sizes, then the raw byte arrays. `read` checks the magic and reads the same sequence
 * back. Any change to the field order must be made identically in both methods.
 */
package fun.zalvelio.continents.core.preview;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A binary dump of a finished map's grids.
 */
public record BaseDump(long mapId, int minX, int minZ,
                       int cells, byte[] zones, byte[] coast, byte[] relief,
                       int glyphCells, byte[] glyphs) {

    private static final int MAGIC = 0x54524D42; // "TRMB"

    public void write(Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            out.writeInt(MAGIC);
            out.writeLong(mapId);
            out.writeInt(minX);
            out.writeInt(minZ);
            out.writeInt(cells);
            // Both sizes go into the header so `read` can size the arrays: cells squared for
            // zones, coast and relief, and glyphCells squared for glyphs.
            out.writeInt(glyphCells);
            out.write(zones);
            out.write(coast);
            // Relief is optional, so a flag precedes it; a null relief is written as false and
            // read back as null.
            out.writeBoolean(relief != null);
            if (relief != null) {
                out.write(relief);
            }
            out.write(glyphs);
        }
    }

    public static BaseDump read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            // A wrong magic number stops reading before any other field is consumed.
            if (in.readInt() != MAGIC) {
                throw new IOException("not a map dump: " + file);
            }
            long id = in.readLong();
            int minX = in.readInt();
            int minZ = in.readInt();
            int cells = in.readInt();
            int gc = in.readInt();
            byte[] zones = in.readNBytes(cells * cells);
            byte[] coast = in.readNBytes(cells * cells);
            byte[] relief = in.readBoolean() ? in.readNBytes(cells * cells) : null;
            byte[] glyphs = in.readNBytes(gc * gc);
            return new BaseDump(id, minX, minZ, cells, zones, coast, relief, gc, glyphs);
        }
    }
}
