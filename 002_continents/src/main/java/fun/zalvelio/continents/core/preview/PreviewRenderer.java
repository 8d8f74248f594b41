/*
 * Renders a PreviewMap into one RGB image: the left w×h area is coloured pixel by pixel, map
 * overlays are painted on top, and a metrics and legend panel fills the right side. Each pixel's
 * colour comes from its zone's base colour, an inland brightness gradient on land, a winter blend
 * toward snow or ice, and oil marks, which override all of these. The overlays are drawn in order
 * with Graphics2D: grid, origin, names, the ocean-gap ring, then the panel, so later layers cover
 * earlier ones. Two static arrays indexed by Zone ordinal supply colours and labels to both the
 * pixel shading and the legend. statLines marks warning lines with a leading "!", which drawPanel
 * strips and draws in red.
 */
package fun.zalvelio.continents.core.preview;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.ContinentParams;
import fun.zalvelio.continents.core.ContinentShapes;
import fun.zalvelio.continents.core.names.WorldNames;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rendering of a {@link PreviewMap} into a labelled image: the map itself, optional grid and
 * origin markers, group / sea / continent names, and a right-hand panel with metrics and a legend.
 */
final class PreviewRenderer {
    /** Ширина панели справа. */
    static final int PANEL_WIDTH = 470;

    /** Base colours and legend labels of the zones, indexed by ordinal. */
    private static final int[] ZONE_RGB = new int[ContinentGenerator.Zone.values().length];
    /**
     * Parallel to ZONE_RGB. Any Zone constant that never passes through zone(...) keeps colour 0
     * and a null label here.
     */
    private static final String[] ZONE_NAME = new String[ContinentGenerator.Zone.values().length];

    static {
        // Runs once at class initialization. Each call writes both arrays at the same ordinal, so
        // a colour and its label stay paired. Legend order follows Zone.values(), not the order of
        // these calls.
        zone(ContinentGenerator.Zone.DEEP_OCEAN, 0x0B2A55, "глубоководье");
        zone(ContinentGenerator.Zone.OCEAN, 0x1B5796, "океан (склон)");
        zone(ContinentGenerator.Zone.SHELF, 0x4E9FD1, "шельф / мелководье");
        zone(ContinentGenerator.Zone.BEACH, 0xE9D9A6, "пляж (coast)");
        zone(ContinentGenerator.Zone.LOWLAND, 0x88BC6A, "суша: near-inland");
        zone(ContinentGenerator.Zone.MIDLAND, 0x5E9A4B, "суша: mid-inland");
        zone(ContinentGenerator.Zone.HIGHLAND, 0x8C7B55, "суша: far-inland");
        zone(ContinentGenerator.Zone.ISLAND_SHALLOWS, 0x3FA7C9, "мелководье острова");
        zone(ContinentGenerator.Zone.ISLAND_BEACH, 0xF3E7B0, "пляж острова");
        zone(ContinentGenerator.Zone.ISLAND_LAND, 0xD2E85C, "остров");
        zone(ContinentGenerator.Zone.MUSHROOM_SHALLOWS, 0x6D5A9E, "мелководье грибного");
        zone(ContinentGenerator.Zone.MUSHROOM_LAND, 0xC06FD8, "грибной остров");
    }

    private static void zone(ContinentGenerator.Zone z, int rgb, String name) {
        ZONE_RGB[z.ordinal()] = rgb;
        ZONE_NAME[z.ordinal()] = name;
    }

    private PreviewRenderer() {
    }

