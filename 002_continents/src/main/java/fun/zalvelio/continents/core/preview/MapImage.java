package fun.zalvelio.continents.core.preview;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.OilFields;
import fun.zalvelio.continents.core.names.MapLabels;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** Renders the continent atlas around a world centre to a BufferedImage. */
public final class MapImage {
    private static final int BORDER_RGB  = 0xFFFFFF;
    private static final int ORIGIN_RGB  = 0xE61E1E;
    /** Marker colour for oil fields (near-black, mostly opaque). */
    public static final int  OIL_ARGB    = 0xF01A0E05;

    private MapImage() {}

    /**
     * Sample the world into a {@code size}-block square centred at ({@code cx},{@code cz}), one pixel per
     * {@code scale} blocks. Pixel (0,0) is the north-west corner (min x,z), so north is up on screen.
     */
    public static BufferedImage render(ContinentGenerator gen, double cx, double cz, double size, double scale) {
        // Pixels per side, at least 1: size 4096 at scale 4 gives 1024.
        int w = Math.max(1, (int) Math.round(size / scale));
        double minX = cx - size / 2.0, minZ = cz - size / 2.0;
        BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[w * w];

        // Rendering is a pure sampling loop — parallelise across rows (deterministic).
        java.util.stream.IntStream.range(0, w).parallel().forEach(py -> {
            double z = minZ + (py + 0.5) * scale;
            for (int px = 0; px < w; px++) {
                double x = minX + (px + 0.5) * scale;
                ContinentGenerator.Sample s = gen.sample(x, z);
                int c = PreviewRenderer.zoneRgb(s.zone(), s.rawContinents());
                float winter = (float) gen.winter(x, z);
                // The icy tint is applied only where winter is positive.
                rgb[py * w + px] = winter > 0 ? PreviewRenderer.icy(c, s.zone(), winter) : c;
            }
        });

        // World-edge lines fall off-image when the edge lies outside the view; put drops those
        // pixels.
        int bx0 = (int) Math.floor((gen.worldMinX() - minX) / scale), bx1 = (int) Math.floor((gen.worldMaxX() - minX) / scale);
        int bz0 = (int) Math.floor((gen.worldMinZ() - minZ) / scale), bz1 = (int) Math.floor((gen.worldMaxZ() - minZ) / scale);
        for (int i = 0; i < w; i++) { put(rgb, w, bx0, i, BORDER_RGB); put(rgb, w, bx1, i, BORDER_RGB); put(rgb, w, i, bz0, BORDER_RGB); put(rgb, w, i, bz1, BORDER_RGB); }

        // A 13-pixel red cross marks world origin (0,0).
        int ox = (int) Math.floor((0 - minX) / scale), oz = (int) Math.floor((0 - minZ) / scale);
        for (int d = -6; d <= 6; d++) { put(rgb, w, ox + d, oz, ORIGIN_RGB); put(rgb, w, ox, oz + d, ORIGIN_RGB); }
        img.setRGB(0, 0, w, w, rgb, 0, w);
        return img;
    }