    /**
     * Pixel colours are written first, then overlays, then the panel. perPointMicros is used only
     * for the speed line in the metrics.
     */
    static BufferedImage render(PreviewMap map, String title, List<String> header,
                                boolean grid, boolean origin, double perPointMicros) {
        int w = map.w;
        int h = map.h;
        // The panel needs at least 760 rows for its text. For example, a 500-row map gets a
        // 760-row image, and rows 500..759 under the map become a dark filler strip.
        int height = Math.max(h, 760);
        BufferedImage img = new BufferedImage(w + PANEL_WIDTH, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The map's per-pixel arrays are flat and row-major, so pixel (x, y) is at index
                // y*w + x.
                int i = y * w + x;
                img.setRGB(x, y, shade(map, i));
            }
        }
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        if (height > h) {
            g.setColor(new Color(0x202020));
            g.fillRect(0, h, w, height - h);
        }
        if (grid) {
            drawGrid(g, map);
        }
        if (origin) {
            drawOrigin(g, map);
        }
        drawNames(g, map);
        // A negative gapPixelX means there is no gap to mark. Otherwise a 24-px ring is centred on
        // the gap pixel.
        if (map.gapPixelX >= 0) {
            g.setColor(new Color(255, 60, 200));
            g.setStroke(new BasicStroke(2.5f));
            g.drawOval(map.gapPixelX - 12, map.gapPixelY - 12, 24, 24);
        }
        // The panel starts at x = w and is filled opaque. Any label or ring that spills past the
        // map's right edge is therefore painted over.
        drawPanel(g, map, w, height, title, header, perPointMicros);
        // Releases the Graphics2D. The image itself stays valid and is returned.
        g.dispose();
        return img;
    }

    /** Цвет пикселя: отметка нефти, иначе цвет зоны с зимним оттенком. */
    private static int shade(PreviewMap map, int i) {
        // An oil mark wins over both the zone colour and the winter tint.
        if (map.oil != null && map.oil[i]) {
            // Тёмные точки-залежи нефти.
            return 0x1A0E05;
        }
        int rgb = zoneRgb(map.zoneAt(i), map.rawC[i]);
        float winter = map.winter[i];
        // A winter value of zero or below leaves the zone colour untouched.
        return winter > 0f ? icy(rgb, map.zoneAt(i), winter) : rgb;
    }

    /** Maximum share of the ice tint at full winter strength. */
    private static final double ICE_SHADE = 0.75;

    /** Blends the colour toward snow on land or toward ice on water, scaled by the winter
     *  strength; deep ocean and slope get a darker ice than shallow water. */
    static int icy(int rgb, ContinentGenerator.Zone z, float winter) {
        // Land always blends toward snow. Deep ocean and the slope get the darker ice target, and
        // every other water zone gets the lighter one.
        int target = z.isLand() ? 0xF2F6FA
                : (z == ContinentGenerator.Zone.DEEP_OCEAN || z == ContinentGenerator.Zone.OCEAN ? 0x7FA8C8 : 0xBFE0F0);
        // Each channel is a linear mix, c*(1-k) + target*k, truncated to int. At winter 1, k =
        // 0.75, so a channel of 100 blending toward 242 becomes 25 + 181.5 = 206. Channels stay
        // within 0..255 while k lies in [0, 1].
        double k = ICE_SHADE * winter;
        int r = (int) (((rgb >> 16) & 0xFF) * (1 - k) + ((target >> 16) & 0xFF) * k);
        int g = (int) (((rgb >> 8) & 0xFF) * (1 - k) + ((target >> 8) & 0xFF) * k);
        int b = (int) ((rgb & 0xFF) * (1 - k) + (target & 0xFF) * k);
        return (r << 16) | (g << 8) | b;
    }

    /** Градиент внутри зон суши по «материковости»: чем дальше вглубь материка,
     *  тем светлее. Остальные зоны — без изменений. */
    static int zoneRgb(ContinentGenerator.Zone z, double rawContinents) {
        // The base colour is also what the legend shows. Only the three inland land zones go on to
        // get the gradient.
        int rgb = ZONE_RGB[z.ordinal()];
        if (z != ContinentGenerator.Zone.LOWLAND && z != ContinentGenerator.Zone.MIDLAND
                && z != ContinentGenerator.Zone.HIGHLAND) {
            return rgb;
        }
        // Множитель от 0.85 (у берега) до 1.15 (вглуби материка).
        double t = Math.max(0, Math.min(1, (rawContinents + 0.11) / 0.90));
        // t clamps (raw + 0.11) / 0.90 into [0, 1], giving a factor of 0.85 + 0.30t. For example,
        // raw = 0.34 gives t = 0.5 and a factor of 1.0, so the colour is unchanged. Raw values of
        // 0.79 or more give 1.15, so LOWLAND's green 188 becomes 216.
        return scaleRgb(rgb, 0.85 + 0.30 * t);
    }

    private static int scaleRgb(int rgb, double f) {
        // Only the upper bound is clamped. The factors passed here are at least 0.85, so channels
        // never go negative.
        int r = (int) Math.min(255, ((rgb >> 16) & 0xFF) * f);
        int g = (int) Math.min(255, ((rgb >> 8) & 0xFF) * f);
        int b = (int) Math.min(255, (rgb & 0xFF) * f);
        return (r << 16) | (g << 8) | b;
    }

    private static void drawGrid(Graphics2D g, PreviewMap map) {
        // Draws three shapes: a solid frame at the world bounds, a dashed frame inset by
        // WORLD_EDGE_MARGIN, and a dashed circle of SPAWN_OCEAN_RADIUS around the world centre.
        ContinentParams p = map.gen.params();
        double edge = p.get(ContinentParams.P.WORLD_EDGE_MARGIN);
        g.setColor(new Color(255, 255, 255, 200));
        g.setStroke(new BasicStroke(2f));
        drawRect(g, map, map.gen.worldMinX(), map.gen.worldMinZ(), map.gen.worldMaxX(), map.gen.worldMaxZ());
        g.setColor(new Color(255, 255, 255, 80));
        // The dash is 6 px on, 6 px off. The spawn-sea circle below reuses this stroke.
        g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f,
                new float[]{6f, 6f}, 0f));
        drawRect(g, map, map.gen.worldMinX() + edge, map.gen.worldMinZ() + edge,
                map.gen.worldMaxX() - edge, map.gen.worldMaxZ() - edge);
        double hub = p.get(ContinentParams.P.SPAWN_OCEAN_RADIUS);
        if (hub > 0) {
            int cx = map.pixelX(p.get(ContinentParams.P.WORLD_CENTER_X));
            int cy = map.pixelY(p.get(ContinentParams.P.WORLD_CENTER_Z));
            // Block distance becomes pixels by dividing by map.scale. For example, a radius of
            // 2000 at scale 8 gives a 250-px ring.
            int r = (int) Math.round(hub / map.scale);
            g.drawOval(cx - r, cy - r, 2 * r, 2 * r);
        }
    }

    private static void drawRect(Graphics2D g, PreviewMap map,
                                 double x0, double z0, double x1, double z1) {
        int px0 = map.pixelX(x0);
        int py0 = map.pixelY(z0);
        // Width and height are pixel differences between the corners, so both corners go through
        // the same world-to-pixel mapping.
        g.drawRect(px0, py0, map.pixelX(x1) - px0, map.pixelY(z1) - py0);
    }

    private static void drawNames(Graphics2D g, PreviewMap map) {
        // Group names go just below the group's circle.
        Font small = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
        for (WorldNames.Group group : map.names.groups()) {
            int px = map.pixelX(group.x());
            // The label baseline sits 12 px below the pixel of the circle's lowest z (centre z
            // plus radius).
            int py = map.pixelY(group.z() + group.radius()) + 12;
            outlined(g, group.name(), px, py, small, new Color(0xFFF4C0));
        }
        Font sea = new Font(Font.SERIF, Font.ITALIC, 16);
        for (WorldNames.Sea s : map.names.seas()) {
            // Open-ocean seas and other seas get different label colours.
            outlined(g, s.name(), map.pixelX(s.x()), map.pixelY(s.z()), sea,
                    s.ocean() ? new Color(0x7FC4FF) : new Color(0xA8D8FF));
        }
        Font big = new Font(Font.SANS_SERIF, Font.BOLD, 15);
        for (ContinentGenerator.Continent c : map.gen.continents()) {
            // Names are looked up by continent id and centred on the continent's x/z.
            outlined(g, map.names.continent(c.id()), map.pixelX(c.x()), map.pixelY(c.z()), big, Color.WHITE);
        }
    }

    private static void outlined(Graphics2D g, String text, int cx, int y, Font font, Color color) {
        g.setFont(font);
        // Centres the text horizontally on cx; y is the text baseline, not its centre.
        int x = cx - g.getFontMetrics().stringWidth(text) / 2;
        g.setColor(new Color(0, 0, 0, 170));
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                // Draws the text at the eight surrounding one-pixel offsets in translucent black
                // to form a halo. The centre offset is skipped because the coloured text covers
                // it.
                if (dx != 0 || dy != 0) {
                    g.drawString(text, x + dx, y + dy);
                }
            }
        }
        g.setColor(color);
        g.drawString(text, x, y);
    }

    private static void drawOrigin(Graphics2D g, PreviewMap map) {
        int ox = map.pixelX(0);
        int oy = map.pixelY(0);
        if (map.spawnIsland != null) {
            int ix = map.pixelX(map.spawnIsland.x());
            int iy = map.pixelY(map.spawnIsland.z());
            g.setColor(new Color(255, 230, 40));
            g.setStroke(new BasicStroke(2f));
            // The ring is the island radius in pixels plus 4, with a minimum of 8. For example,
            // radius 20 at scale 8 gives round(2.5) = 3, then 7, so the ring is 8 px.
            int r = Math.max(8, (int) Math.round(map.spawnIsland.radius() / map.scale) + 4);
            g.drawOval(ix - r, iy - r, 2 * r, 2 * r);
        }
        // The cross at world (0, 0), with 9-px arms, is drawn after the spawn ring so it stays
        // visible on top of it.
        g.setColor(new Color(230, 30, 30));
        g.setStroke(new BasicStroke(2.5f));
        g.drawLine(ox - 9, oy, ox + 9, oy);
        g.drawLine(ox, oy - 9, ox, oy + 9);
    }

    private static void drawPanel(Graphics2D g, PreviewMap map, int x0, int height,
                                  String title, List<String> header, double perPointMicros) {
        g.setColor(new Color(0xF6F3EC));
        g.fillRect(x0, 0, PANEL_WIDTH, height);
        int x = x0 + 16;
        // y is a running baseline cursor. The title is at 28, the header starts 24 below it, and
        // each text line advances 18 px, with extra gaps between sections.
        int y = 28;
        g.setColor(new Color(0x2B1205));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 17));
        g.drawString(title, x, y);
        y += 24;
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
        g.setColor(new Color(0x333333));
        for (String line : header) {
            g.drawString(line, x, y);
            y += 18;
        }
        y += 8;
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
        for (String line : statLines(map, perPointMicros)) {
            // A leading "!" is a warning flag, not text. It is removed before drawing and the line
            // turns red.
            if (line.startsWith("!")) {
                g.setColor(new Color(0xB00020));
                line = line.substring(1);
            } else {
                g.setColor(new Color(0x1A1A1A));
            }
            g.drawString(line, x, y);
            y += 18;
        }
        y += 10;
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 13));
        g.setColor(new Color(0x2B1205));
        g.drawString("Легенда", x, y);
        y += 8;
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        // Legend swatches use the raw base colours, without the inland gradient or winter tint.
        // Each entry advances y before drawing, so the swatch sits around its label's baseline.
        for (ContinentGenerator.Zone z : ContinentGenerator.Zone.values()) {
            y += 18;
            g.setColor(new Color(ZONE_RGB[z.ordinal()]));
            g.fillRect(x, y - 11, 22, 13);
            g.setColor(new Color(0x555555));
            g.drawRect(x, y - 11, 22, 13);
            g.setColor(new Color(0x1A1A1A));
            g.drawString(ZONE_NAME[z.ordinal()], x + 30, y);
        }
        // The marker legend below describes the overlays drawn by drawOrigin, render and drawGrid.
        y += 24;
        g.setColor(new Color(0xE61E1E));
        g.drawString("+  точка 0,0", x, y);
        y += 18;
        g.setColor(new Color(0x9A8200));
        g.drawString("○  остров спавна", x, y);
        y += 18;
        g.setColor(new Color(0xC828AA));
        g.drawString("○  место минимальной ширины океана", x, y);
        y += 18;
        g.setColor(new Color(0x777777));
        g.drawString("рамка — граница мира; пунктир — отступ и море спавна", x, y);
    }

    /** Строки метрик; строка с «!» в начале рисуется красным. */
    static List<String> statLines(PreviewMap m, double perPointMicros) {
        // Several lines compare a measured value with its parameter and get a "!" prefix when the
        // value falls short.
        ContinentParams p = m.gen.params();
        List<String> l = new ArrayList<>();
        l.add(f("Суша в мире: %.1f %%  (в кадре: материки %.1f %%, острова %.2f %%)",
                100 * m.worldLandFraction, 100 * m.continentLandFraction, 100 * m.islandLandFraction));
        int requested = m.gen.requestedContinents();
        // Flags the line when fewer continents are visible in the frame than were requested.
        l.add(f("%sМатериков: %d (задумано %d), кусков суши: %d",
                m.visibleContinents < requested ? "!" : "",
                m.visibleContinents, requested, m.landComponents));
        // The area, width and fill lines appear only when at least one continent area was
        // measured.
        if (m.continentAreasKm2.length > 0) {
            StringBuilder sb = new StringBuilder("Площади, км²:");
            for (double a : m.continentAreasKm2) {
                sb.append(f(" %.0f", a));
            }
            l.add(sb.toString());
            StringBuilder wb = new StringBuilder("Ширина материков, блоков:");
            for (double width : m.continentWidths) {
                wb.append(f(" %.0f", width));
            }
            l.add(wb.toString());
            l.add(f("Заполнение ячеек (среднее): %.2f", m.meanFill));
        }
        double gap = p.get(ContinentParams.P.MIN_OCEAN_GAP);
        // NaN is the marker for "no gap measured". This line's text says that happens when there
        // are fewer than two continents.
        if (Double.isNaN(m.minOceanGap)) {
            l.add("Мин. ширина океана: — (меньше двух материков)");
        } else {
            // Allows a tolerance of one pixel's worth of blocks (m.scale). With a gap of 1000 at
            // scale 8, a measured 993 is not flagged but 991 is.
            l.add(f("%sМин. ширина океана: %.0f (гарантия ≥ %.0f)",
                    m.minOceanGap < gap - m.scale ? "!" : "", m.minOceanGap, gap));
        }
        // Shown only when at least one pixel of land lies near the border or inside the spawn sea,
        // and it is always red.
        if (m.landNearBorder > 0 || m.landInSpawnSea > 0) {
            l.add(f("!Суша у границы мира: %d px, в море спавна: %d px",
                    m.landNearBorder, m.landInSpawnSea));
        }
        l.add(f("Шельф: p10 %.0f / мед. %.0f / p90 %.0f (параметр %.0f)",
                PreviewMap.percentile(m.shelfWidths, 0.1), PreviewMap.percentile(m.shelfWidths, 0.5),
                PreviewMap.percentile(m.shelfWidths, 0.9), p.get(ContinentParams.P.SHELF_WIDTH)));
        l.add(f("До глубоководья: мед. %.0f (параметр %.0f)",
                PreviewMap.percentile(m.slopeEnds, 0.5),
                p.get(ContinentParams.P.SHELF_WIDTH) + p.get(ContinentParams.P.SLOPE_WIDTH)));
        l.add(f("Островов: %d (с сушей %d), архипелагов %d, гряд %d, грибных %d",
                m.islandCount, m.visibleIslands, m.archipelagoCount, m.chainCount, m.mushroomCount));
        StringBuilder special = new StringBuilder();
        // Shapes appear in the iteration order of specialCounts. An empty map prints " 0".
        m.specialCounts.forEach(
                (shape, count) -> special.append(' ').append(shapeName(shape)).append(' ').append(count));
        l.add(f("Крупных (под базу): %d; фигурных:%s",
                m.largeCount, special.length() == 0 ? " 0" : special.toString()));
        double minCoast = p.get(ContinentParams.P.ISLAND_MIN_COAST_DISTANCE);
        double[] d = m.islandCoastDistances;
        if (d.length > 0) {
            // d[0] is reported as the minimum, so this relies on islandCoastDistances being sorted
            // ascending. The same one-pixel tolerance as the ocean-gap check applies.
            l.add(f("%sОстров → материк: мин %.0f / мед. %.0f / p90 %.0f (≥ %.0f)",
                    d[0] < minCoast - m.scale ? "!" : "", d[0], PreviewMap.percentile(d, 0.5),
                    PreviewMap.percentile(d, 0.9), minCoast));
        }
        // A null spawn island gets the "disabled" line. An island whose centre is not land is
        // flagged red with an extra suffix.
        if (m.spawnIsland != null) {
            l.add(f("%sОстров спавна: (%.0f, %.0f), r=%.0f%s",
                    m.spawnIslandIsLand ? "" : "!", m.spawnIsland.x(), m.spawnIsland.z(),
                    m.spawnIsland.radius(),
                    m.spawnIslandIsLand ? "" : " — НЕ СУША"));
        } else {
            l.add("Остров спавна: выключен (spawn_ocean_radius = 0)");
        }
        // Only printed when the map carries oil marks.
        if (m.oil != null) {
            l.add(f("Нефть (CDG): %d чанков в кадре — тёмные точки", m.oilChunks));
        }
        l.add(f("Скорость: %.2f мкс на точку (raw_continents + raw_islands)", perPointMicros));
        return l;
    }

    static String shapeName(ContinentGenerator.IslandShape shape) {
        // This is a switch expression over an enum with no default, so a new IslandShape constant
        // without a case here stops compilation.
        return switch (shape) {
            case CRESCENT -> "полумесяц";
            case ATOLL -> "атолл";
            case SKULL -> "череп";
            case HEART -> "сердце";
            case COVE -> "бухта";
            case LAGOON -> "лагуна";
            case TWIN -> "близнецы";
            case SNAKE -> "змей";
            case HOOK -> "крюк";
            case SPIRAL -> "спираль";
            case PEANUT -> "арахис";
            case LONG -> "длинный";
            case CLUB -> "с хвостом";
            case BLADE -> "клинок";
            case COMMA -> "запятая";
            case BACKBONE -> "хребет";
            case CLOVER -> "трилистник";
            case KRAKEN -> "кракен";
            case TURTLE -> "черепаха";
            case WHALE -> "кит";
            case STAR -> "звезда";
            case ANCHOR -> "якорь";
            case TRIDENT -> "трезубец";
            case KEY -> "ключ";
            case BONE -> "кость";
            case CROWN -> "корона";
            case WHEEL -> "штурвал";
            case EYE -> "око";
            case BOTTLE -> "бутылка";
            case FOOTPRINT -> "след";
            case ROUND -> "круглый";
        };
    }

    static String archetypeName(ContinentShapes.Archetype archetype) {
        // The same exhaustiveness rule applies: every Archetype needs a label.
        return switch (archetype) {
            case WEDGE -> "клин";
            case BROAD -> "массив";
            case ARC -> "дуга";
            case TWIN -> "две части";
            case GULF -> "с заливом";
            case FRAYED -> "изрезанный";
            case FORK -> "три луча";
        };
    }

    static String f(String fmt, Object... args) {
        // Locale.ROOT keeps a dot as the decimal separator on any default locale, so 12.5 prints
        // as "12.5", never "12,5".
        return String.format(Locale.ROOT, fmt, args);
    }
}