    /**
     * Transparent overlay of oil-field markers (chunks that hold any oil) on the same pixel grid as
     * {@link #render}. Presence is looked up per chunk, not per pixel.
     */
    public static BufferedImage oilOverlay(OilFields oil, OilFields.Settings settings,
                                           double cx, double cz, double size, double scale) {
        // Callers must pass the same cx, cz, size and scale as render, or the markers will not
        // line up.
        int w = Math.max(1, (int) Math.round(size / scale));
        double minX = cx - size / 2.0, minZ = cz - size / 2.0;
        BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_ARGB);
        int[] argb = new int[w * w];
        // Rows are independent → parallelise, and reuse `last` across neighbouring px in the same chunk
        // so oil.amount is only queried when the chunk changes.
        java.util.stream.IntStream.range(0, w).parallel().forEach(py -> {
            // MIN_VALUE ensures the first pixel of each row always queries oil.amount.
            int lastCx = Integer.MIN_VALUE, lastCz = Integer.MIN_VALUE;
            boolean last = false;
            // Chunk z is constant along a row. floorDiv rounds negatives down, so block -1 is in
            // chunk -1.
            int cz0 = Math.floorDiv((int) Math.floor(minZ + (py + 0.5) * scale), 16);
            for (int px = 0; px < w; px++) {
                int cx0 = Math.floorDiv((int) Math.floor(minX + (px + 0.5) * scale), 16);
                if (cx0 != lastCx || cz0 != lastCz) {
                    last = oil.amount(cx0, cz0, settings) > 0; lastCx = cx0; lastCz = cz0;
                }
                // Zero is fully transparent, so chunks without oil let the map show through.
                argb[py * w + px] = last ? OIL_ARGB : 0;
            }
        });
        img.setRGB(0, 0, w, w, argb, 0, w);
        return img;
    }

    /** Composite of an oil overlay (see {@link #oilOverlay}) onto the terrain map — markers drawn over the land/sea. */
    public static void overlay(BufferedImage map, BufferedImage overlay) {
        Graphics2D g = map.createGraphics();
        g.drawImage(overlay, 0, 0, null);
        g.dispose();
    }

    /**
     * Draws labels anti-aliased with a one-pixel outline, skipping any that overlap an earlier one.
     * Best-effort: returns false on any error.
     */
    public static boolean drawLabels(BufferedImage img, List<MapLabels.Label> labels,
                                     double cx, double cz, double size, double scale) {
        // Errors from font lookup or text drawing end up in the catch below and give false.
        try {
            double minX = cx - size / 2.0, minZ = cz - size / 2.0;
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING,
                    java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            List<java.awt.Rectangle> taken = new ArrayList<>();
            // List order is priority: an earlier label keeps its space and later overlapping ones
            // are dropped.
            for (MapLabels.Label l : labels) {
                java.awt.Font font;
                java.awt.Color color;
                int subDown = 0;   // px below the centre, for labels placed under their marker
                switch (l.kind()) {
                    case CONTINENT -> { font = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16);
                        color = java.awt.Color.WHITE; }
                    case WINTER_CONTINENT -> { font = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16);
                        color = new java.awt.Color(0x1E3A5F); }
                    case DESERT_CONTINENT -> { font = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 16);
                        color = new java.awt.Color(0x7A3E10); }
                    case SEA -> { font = new java.awt.Font("Serif", java.awt.Font.ITALIC, 16);
                        color = new java.awt.Color(0xA8D8FF); }
                    case OCEAN -> { font = new java.awt.Font("Serif", java.awt.Font.ITALIC, 19);
                        color = new java.awt.Color(0x7FC4FF); }
                    case SPAWN_ISLAND -> { font = new java.awt.Font("SansSerif", java.awt.Font.BOLD, 12);
                        color = new java.awt.Color(0xFFE14D);
                        // Shifts the text below the marker by its radius in pixels plus a gap:
                        // radius 40 at scale 4 gives 10 + 12 = 22 px.
                        subDown = (int) Math.round(l.radius() / scale) + 12; }
                    default -> { font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11);
                        color = new java.awt.Color(0xFFF4C0);
                        subDown = (int) Math.round(l.radius() / scale) + 11; }
                }
                g.setFont(font);
                int w = g.getFontMetrics().stringWidth(l.name());
                int h = g.getFontMetrics().getHeight();
                // Centres the text horizontally on the label point; py is the text baseline, not
                // its top.
                int px = (int) Math.round((l.x() - minX) / scale) - w / 2;
                int py = (int) Math.round((l.z() - minZ) / scale) + subDown;
                // The box spans from h − 3 above the baseline to 3 below it, with 2 px side
                // padding, so close labels still count as overlapping.
                java.awt.Rectangle r = new java.awt.Rectangle(px - 2, py - h + 3, w + 4, h);
                if (taken.stream().anyMatch(r::intersects)) continue;     // overlaps an earlier label — skip
                taken.add(r);
                // The dark winter text gets a light outline; every other kind gets a dark one.
                g.setColor(l.kind() == MapLabels.Kind.WINTER_CONTINENT
                        ? new java.awt.Color(255, 255, 255, 190) : new java.awt.Color(0, 0, 0, 170));
                // The eight neighbouring offsets draw a one-pixel outline under the main text.
                for (int ox = -1; ox <= 1; ox++)
                    for (int oy = -1; oy <= 1; oy++)
                        if (ox != 0 || oy != 0) g.drawString(l.name(), px + ox, py + oy);
                g.setColor(color);
                g.drawString(l.name(), px, py);
            }
            g.dispose();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Points outside the square image are ignored, which clips lines partly off-screen.
     */
    private static void put(int[] rgb, int w, int x, int y, int color) {
        if (x >= 0 && x < w && y >= 0 && y < w) rgb[y * w + x] = color;
    }
}
