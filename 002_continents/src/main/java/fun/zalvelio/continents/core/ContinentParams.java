/*
 * Holds every tunable number of the continent generator as an immutable, checked set. The nested
 * enum P lists each parameter with its properties key, default, integer flag and description, and
 * its ordinal indexes a double array that only the private constructor fills. DEFAULTS, of, with
 * and fromProperties all end in that constructor, which runs validate and throws
 * IllegalArgumentException listing every problem, so no instance that fails a check can exist.
 * Derived sizes such as shapeMargin and openOceanDistance are recomputed from the stored values on
 * each call. toProperties and describe write the set back out in enum declaration order.
 */
package fun.zalvelio.continents.core;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * All tunable parameters of the generator. Every parameter has a default, can be
 * overridden from a properties file, and the whole set is checked by
 * {@link #validate()} with a human-readable explanation.
 *
 * <p>All distances and radii are in blocks.
 */
public final class ContinentParams {

    /** Number of shape parts assumed when bounding the blend undershoot in {@link #shapeMargin()}. */
    public static final int MAX_SHAPE_PARTS = 24;

    /** Added to coast_noise_amplitude to get the radius of the smallest lobe. */
    public static final double LOBE_RADIUS_EXTRA = 250;

    /** Offset of the spawn island from the world center, as a fraction of spawn_ocean_radius. */
    public static final double SPAWN_ISLAND_OFFSET = 0.10;

    /** Share of {@code island_warp_amplitude} that goes to the domain warp of islands. */
    public static final double ISLAND_WARP_SHARE = 0.45;

    /** All parameters with their key, default value, integer flag and description. */
    public enum P {
        // ---- World ----
        WORLD_SIZE                   ("world_size",                  30000, false,
                "\u0421\u0442\u043e\u0440\u043e\u043d\u0430 \u043a\u0432\u0430\u0434\u0440\u0430\u0442\u043d\u043e\u0433\u043e \u043c\u0438\u0440\u0430 (\u0433\u0440\u0430\u043d\u0438\u0446\u0430 \u043c\u0438\u0440\u0430). \u041c\u0430\u0442\u0435\u0440\u0438\u043a\u0438 \u0438 \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u0442\u043e\u043b\u044c\u043a\u043e \u0432\u043d\u0443\u0442\u0440\u0438."),
        /**
         * The world center has no range check beyond the finiteness test in validate, so any
         * finite X is accepted, negative values included; none of the derived sizes in this class
         * read it.
         */
        WORLD_CENTER_X               ("world_center_x",              0, false,
                "\u0426\u0435\u043d\u0442\u0440 \u043c\u0438\u0440\u0430, X."),
        /**
         * Like the X coordinate, only required to be finite; validate's geometry works with sizes
         * relative to the center, never with the center itself.
         */
        WORLD_CENTER_Z               ("world_center_z",              0, false,
                "\u0426\u0435\u043d\u0442\u0440 \u043c\u0438\u0440\u0430, Z."),
        /**
         * Non-negative; validate subtracts it from half the world size to get the usable
         * half-width (30000 / 2 - 800 = 14200 by default) and requires spawn_ocean_radius + this
         * margin to stay below half the world size.
         */
        WORLD_EDGE_MARGIN            ("world_edge_margin",           800, false,
                "\u041e\u043a\u0435\u0430\u043d \u043c\u0435\u0436\u0434\u0443 \u0441\u0443\u0448\u0435\u0439 \u0438 \u0433\u0440\u0430\u043d\u0438\u0446\u0435\u0439 \u043c\u0438\u0440\u0430, \u043c\u0438\u043d\u0438\u043c\u0443\u043c."),
        /**
         * Non-negative; its disc area (pi * 2400² ≈ 18.1 million blocks² by default) is removed
         * from the usable area before continent cells are sized, and a value of 0 skips the whole
         * spawn-island block in validate.
         */
        SPAWN_OCEAN_RADIUS           ("spawn_ocean_radius",          2400, false,
                "\u0420\u0430\u0434\u0438\u0443\u0441 \u00ab\u0441\u0442\u0430\u0440\u0442\u043e\u0432\u043e\u0433\u043e \u043c\u043e\u0440\u044f\u00bb \u0432 \u0446\u0435\u043d\u0442\u0440\u0435 \u043c\u0438\u0440\u0430 \u0431\u0435\u0437 \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u043e\u0432. 0 \u2014 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u043e."),
        /**
         * Only checked while spawn_ocean_radius is above 0, where it must exceed
         * island_warp_amplitude (220 > 60 by default); it also counts toward islandRadiusCap.
         */
        SPAWN_ISLAND_RADIUS          ("spawn_island_radius",         220, false,
                "\u0420\u0430\u0434\u0438\u0443\u0441 \u0433\u0430\u0440\u0430\u043d\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u0441\u043f\u0430\u0432\u043d\u0430 \u0432 \u0441\u0442\u0430\u0440\u0442\u043e\u0432\u043e\u043c \u043c\u043e\u0440\u0435."),
        /**
         * Validated only as non-negative; no geometric check in this class involves it.
         */
        SPAWN_ISLAND_CLEARANCE       ("spawn_island_clearance",      700, false,
                "\u0412\u043e\u043a\u0440\u0443\u0433 \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u0441\u043f\u0430\u0432\u043d\u0430 \u043d\u0435\u0442 \u0434\u0440\u0443\u0433\u0438\u0445 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 \u043d\u0430 \u0442\u0430\u043a\u043e\u043c \u0440\u0430\u0441\u0441\u0442\u043e\u044f\u043d\u0438\u0438 \u043e\u0442 \u0435\u0433\u043e \u0431\u0435\u0440\u0435\u0433\u0430."),

        // ---- Continents ----
        CONTINENT_COUNT_MIN          ("continent_count_min",         6, true,
                "\u0427\u0438\u0441\u043b\u043e \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u043e\u0432, \u043c\u0438\u043d\u0438\u043c\u0443\u043c."),
        /**
         * Integer flagged; validate keeps it at most 32 and not below continent_count_min, and the
         * maximum, not the minimum, sets the continent cell size, so the fit check covers the
         * worst case.
         */
        CONTINENT_COUNT_MAX          ("continent_count_max",         7, true,
                "\u0427\u0438\u0441\u043b\u043e \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u043e\u0432, \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c."),
        /**
         * Must lie in [0, 0.9]; it has its own explicit range check rather than the unit helper,
         * so values up to 1 are not enough.
         */
        CONTINENT_SIZE_VARIATION     ("continent_size_variation",    0.3, false,
                "\u0420\u0430\u0437\u0431\u0440\u043e\u0441 \u0440\u0430\u0437\u043c\u0435\u0440\u043e\u0432: \u043c\u0438\u0440 \u0434\u0435\u043b\u0438\u0442\u0441\u044f \u043d\u0430 \u044f\u0447\u0435\u0439\u043a\u0438 \u0440\u0430\u0437\u043d\u043e\u0439 \u043f\u043b\u043e\u0449\u0430\u0434\u0438 (0 \u2014 \u043e\u0434\u0438\u043d\u0430\u043a\u043e\u0432\u044b\u0435)."),
        /**
         * Must be positive and at least continent_min_size, enforced by the ordered pair check.
         */
        CONTINENT_MAX_SIZE           ("continent_max_size",          6000, false,
                "\u0421\u0430\u043c\u044b\u0439 \u0431\u043e\u043b\u044c\u0448\u043e\u0439 \u043c\u0430\u0442\u0435\u0440\u0438\u043a \u043d\u0435 \u0448\u0438\u0440\u0435 \u044d\u0442\u043e\u0433\u043e (\u0431\u043b\u043e\u043a\u043e\u0432 \u0432 \u043f\u043e\u043f\u0435\u0440\u0435\u0447\u043d\u0438\u043a\u0435, \u0433\u0430\u0440\u0430\u043d\u0442\u0438\u044f)."),
        /**
         * Besides being positive and at most continent_max_size, must reach 2 *
         * (continent_soft_margin + 2 * minLobeRadius); with defaults that floor is 2 * (250 + 2 *
         * 510) = 2540, well under 4800.
         */
        CONTINENT_MIN_SIZE           ("continent_min_size",          4800, false,
                "\u041f\u0440\u0435\u0434\u0435\u043b \u043f\u043e\u043f\u0435\u0440\u0435\u0447\u043d\u0438\u043a\u0430 \u0441\u0430\u043c\u043e\u0433\u043e \u043c\u0430\u043b\u0435\u043d\u044c\u043a\u043e\u0433\u043e \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u0430; \u043e\u0441\u0442\u0430\u043b\u044c\u043d\u044b\u0435 \u2014 \u043c\u0435\u0436\u0434\u0443 min \u0438 max."),
        /**
         * Validated only as non-negative; the area unit given in the description is not converted
         * anywhere in this class.
         */
        CONTINENT_MIN_AREA           ("continent_min_area",          2.5, false,
                "\u041c\u0438\u043d\u0438\u043c\u0430\u043b\u044c\u043d\u0430\u044f \u043f\u043b\u043e\u0449\u0430\u0434\u044c \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u0430, \u043a\u043c\u00b2 (\u0438\u043d\u0430\u0447\u0435 \u0440\u0430\u0441\u043a\u043b\u0430\u0434\u043a\u0430 \u043f\u0435\u0440\u0435\u0441\u0447\u0438\u0442\u044b\u0432\u0430\u0435\u0442\u0441\u044f)."),
        /**
         * Integer flagged; with continent_bays_max it must satisfy 0 <= min <= max <= 16.
         */
        CONTINENT_BAYS_MIN           ("continent_bays_min",          0, true,
                "\u0427\u0438\u0441\u043b\u043e \u0434\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0445 \u043c\u0435\u043b\u043a\u0438\u0445 \u0437\u0430\u043b\u0438\u0432\u043e\u0432 (\u043a\u0440\u043e\u043c\u0435 \u0442\u0435\u0445, \u0447\u0442\u043e \u0437\u0430\u0434\u0430\u0451\u0442 \u0444\u043e\u0440\u043c\u0430), \u043c\u0438\u043d\u0438\u043c\u0443\u043c."),
        /**
         * Upper end of the bay count pair; values above 16 are rejected.
         */
        CONTINENT_BAYS_MAX           ("continent_bays_max",          2, true,
                "\u0427\u0438\u0441\u043b\u043e \u0434\u043e\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c\u043d\u044b\u0445 \u043c\u0435\u043b\u043a\u0438\u0445 \u0437\u0430\u043b\u0438\u0432\u043e\u0432, \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c."),
        /**
         * Non-negative; it is the factor in blendUndershoot, so with the default 80 a 24-part
         * shape may undershoot by 80 * ln 24 ≈ 254 blocks, and 0 removes that term from
         * shapeMargin entirely.
         */
        CONTINENT_LOBE_BLEND         ("continent_lobe_blend",        80, false,
                "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u0435 \u0441\u0442\u044b\u043a\u043e\u0432 \u0447\u0430\u0441\u0442\u0435\u0439 \u0444\u043e\u0440\u043c\u044b (\u044d\u043a\u0441\u043f\u043e\u043d\u0435\u043d\u0446\u0438\u0430\u043b\u044c\u043d\u044b\u0439 smooth-min), \u0431\u043b\u043e\u043a\u043e\u0432."),
        /**
         * Non-negative; enters validate twice, once in the continent_min_size floor and doubled in
         * the per-cell space need, so each extra block of margin costs two blocks of cell width.
         */
        CONTINENT_SOFT_MARGIN        ("continent_soft_margin",       250, false,
                "\u041d\u0430\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0444\u043e\u0440\u043c\u0430 \u0434\u0435\u0440\u0436\u0438\u0442\u0441\u044f \u043e\u0442 \u043a\u0440\u0430\u044f \u0441\u0432\u043e\u0435\u0439 \u044f\u0447\u0435\u0439\u043a\u0438. \u0411\u043e\u043b\u044c\u0448\u0435 \u2014 \u0440\u0435\u0436\u0435 \u00ab\u043f\u043e\u0434\u0440\u0435\u0437\u0430\u043d\u043d\u044b\u0435\u00bb \u0440\u043e\u0432\u043d\u044b\u0435 \u0431\u0435\u0440\u0435\u0433\u0430, \u043c\u0435\u043d\u044c\u0448\u0435 \u0441\u0443\u0448\u0438."),
        /**
         * Validated only as non-negative.
         */
        CONTINENT_CLIP_WIGGLE        ("continent_clip_wiggle",       200, false,
                "\u041d\u0435\u0440\u043e\u0432\u043d\u043e\u0441\u0442\u044c \u0431\u0435\u0440\u0435\u0433\u0430 \u0442\u0430\u043c, \u0433\u0434\u0435 \u0441\u0443\u0448\u0443 \u043f\u043e\u0434\u0440\u0435\u0437\u0430\u0435\u0442 \u0433\u0440\u0430\u043d\u0438\u0446\u0430 \u044f\u0447\u0435\u0439\u043a\u0438 (\u0442\u043e\u043b\u044c\u043a\u043e \u0432\u043d\u0443\u0442\u0440\u044c)."),
        /**
         * Integer flagged and additionally required to be exactly 0 or 1, so 2 fails even though
         * it passes the integer test.
         */
        WINTER_CONTINENT             ("winter_continent",            1, true,
                "1 \u2014 \u0441\u0430\u043c\u044b\u0439 \u0441\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u043c\u0430\u0442\u0435\u0440\u0438\u043a (\u043c\u0435\u043d\u044c\u0448\u0438\u0439 Z) \u0437\u0438\u043c\u043d\u0438\u0439: \u0442\u043e\u043b\u044c\u043a\u043e \u0441\u043d\u0435\u0436\u043d\u044b\u0435 \u0431\u0438\u043e\u043c\u044b, \u0443 \u0431\u0435\u0440\u0435\u0433\u043e\u0432 \u043b\u0435\u0434\u044f\u043d\u043e\u0435 \u043c\u043e\u0440\u0435. 0 \u2014 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u043e."),
        /**
         * Non-negative; no geometric check in this class uses it.
         */
        WINTER_ICE_REACH             ("winter_ice_reach",            900, false,
                "\u041a\u0430\u043a \u0434\u0430\u043b\u0435\u043a\u043e \u043e\u0442 \u0431\u0435\u0440\u0435\u0433\u0430 \u0437\u0438\u043c\u043d\u0435\u0433\u043e \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u0430 \u043c\u043e\u0440\u0435 \u043f\u043e\u043b\u043d\u043e\u0441\u0442\u044c\u044e \u043b\u0435\u0434\u044f\u043d\u043e\u0435 (\u0432 \u0441\u0440\u0435\u0434\u043d\u0435\u043c, \u043a\u0440\u0430\u0439 \u043d\u0435\u0440\u043e\u0432\u043d\u044b\u0439)."),
        /**
         * Non-negative only.
         */
        WINTER_FADE                  ("winter_fade",                 700, false,
                "\u0428\u0438\u0440\u0438\u043d\u0430 \u043f\u0435\u0440\u0435\u0445\u043e\u0434\u0430 \u043e\u0442 \u043b\u0435\u0434\u044f\u043d\u043e\u0433\u043e \u043c\u043e\u0440\u044f \u043a \u043e\u0431\u044b\u0447\u043d\u043e\u043c\u0443."),
        /**
         * A 0/1 switch checked the same way as winter_continent.
         */
        DESERT_CONTINENT             ("desert_continent",            1, true,
                "1 \u2014 \u0441\u0430\u043c\u044b\u0439 \u044e\u0436\u043d\u044b\u0439 \u043c\u0430\u0442\u0435\u0440\u0438\u043a (\u0431\u043e\u043b\u044c\u0448\u0438\u0439 Z) \u043f\u0443\u0441\u0442\u044b\u043d\u043d\u044b\u0439: \u0442\u043e\u043b\u044c\u043a\u043e \u0437\u0430\u0441\u0443\u0448\u043b\u0438\u0432\u044b\u0435 \u0431\u0438\u043e\u043c\u044b (\u043f\u0443\u0441\u0442\u044b\u043d\u0438, \u0431\u0435\u0441\u043f\u043b\u043e\u0434\u043d\u044b\u0435 \u0437\u0435\u043c\u043b\u0438, \u0441\u0430\u0432\u0430\u043d\u043d\u044b), \u043d\u0430 \u043d\u0451\u043c \u0436\u0430\u0440\u0430. 0 \u2014 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u043e."),
        /**
         * Non-negative only.
         */
        DESERT_COAST_REACH           ("desert_coast_reach",          250, false,
                "\u041a\u0430\u043a \u0434\u0430\u043b\u0435\u043a\u043e \u043e\u0442 \u0431\u0435\u0440\u0435\u0433\u0430 \u043f\u0443\u0441\u0442\u044b\u043d\u043d\u043e\u0433\u043e \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u0430 \u0432 \u043c\u043e\u0440\u0435 \u0434\u0435\u0440\u0436\u0438\u0442\u0441\u044f \u0436\u0430\u0440\u043a\u0438\u0439 \u043a\u043b\u0438\u043c\u0430\u0442."),
        /**
         * Non-negative only.
         */
        DESERT_FADE                  ("desert_fade",                 300, false,
                "\u0428\u0438\u0440\u0438\u043d\u0430 \u043f\u0435\u0440\u0435\u0445\u043e\u0434\u0430 \u043e\u0442 \u0436\u0430\u0440\u043a\u043e\u0433\u043e \u043a\u043b\u0438\u043c\u0430\u0442\u0430 \u043a \u043e\u0431\u044b\u0447\u043d\u043e\u043c\u0443."),

        /**
         * Must be positive; it is the first term of the per-cell need in validate (2500 + 2 * 250
         * + 6 * 510 = 6060 blocks by default).
         */
        MIN_OCEAN_GAP                ("min_ocean_gap",               2500, false,
                "\u0413\u0430\u0440\u0430\u043d\u0442\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u0430\u044f \u043c\u0438\u043d\u0438\u043c\u0430\u043b\u044c\u043d\u0430\u044f \u0448\u0438\u0440\u0438\u043d\u0430 \u043e\u043a\u0435\u0430\u043d\u0430 \u043c\u0435\u0436\u0434\u0443 \u0441\u0443\u0448\u0435\u0439 \u0440\u0430\u0437\u043d\u044b\u0445 \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u043e\u0432."),

        // ---- Coast shape ----
        WARP_AMPLITUDE               ("warp_amplitude",              650, false,
                "\u0416\u0451\u0441\u0442\u043a\u0438\u0439 \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c \u0441\u043c\u0435\u0449\u0435\u043d\u0438\u044f domain warp (\u0434\u0432\u0443\u0445\u0443\u0440\u043e\u0432\u043d\u0435\u0432\u044b\u0439 fBm)."),
        /**
         * Must be positive; warp_amplitude, its partner, is only required to be non-negative and
         * is the first term of shapeMargin.
         */
        WARP_SCALE                   ("warp_scale",                  3500, false,
                "\u0420\u0430\u0437\u043c\u0435\u0440 \u043a\u0440\u0443\u043f\u043d\u044b\u0445 \u0434\u0435\u0442\u0430\u043b\u0435\u0439 \u0432\u0430\u0440\u043f\u0430."),
        /**
         * A fraction checked by the unit helper to lie in [0, 1].
         */
        WARP_DETAIL                  ("warp_detail",                 0.4, false,
                "\u0414\u043e\u043b\u044f \u0430\u043c\u043f\u043b\u0438\u0442\u0443\u0434\u044b \u0432\u0430\u0440\u043f\u0430 \u0432\u043e \u0432\u0442\u043e\u0440\u043e\u043c, \u043c\u0435\u043b\u043a\u043e\u043c \u0443\u0440\u043e\u0432\u043d\u0435 (\u043c\u0430\u0441\u0448\u0442\u0430\u0431 warp_scale/3)."),
        /**
         * Non-negative; it feeds both shapeMargin and minLobeRadius, so raising it by 100 raises
         * the smallest lobe by 100, the continent_min_size floor by 400 and the per-cell need by
         * 600.
         */
        COAST_NOISE_AMPLITUDE        ("coast_noise_amplitude",       260, false,
                "\u0416\u0451\u0441\u0442\u043a\u0438\u0439 \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c \u0441\u0434\u0432\u0438\u0433\u0430 \u0431\u0435\u0440\u0435\u0433\u043e\u0432\u043e\u0439 \u043b\u0438\u043d\u0438\u0438 \u0448\u0443\u043c\u043e\u043c."),
        /**
         * Must be positive.
         */
        COAST_NOISE_SCALE            ("coast_noise_scale",           900, false,
                "\u0420\u0430\u0437\u043c\u0435\u0440 \u0434\u0435\u0442\u0430\u043b\u0435\u0439 \u0431\u0435\u0440\u0435\u0433\u043e\u0432\u043e\u0439 \u043b\u0438\u043d\u0438\u0438."),
        /**
         * Non-negative; the default 0 passes because only the fjord scale, not the amplitude, has
         * to be positive.
         */
        FJORD_AMPLITUDE              ("fjord_amplitude",             0, false,
                "\u0413\u043b\u0443\u0431\u0438\u043d\u0430 \u0432\u0440\u0435\u0437\u0430\u043d\u0438\u044f \u0444\u044c\u043e\u0440\u0434\u043e\u0432 (ridged-\u0448\u0443\u043c), \u0431\u043b\u043e\u043a\u043e\u0432. 0 \u2014 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u043e."),
        /**
         * Must be positive.
         */
        FJORD_SCALE                  ("fjord_scale",                 700, false,
                "\u041c\u0430\u0441\u0448\u0442\u0430\u0431 \u0441\u0435\u0442\u0438 \u0444\u044c\u043e\u0440\u0434\u043e\u0432."),
        /**
         * Non-negative only.
         */
        FJORD_REACH                  ("fjord_reach",                 500, false,
                "\u041d\u0430\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0434\u0430\u043b\u0435\u043a\u043e \u0432\u0433\u043b\u0443\u0431\u044c \u0441\u0443\u0448\u0438 \u043c\u043e\u0433\u0443\u0442 \u0432\u0440\u0435\u0437\u0430\u0442\u044c\u0441\u044f \u0444\u044c\u043e\u0440\u0434\u044b."),
        /**
         * Non-negative only.
         */
        BEACH_WIDTH                  ("beach_width",                 40, false,
                "\u0428\u0438\u0440\u0438\u043d\u0430 \u043f\u043e\u043b\u043e\u0441\u044b \u043f\u043b\u044f\u0436\u0430 (\u0431\u0438\u043e\u043c coast) \u043d\u0430 \u0441\u0443\u0448\u0435."),

        // ---- Ocean relief ----
        SHELF_WIDTH                  ("shelf_width",                 400, false,
                "\u0428\u0438\u0440\u0438\u043d\u0430 \u0448\u0435\u043b\u044c\u0444\u0430 \u043e\u0442 \u0431\u0435\u0440\u0435\u0433\u043e\u0432\u043e\u0439 \u043b\u0438\u043d\u0438\u0438: \u0434\u043d\u043e \u043f\u043b\u0430\u0432\u043d\u043e \u0443\u0445\u043e\u0434\u0438\u0442 \u043e\u0442 ~17 \u0431\u043b\u043e\u043a\u043e\u0432 \u0443 \u043f\u043b\u044f\u0436\u0430 \u0434\u043e \u0433\u043b\u0443\u0431\u0438\u043d\u044b shelf_outer_level."),
        /**
         * Must lie in [-0.43, -0.195]; the -0.3 default sits inside that window.
         */
        SHELF_OUTER_LEVEL            ("shelf_outer_level",           -0.3, false,
                "raw_continents \u043d\u0430 \u0432\u043d\u0435\u0448\u043d\u0435\u043c \u043a\u0440\u0430\u044e \u0448\u0435\u043b\u044c\u0444\u0430: -0.2 \u2014 \u0440\u043e\u0432\u043d\u044b\u0439 \u0448\u0435\u043b\u044c\u0444 ~17 \u0431\u043b\u043e\u043a\u043e\u0432, -0.3 \u2014 ~40 \u0431\u043b\u043e\u043a\u043e\u0432, -0.35 \u2014 ocean_depth Tectonic."),
        /**
         * Must be positive; second term of openOceanDistance.
         */
        SLOPE_WIDTH                  ("slope_width",                 300, false,
                "\u0428\u0438\u0440\u0438\u043d\u0430 \u043a\u043e\u043d\u0442\u0438\u043d\u0435\u043d\u0442\u0430\u043b\u044c\u043d\u043e\u0433\u043e \u0441\u043a\u043b\u043e\u043d\u0430 \u043e\u0442 \u043a\u0440\u0430\u044f \u0448\u0435\u043b\u044c\u0444\u0430 \u0434\u043e \u0433\u043b\u0443\u0431\u043e\u043a\u043e\u0432\u043e\u0434\u044c\u044f."),
        /**
         * Must be positive; third term of openOceanDistance, which with defaults is 400 + 300 +
         * 100 = 800 blocks.
         */
        DEEP_TRANSITION              ("deep_transition",             100, false,
                "\u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043e\u0442 \u0433\u043b\u0443\u0431\u043e\u043a\u043e\u0432\u043e\u0434\u044c\u044f \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u0430 \u043a \u0437\u043e\u043d\u0435 \u043e\u0442\u043a\u0440\u044b\u0442\u043e\u0433\u043e \u043e\u043a\u0435\u0430\u043d\u0430 (\u043e\u0441\u0442\u0440\u043e\u0432\u043d\u0430\u044f \u0432\u0435\u0442\u043a\u0430 Tectonic)."),
        /**
         * Must be positive.
         */
        INLAND_RAMP_WIDTH            ("inland_ramp_width",           1800, false,
                "\u0420\u0430\u0441\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u043e\u0442 \u043f\u043b\u044f\u0436\u0430, \u043d\u0430 \u043a\u043e\u0442\u043e\u0440\u043e\u043c \u043a\u043e\u043d\u0442\u0438\u043d\u0435\u043d\u0442\u0430\u043b\u044c\u043d\u043e\u0441\u0442\u044c \u0434\u043e\u0440\u0430\u0441\u0442\u0430\u0435\u0442 \u0434\u043e inland_level."),
        /**
         * Checked together with inland_variation: level - variation must stay above -0.1 and level
         * + variation at most 1.5 (defaults give 0.05 and 0.55).
         */
        INLAND_LEVEL                 ("inland_level",                0.3, false,
                "raw_continents \u0432 \u0433\u043b\u0443\u0431\u0438\u043d\u0435 \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u0430 (\u22480.175 \u0438 \u0432\u044b\u0448\u0435 \u2014 far-inland \u0431\u0438\u043e\u043c\u044b)."),
        /**
         * Non-negative; as the ± swing around inland_level it widens both ends of the band check
         * above.
         */
        INLAND_VARIATION             ("inland_variation",            0.25, false,
                "\u0410\u043c\u043f\u043b\u0438\u0442\u0443\u0434\u0430 \u043d\u0438\u0437\u043a\u043e\u0447\u0430\u0441\u0442\u043e\u0442\u043d\u043e\u0439 \u0432\u0430\u0440\u0438\u0430\u0446\u0438\u0438 \u0432 \u0433\u043b\u0443\u0431\u0438\u043d\u0435 \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u0430 (\u00b1)."),
        /**
         * Must be positive.
         */
        INLAND_VARIATION_SCALE       ("inland_variation_scale",      3000, false,
                "\u041c\u0430\u0441\u0448\u0442\u0430\u0431 \u044d\u0442\u043e\u0439 \u0432\u0430\u0440\u0438\u0430\u0446\u0438\u0438."),
        /**
         * Non-negative only.
         */
        INLAND_BLEND                 ("inland_blend",                600, false,
                "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u0435 \u0440\u0435\u043b\u044c\u0435\u0444\u0430 \u0432 \u0433\u043b\u0443\u0431\u0438\u043d\u0435 \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u0430: \u0431\u043e\u043b\u044c\u0448\u0435 \u2014 \u043c\u0435\u043d\u044c\u0448\u0435 \u043f\u0440\u043e\u0441\u0442\u0443\u043f\u0430\u044e\u0442 \u043a\u0440\u0443\u0433\u043b\u044b\u0435 \u00ab\u0434\u043e\u043b\u0438\u00bb \u0444\u043e\u0440\u043c\u044b."),

        // ---- Islands: generation ----
        ISLAND_CELL_SIZE             ("island_cell_size",            2000, false,
                "\u0420\u0430\u0437\u043c\u0435\u0440 \u044f\u0447\u0435\u0439\u043a\u0438 \u0441\u0435\u0442\u043a\u0438 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432."),
        /**
         * A probability checked by the unit helper.
         */
        ISLAND_CHANCE                ("island_chance",               0.4, false,
                "\u0421\u0440\u0435\u0434\u043d\u044f\u044f \u0432\u0435\u0440\u043e\u044f\u0442\u043d\u043e\u0441\u0442\u044c \u043e\u0441\u0442\u0440\u043e\u0432\u043d\u043e\u0439 \u0433\u0440\u0443\u043f\u043f\u044b (\u043e\u0441\u0442\u0440\u043e\u0432, \u0430\u0440\u0445\u0438\u043f\u0435\u043b\u0430\u0433 \u0438\u043b\u0438 \u0433\u0440\u044f\u0434\u0430) \u0432 \u044f\u0447\u0435\u0439\u043a\u0435."),
        /**
         * Checked against the half-open range [0, 0.5), so 0.5 itself is rejected while 0 is
         * allowed.
         */
        ISLAND_JITTER                ("island_jitter",               0.3, false,
                "\u0421\u043c\u0435\u0449\u0435\u043d\u0438\u0435 \u0446\u0435\u043d\u0442\u0440\u0430 \u043e\u0441\u0442\u0440\u043e\u0432\u0430, \u0434\u043e\u043b\u044f \u044f\u0447\u0435\u0439\u043a\u0438 (0..0.5)."),
        /**
         * A fraction in [0, 1] via the unit helper.
         */
        ISLAND_CLUSTERING            ("island_clustering",           0.7, false,
                "\u041d\u0435\u0440\u0430\u0432\u043d\u043e\u043c\u0435\u0440\u043d\u043e\u0441\u0442\u044c: 0 \u2014 \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u0440\u0430\u0441\u0441\u044b\u043f\u0430\u043d\u044b \u0440\u0430\u0432\u043d\u043e\u043c\u0435\u0440\u043d\u043e, 1 \u2014 \u0441\u043e\u0431\u0438\u0440\u0430\u044e\u0442\u0441\u044f \u0432 \u043e\u0441\u0442\u0440\u043e\u0432\u043d\u044b\u0435 \u0440\u0430\u0439\u043e\u043d\u044b."),
        /**
         * Must be positive.
         */
        ISLAND_CLUSTER_SCALE         ("island_cluster_scale",        7000, false,
                "\u0420\u0430\u0437\u043c\u0435\u0440 \u043e\u0441\u0442\u0440\u043e\u0432\u043d\u044b\u0445 \u0440\u0430\u0439\u043e\u043d\u043e\u0432."),

        /**
         * Must be positive and not above island_radius_max.
         */
        ISLAND_RADIUS_MIN            ("island_radius_min",           35, false,
                "\u0420\u0430\u0434\u0438\u0443\u0441 \u0441\u0430\u043c\u043e\u0433\u043e \u043c\u0435\u043b\u043a\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430 (\u0441\u043a\u0430\u043b\u0430, \u0440\u0438\u0444)."),
        /**
         * Must be positive; it is one of the five radii whose maximum islandRadiusCap returns.
         */
        ISLAND_RADIUS_MAX            ("island_radius_max",           300, false,
                "\u0420\u0430\u0434\u0438\u0443\u0441 \u043e\u0431\u044b\u0447\u043d\u043e\u0433\u043e \u043e\u0434\u0438\u043d\u043e\u0447\u043d\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430, \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c (\u043c\u0435\u043b\u043a\u0438\u0435 \u0432\u044b\u043f\u0430\u0434\u0430\u044e\u0442 \u0447\u0430\u0449\u0435)."),
        /**
         * A probability checked by the unit helper.
         */
        ISLAND_LARGE_CHANCE          ("island_large_chance",         0.4, false,
                "\u0414\u043e\u043b\u044f \u043e\u0434\u0438\u043d\u043e\u0447\u043d\u044b\u0445 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 \u0443\u0432\u0435\u043b\u0438\u0447\u0435\u043d\u043d\u043e\u0433\u043e \u0440\u0430\u0437\u043c\u0435\u0440\u0430 (\u043f\u043e\u0434 \u0431\u0430\u0437\u0443)."),
        /**
         * Must be positive and at most island_large_radius_max.
         */
        ISLAND_LARGE_RADIUS_MIN      ("island_large_radius_min",     350, false,
                "\u0420\u0430\u0434\u0438\u0443\u0441 \u043a\u0440\u0443\u043f\u043d\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430, \u043c\u0438\u043d\u0438\u043c\u0443\u043c."),
        /**
         * Must be positive; also a candidate in islandRadiusCap.
         */
        ISLAND_LARGE_RADIUS_MAX      ("island_large_radius_max",     600, false,
                "\u0420\u0430\u0434\u0438\u0443\u0441 \u043a\u0440\u0443\u043f\u043d\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430, \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c."),
        /**
         * A probability checked by the unit helper.
         */
        ISLAND_SPECIAL_CHANCE        ("island_special_chance",       0.5, false,
                "\u0414\u043e\u043b\u044f \u043e\u0434\u0438\u043d\u043e\u0447\u043d\u044b\u0445 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 \u0441 \u0444\u0438\u0433\u0443\u0440\u043d\u043e\u0439 \u0444\u043e\u0440\u043c\u043e\u0439 (\u043f\u043e\u043b\u0443\u043c\u0435\u0441\u044f\u0446, \u043a\u0440\u0430\u043a\u0435\u043d, \u044f\u043a\u043e\u0440\u044c, \u0447\u0435\u0440\u0435\u043f...)."),
        /**
         * Must be positive and at most island_special_radius_max.
         */
        ISLAND_SPECIAL_RADIUS_MIN    ("island_special_radius_min",   220, false,
                "\u0420\u0430\u0434\u0438\u0443\u0441 \u0444\u0438\u0433\u0443\u0440\u043d\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430, \u043c\u0438\u043d\u0438\u043c\u0443\u043c."),
        /**
         * Must be positive; with defaults it is the largest radius, so islandRadiusCap returns
         * 650.
         */
        ISLAND_SPECIAL_RADIUS_MAX    ("island_special_radius_max",   650, false,
                "\u0420\u0430\u0434\u0438\u0443\u0441 \u0444\u0438\u0433\u0443\u0440\u043d\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430, \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c."),
        /**
         * Must be at least openOceanDistance + island_zone_fade + islandOuterReach (800 + 100 +
         * 290 = 1190 by default), and it also adds to the space the spawn ocean must hold.
         */
        ISLAND_MIN_COAST_DISTANCE    ("island_min_coast_distance",   1600, false,
                "\u041c\u0438\u043d\u0438\u043c\u0430\u043b\u044c\u043d\u043e\u0435 \u0440\u0430\u0441\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u043e\u0442 \u0441\u0443\u0448\u0438 \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u0434\u043e \u0441\u0443\u0448\u0438 \u043c\u0430\u0442\u0435\u0440\u0438\u043a\u0430 (\u043f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u0442\u0441\u044f \u043f\u043e \u0440\u0435\u0430\u043b\u044c\u043d\u043e\u043c\u0443 \u0440\u0435\u043b\u044c\u0435\u0444\u0443 \u0441 \u0437\u0430\u043f\u0430\u0441\u043e\u043c 10 %)."),
        /**
         * Non-negative only; 0 is allowed.
         */
        ISLAND_COASTAL_BOOST         ("island_coastal_boost",        2, false,
                "\u041d\u0430\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0447\u0430\u0449\u0435 \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u0432 \u043f\u0440\u0438\u0431\u0440\u0435\u0436\u043d\u043e\u043c \u043f\u043e\u044f\u0441\u0435: \u0448\u0430\u043d\u0441 \u00d7 (1 + \u044d\u0442\u043e). 0 \u2014 \u0440\u0430\u0432\u043d\u043e\u043c\u0435\u0440\u043d\u043e \u043f\u043e \u043e\u043a\u0435\u0430\u043d\u0443."),
        /**
         * Non-negative only.
         */
        ISLAND_COASTAL_BELT          ("island_coastal_belt",         1500, false,
                "\u0428\u0438\u0440\u0438\u043d\u0430 \u043f\u0440\u0438\u0431\u0440\u0435\u0436\u043d\u043e\u0433\u043e \u043f\u043e\u044f\u0441\u0430 \u0437\u0430 \u043c\u0438\u043d\u0438\u043c\u0430\u043b\u044c\u043d\u044b\u043c \u0440\u0430\u0441\u0441\u0442\u043e\u044f\u043d\u0438\u0435\u043c, \u0433\u0434\u0435 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 \u0431\u043e\u043b\u044c\u0448\u0435."),
        /**
         * Must be positive; added both to the island distance floor and to the spawn-zone need in
         * validate.
         */
        ISLAND_ZONE_FADE             ("island_zone_fade",            100, false,
                "\u041f\u043b\u0430\u0432\u043d\u043e\u0435 \u0432\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 \u0437\u0430 \u0433\u0440\u0430\u043d\u0438\u0446\u0435\u0439 \u0437\u043e\u043d\u044b \u043e\u0442\u043a\u0440\u044b\u0442\u043e\u0433\u043e \u043e\u043a\u0435\u0430\u043d\u0430."),
        /**
         * A probability; additionally archipelago_chance + chain_chance must not exceed 1 (0.14 +
         * 0.03 = 0.17 by default).
         */
        ARCHIPELAGO_CHANCE           ("archipelago_chance",          0.14, false,
                "\u0414\u043e\u043b\u044f \u043e\u0441\u0442\u0440\u043e\u0432\u043d\u044b\u0445 \u044f\u0447\u0435\u0435\u043a, \u0433\u0434\u0435 \u0432\u043c\u0435\u0441\u0442\u043e \u043e\u0434\u043d\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u0430\u0440\u0445\u0438\u043f\u0435\u043b\u0430\u0433."),
        /**
         * Integer flagged; with archipelago_count_max must satisfy 1 <= min <= max <= 16.
         */
        ARCHIPELAGO_COUNT_MIN        ("archipelago_count_min",       3, true,
                "\u041e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 \u0432 \u0430\u0440\u0445\u0438\u043f\u0435\u043b\u0430\u0433\u0435, \u043c\u0438\u043d\u0438\u043c\u0443\u043c."),
        /**
         * Upper end of the archipelago size pair; values above 16 are rejected.
         */
        ARCHIPELAGO_COUNT_MAX        ("archipelago_count_max",       7, true,
                "\u041e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 \u0432 \u0430\u0440\u0445\u0438\u043f\u0435\u043b\u0430\u0433\u0435, \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c."),
        /**
         * Non-negative only.
         */
        ARCHIPELAGO_SPREAD           ("archipelago_spread",          450, false,
                "\u0420\u0430\u0434\u0438\u0443\u0441 \u0440\u0430\u0437\u0431\u0440\u043e\u0441\u0430 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 \u0430\u0440\u0445\u0438\u043f\u0435\u043b\u0430\u0433\u0430 \u0432\u043e\u043a\u0440\u0443\u0433 \u0435\u0433\u043e \u0446\u0435\u043d\u0442\u0440\u0430."),
        /**
         * Must lie in (0, 1]: 0 is rejected, 1 is allowed.
         */
        ARCHIPELAGO_RADIUS_SCALE     ("archipelago_radius_scale",    0.5, false,
                "\u041e\u0441\u0442\u0440\u043e\u0432\u0430 \u0430\u0440\u0445\u0438\u043f\u0435\u043b\u0430\u0433\u0430 \u043c\u0435\u043d\u044c\u0448\u0435: \u0440\u0430\u0434\u0438\u0443\u0441 \u0434\u043e island_radius_max \u00d7 \u044d\u0442\u043e."),
        /**
         * A probability; counted in the combined archipelago plus chain limit.
         */
        CHAIN_CHANCE                 ("chain_chance",                0.03, false,
                "\u0414\u043e\u043b\u044f \u043e\u0441\u0442\u0440\u043e\u0432\u043d\u044b\u0445 \u044f\u0447\u0435\u0435\u043a, \u0433\u0434\u0435 \u043e\u0441\u0442\u0440\u043e\u0432\u043d\u0430\u044f \u0433\u0440\u044f\u0434\u0430 (\u0446\u0435\u043f\u043e\u0447\u043a\u0430 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 \u043f\u043e \u0434\u0443\u0433\u0435)."),
        /**
         * Integer flagged; the chain pair must satisfy 2 <= min <= max <= 12, so a one-island
         * chain is rejected.
         */
        CHAIN_COUNT_MIN              ("chain_count_min",             3, true,
                "\u041e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 \u0432 \u0433\u0440\u044f\u0434\u0435, \u043c\u0438\u043d\u0438\u043c\u0443\u043c."),
        /**
         * Upper end of the chain size pair.
         */
        CHAIN_COUNT_MAX              ("chain_count_max",             6, true,
                "\u041e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 \u0432 \u0433\u0440\u044f\u0434\u0435, \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c."),
        /**
         * Must be positive; another candidate in islandRadiusCap.
         */
        CHAIN_RADIUS_MAX             ("chain_radius_max",            160, false,
                "\u0420\u0430\u0434\u0438\u0443\u0441 \u0441\u0430\u043c\u043e\u0433\u043e \u043a\u0440\u0443\u043f\u043d\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u0433\u0440\u044f\u0434\u044b; \u043a \u043a\u043e\u043d\u0446\u0443 \u0433\u0440\u044f\u0434\u044b \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u043c\u0435\u043b\u044c\u0447\u0430\u044e\u0442."),
        /**
         * Non-negative only.
         */
        ISLAND_GROUP_GAP             ("island_group_gap",            400, false,
                "\u0427\u0438\u0441\u0442\u0430\u044f \u0432\u043e\u0434\u0430 \u043c\u0435\u0436\u0434\u0443 \u0441\u0443\u0448\u0435\u0439 \u0440\u0430\u0437\u043d\u044b\u0445 \u043e\u0441\u0442\u0440\u043e\u0432\u043d\u044b\u0445 \u0433\u0440\u0443\u043f\u043f (\u0447\u0442\u043e\u0431\u044b \u043d\u0435 \u0431\u044b\u043b\u043e \u043a\u0430\u0448\u0438)."),
        /**
         * A fraction checked by the unit helper.
         */
        MUSHROOM_ISLAND_FRACTION     ("mushroom_island_fraction",    0.05, false,
                "\u0414\u043e\u043b\u044f \u043e\u0434\u0438\u043d\u043e\u0447\u043d\u044b\u0445 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432, \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u0441\u0442\u0430\u043d\u043e\u0432\u044f\u0442\u0441\u044f \u0433\u0440\u0438\u0431\u043d\u044b\u043c\u0438."),

        /**
         * Non-negative; first term of islandOuterReach, part of the spawn needLand sum, and the
         * spawn island radius must exceed it.
         */
        ISLAND_WARP_AMPLITUDE        ("island_warp_amplitude",       60, false,
                "\u0418\u0441\u043a\u0430\u0436\u0435\u043d\u0438\u0435 \u0444\u043e\u0440\u043c\u044b \u043e\u0431\u044b\u0447\u043d\u044b\u0445 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432 (\u0436\u0451\u0441\u0442\u043a\u0438\u0439 \u043c\u0430\u043a\u0441\u0438\u043c\u0443\u043c); \u0444\u0438\u0433\u0443\u0440\u043d\u044b\u0435 \u0438\u0441\u043a\u0430\u0436\u0430\u044e\u0442\u0441\u044f \u0441\u043b\u0430\u0431\u0435\u0435."),
        /**
         * Must be positive.
         */
        ISLAND_WARP_SCALE            ("island_warp_scale",           250, false,
                "\u041c\u0430\u0441\u0448\u0442\u0430\u0431 \u0438\u0441\u043a\u0430\u0436\u0435\u043d\u0438\u044f \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432."),

        // ---- Islands: plateau and coast ----
        ISLAND_COAST_WIDTH           ("island_coast_width",          100, false,
                "\u0428\u0438\u0440\u0438\u043d\u0430 \u043f\u043e\u0434\u044a\u0451\u043c\u0430 \u043e\u0442 \u0432\u043e\u0434\u044b \u043d\u0430 \u043f\u043b\u0430\u0442\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430 (\u0443 Tectonic \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u043e\u0431\u0440\u044b\u0432\u0438\u0441\u0442\u044b\u0435 \u2014 \u0442\u0430\u043a \u043c\u044f\u0433\u0447\u0435)."),
        /**
         * Must be positive; second term of islandOuterReach.
         */
        ISLAND_SHELF_WIDTH           ("island_shelf_width",          40, false,
                "\u041c\u0435\u043b\u043a\u043e\u0432\u043e\u0434\u044c\u0435 \u0432\u043e\u043a\u0440\u0443\u0433 \u043e\u0441\u0442\u0440\u043e\u0432\u0430."),
        /**
         * Must be positive; third term of islandOuterReach.
         */
        ISLAND_SLOPE_WIDTH           ("island_slope_width",          130, false,
                "\u0421\u043a\u043b\u043e\u043d \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u0434\u043e \u0433\u043b\u0443\u0431\u0438\u043d\u044b ocean."),
        /**
         * Must be positive; last term of islandOuterReach, which with defaults is 60 + 40 + 130 +
         * 60 = 290 blocks.
         */
        ISLAND_FADE_WIDTH            ("island_fade_width",           60, false,
                "\u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043e\u0442 \u0441\u043a\u043b\u043e\u043d\u0430 \u043e\u0441\u0442\u0440\u043e\u0432\u0430 \u043a \u0433\u043b\u0443\u0431\u043e\u043a\u043e\u0432\u043e\u0434\u044c\u044e."),
        /**
         * Must stay above -0.13999999999999999 and not exceed island_peak_max.
         */
        ISLAND_PEAK_MIN              ("island_peak_min",             -0.1, false,
                "raw_islands \u0432 \u0446\u0435\u043d\u0442\u0440\u0435 \u0441\u0430\u043c\u043e\u0433\u043e \u043c\u0430\u043b\u0435\u043d\u044c\u043a\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430 (> -0.15)."),
        /**
         * Capped at 1 in validate.
         */
        ISLAND_PEAK_MAX              ("island_peak_max",             0.2, false,
                "raw_islands \u0432 \u0446\u0435\u043d\u0442\u0440\u0435 \u0441\u0430\u043c\u043e\u0433\u043e \u0431\u043e\u043b\u044c\u0448\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430."),
        /**
         * Must lie in [0, 80].
         */
        ISLAND_RELIEF                ("island_relief",               34, false,
                "\u0420\u0435\u043b\u044c\u0435\u0444 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432, \u0431\u043b\u043e\u043a\u043e\u0432: \u0445\u043e\u043b\u043c\u044b, \u0433\u0440\u044f\u0434\u044b \u0438 \u0434\u043e\u043b\u0438\u043d\u044b \u0434\u043e \u043d\u0438\u0437\u0438\u043d \u043f\u043e\u0432\u0435\u0440\u0445 \u043f\u043e\u0434\u044a\u0451\u043c\u0430 \u043e\u0442 \u0431\u0435\u0440\u0435\u0433\u0430 (\u00b1, \u0443 \u0431\u0435\u0440\u0435\u0433\u0430 \u043c\u0435\u043d\u044c\u0448\u0435). 0 \u2014 \u0440\u043e\u0432\u043d\u044b\u0439 \u043a\u043e\u043d\u0443\u0441, \u043a\u0430\u043a \u0432 0.5.1."),
        /**
         * Must be positive.
         */
        ISLAND_RELIEF_SCALE          ("island_relief_scale",         110, false,
                "\u0420\u0430\u0437\u043c\u0435\u0440 \u0445\u043e\u043b\u043c\u043e\u0432 \u0432\u043d\u0443\u0442\u0440\u0438 \u043e\u0441\u0442\u0440\u043e\u0432\u043e\u0432, \u0431\u043b\u043e\u043a\u043e\u0432 (\u0433\u0440\u044f\u0434\u044b \u0432 1.7 \u0440\u0430\u0437\u0430 \u0448\u0438\u0440\u0435)."),

        // ---- Special forms ----
        TEPUI                        ("tepui",                       0, true,
                "1 \u2014 \u043e\u0434\u0438\u043d \u0441\u0440\u0435\u0434\u043d\u0438\u0439 \u043e\u0434\u0438\u043d\u043e\u0447\u043d\u044b\u0439 \u043e\u0441\u0442\u0440\u043e\u0432 \u043c\u0438\u0440\u0430 \u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0441\u044f \u0442\u0435\u043f\u0443\u0438: \u0441\u0442\u043e\u043b\u043e\u0432\u0430\u044f \u0433\u043e\u0440\u0430 \u0441 \u043e\u0442\u0432\u0435\u0441\u043d\u044b\u043c\u0438 \u0441\u0442\u0435\u043d\u0430\u043c\u0438 \u0438 \u0434\u0436\u0443\u043d\u0433\u043b\u044f\u043c\u0438. 0 \u2014 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u043e (\u043f\u043e \u0443\u043c\u043e\u043b\u0447\u0430\u043d\u0438\u044e: \u0443\u0431\u0440\u0430\u043d\u043e 2026-09-30, \u0441 \u0430\u0434\u0434\u043e\u043d\u043e\u043c WWOO Towering Tepuis \u043b\u043e\u043c\u0430\u043b\u043e \u0447\u0430\u043d\u043a\u0438)."),
        /**
         * Must lie in [30, 250]; checked even while tepui is 0.
         */
        TEPUI_HEIGHT                 ("tepui_height",                220, false,
                "\u0412\u044b\u0441\u043e\u0442\u0430 \u0432\u0435\u0440\u0448\u0438\u043d\u044b \u0442\u0435\u043f\u0443\u0438 \u043d\u0430\u0434 \u0443\u0440\u043e\u0432\u043d\u0435\u043c \u043c\u043e\u0440\u044f, \u0431\u043b\u043e\u043a\u043e\u0432."),

        // ---- Storm island ----
        STORM_ISLAND                 ("storm_island",                1, true,
                "1 \u2014 \u0441\u0430\u043c\u044b\u0439 \u0431\u043e\u043b\u044c\u0448\u043e\u0439 \u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0438\u0439 \u043e\u0441\u0442\u0440\u043e\u0432 \u0434\u0430\u043b\u0435\u043a\u043e \u043e\u0442 \u0441\u043f\u0430\u0432\u043d\u0430 \u0441\u0442\u043e\u0438\u0442 \u0437\u0430 \u0448\u0442\u043e\u0440\u043c\u043e\u0432\u044b\u043c \u043f\u0440\u0435\u0434\u0435\u043b\u043e\u043c: \u043a\u043e\u043b\u044c\u0446\u043e \u0432\u0435\u0447\u043d\u043e\u0439 \u0433\u0440\u043e\u0437\u044b, \u0437\u0430 \u043d\u0438\u043c \u0440\u0438\u0444\u044b \u0432 \u0442\u0443\u043c\u0430\u043d\u0435. 0 \u2014 \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d\u043e."),
        /**
         * Must lie in [60, 800].
         */
        STORM_REEF_WIDTH             ("storm_reef_width",            450, false,
                "\u0428\u0438\u0440\u0438\u043d\u0430 \u043f\u043e\u044f\u0441\u0430 \u0440\u0438\u0444\u043e\u0432 \u0432 \u0442\u0443\u043c\u0430\u043d\u0435 \u0432\u043e\u043a\u0440\u0443\u0433 \u0448\u0442\u043e\u0440\u043c\u043e\u0432\u043e\u0433\u043e \u043e\u0441\u0442\u0440\u043e\u0432\u0430, \u0431\u043b\u043e\u043a\u043e\u0432 \u043e\u0442 \u0431\u0435\u0440\u0435\u0433\u0430."),
        /**
         * Must lie in [100, 1200].
         */
        STORM_RING_WIDTH             ("storm_ring_width",            900, false,
                "\u0428\u0438\u0440\u0438\u043d\u0430 \u0448\u0442\u043e\u0440\u043c\u043e\u0432\u043e\u0433\u043e \u043a\u043e\u043b\u044c\u0446\u0430 \u0437\u0430 \u0440\u0438\u0444\u0430\u043c\u0438, \u0431\u043b\u043e\u043a\u043e\u0432."),
        /**
         * Must be non-negative; checked directly rather than through the nonNegative helper.
         */
        STORM_SPAWN_DISTANCE         ("storm_spawn_distance",        5000, false,
                "\u0428\u0442\u043e\u0440\u043c\u043e\u0432\u043e\u0439 \u043e\u0441\u0442\u0440\u043e\u0432 \u043d\u0435 \u0431\u043b\u0438\u0436\u0435 \u044d\u0442\u043e\u0433\u043e \u043a \u043e\u0441\u0442\u0440\u043e\u0432\u0443 \u0441\u043f\u0430\u0432\u043d\u0430, \u0431\u043b\u043e\u043a\u043e\u0432."),
        /**
         * Must lie in [0, 0.9], with its own explicit check.
         */
        ISLAND_SLOPE_VARIATION       ("island_slope_variation",      0.5, false,
                "\u041d\u0435\u0440\u043e\u0432\u043d\u043e\u0441\u0442\u044c \u043f\u043e\u0434\u044a\u0451\u043c\u0430 \u043e\u0442 \u0431\u0435\u0440\u0435\u0433\u0430: \u0441\u043a\u043b\u043e\u043d \u0442\u043e \u043a\u0440\u0443\u0447\u0435, \u0442\u043e \u043f\u043e\u043b\u043e\u0436\u0435 (0..0.9). 0 \u2014 \u0433\u043e\u0440\u0438\u0437\u043e\u043d\u0442\u0430\u043b\u0438 \u043f\u0430\u0440\u0430\u043b\u043b\u0435\u043b\u044c\u043d\u044b \u0431\u0435\u0440\u0435\u0433\u0443."),
        ;

        /**
         * Properties key used by byKey, fromProperties, toProperties and describe; lookups compare
         * it exactly, so it must be unique among constants.
         */
        public final String key;
        /**
         * Value taken when no override is given, and the reference describe compares against to
         * mark changed values.
         */
        public final double defaultValue;
        /**
         * When true, validate demands a whole number and format prints the value rounded, with no
         * decimal point.
         */
        public final boolean integer;
        /**
         * Free text carried with the constant; no method in this class reads it.
         */
        public final String description;

        P(String key, double defaultValue, boolean integer, String description) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.integer = integer;
            this.description = description;
        }

        /**
         * Linear scan over all constants with exact, case-sensitive matching; returns null rather
         * than throwing, and fromProperties turns that null into an unknown-parameter error.
         */
        public static P byKey(String key) {
            for (P p : values()) if (p.key.equals(key)) return p;
            return null;
        }
    }

    /**
     * Built from an empty map, so every slot takes its default; because the constructor validates,
     * a set of defaults that failed any check would make class initialization throw
     * ExceptionInInitializerError.
     */
    public static final ContinentParams DEFAULTS = new ContinentParams(new EnumMap<>(P.class));

    /**
     * One slot per enum constant, indexed by ordinal; it is written only in the constructor and
     * never exposed, which keeps each instance immutable.
     */
    private final double[] values = new double[P.values().length];

    /**
     * Single entry point for every instance: fill, then validate, then throw, in that order,
     * because validate reads the values through get. Map values must be non-null, since
     * getOrDefault returns a mapped null and unboxing it would throw NullPointerException.
     */
    private ContinentParams(Map<P, Double> overrides) {
        for (P p : P.values()) {
            // Constants missing from the map fall back to their defaults, so a partial override
            // map is enough.
            values[p.ordinal()] = overrides.getOrDefault(p, p.defaultValue);
        }
        // All problems are gathered before throwing, so one exception reports every broken rule of
        // the set, not just the first.
        List<String> errors = validate();
        if (!errors.isEmpty()) {
            // Message format: a header, then one indented "- " line per error, joined with
            // newlines.
            throw new IllegalArgumentException(
                    "Invalid continent parameters:\n  - " + String.join("\n  - ", errors));
        }
    }

    /** Parameters from explicit overrides on top of the defaults; validates everything. */
    public static ContinentParams of(Map<P, Double> overrides) {
        // Copies into a fresh EnumMap so the caller's map is read once and later changes to it
        // cannot reach the new instance.
        Map<P, Double> map = new EnumMap<>(P.class);
        map.putAll(overrides);
        return new ContinentParams(map);
    }

    /** A copy with one parameter changed; an invalid combination is rejected immediately. */
    public ContinentParams with(P p, double value) {
        // Starts from a full copy of the current values rather than defaults, so every earlier
        // override carries over into the new set.
        Map<P, Double> map = new EnumMap<>(P.class);
        // get reads the validated array, so the copy starts from a consistent set and only the
        // replaced value can break a rule.
        for (P q : P.values()) map.put(q, get(q));
        // Overwrites the one changed entry; the receiver is left untouched, and a failing
        // combination throws from the constructor below.
        map.put(p, value);
        // Validation sees the whole new set, so a change that is legal alone but clashes with
        // another value, such as a minimum above its maximum, is rejected here.
        return new ContinentParams(map);
    }

    /** Loads parameters from properties. Unknown keys are an error, not silence. */
    public static ContinentParams fromProperties(Properties props) {
        // Collects parsed overrides; absent keys later fall back to defaults inside of.
        Map<P, Double> map = new EnumMap<>(P.class);
        // Unknown names and unparsable values are gathered together so the user sees every bad
        // line at once.
        List<String> errors = new ArrayList<>();
        // stringPropertyNames also includes keys from the Properties object's defaults chain, so
        // those are parsed and checked as well.
        for (String name : props.stringPropertyNames()) {
            // The name is trimmed before lookup, so surrounding spaces around a key do not make it
            // unknown.
            P p = P.byKey(name.trim());
            if (p == null) {
                // The error quotes the raw, untrimmed name as it appeared in the properties.
                errors.add("unknown parameter '" + name + "'");
                continue;
            }
            try {
                // The value is trimmed before parsing; Double.parseDouble also accepts "NaN" and
                // "Infinity", which pass here and are then rejected by the finiteness check in
                // validate.
                map.put(p, Double.parseDouble(props.getProperty(name).trim()));
            } catch (NumberFormatException e) {
                // A parse failure is recorded and the loop goes on, so other keys are still
                // checked.
                errors.add(name + ": not a number '" + props.getProperty(name) + "'");
            }
        }
        // File-level errors are thrown before any range checking, so a file with both an unknown
        // key and an out-of-range value reports only the unknown key first.
        if (!errors.isEmpty()) {
            throw new IllegalArgumentException("Invalid parameter file:\n  - " + String.join("\n  - ", errors));
        }
        // Range and geometry checks happen in the constructor reached through of, with the same
        // error format.
        return of(map);
    }

    /**
     * Plain array read by ordinal; every derived value and every check in this class goes through
     * here.
     */
    public double get(P p) {
        return values[p.ordinal()];
    }

    /**
     * Math.round rounds half up, so 6.5 would give 7; for integer-flagged parameters validate
     * already guarantees a whole number, making the rounding exact.
     */
    public int getInt(P p) {
        return (int) Math.round(values[p.ordinal()]);
    }

    /**
     * Maximum displacement of a shape's coast from its parts: domain warp + coast noise
     * + blend undershoot for {@link #MAX_SHAPE_PARTS} parts.
     */
    public double shapeMargin() {
        // With defaults: 650 + 260 + 80 * ln 24 ≈ 650 + 260 + 254.2 ≈ 1164 blocks.
        return get(P.WARP_AMPLITUDE) + get(P.COAST_NOISE_AMPLITUDE) + blendUndershoot(MAX_SHAPE_PARTS);
    }

    /** How far the smooth-min blend of the given number of lobes can fall below the nearest one: blend * ln(lobes). */
    public double blendUndershoot(int lobes) {
        // Lobe counts of 0 or below are clamped to 1, giving ln 1 = 0 and no undershoot;
        // StrictMath keeps the logarithm bit-identical across platforms.
        return get(P.CONTINENT_LOBE_BLEND) * StrictMath.log(Math.max(lobes, 1));
    }

    /** Radius of the smallest shape lobe. */
    public double minLobeRadius() {
        // With the default coast noise amplitude of 260 this is 260 + 250 = 510 blocks; validate
        // relies on it for the continent size floor and the per-cell need.
        return get(P.COAST_NOISE_AMPLITUDE) + LOBE_RADIUS_EXTRA;
    }

    /** Half the radius of the smallest lobe. */
    public double minLimbRadius() {
        // Derived purely from minLobeRadius: 0.5 * 510 = 255 blocks with defaults.
        return 0.5 * minLobeRadius();
    }

    /** Distance from the coast to the open-ocean zone: shelf + slope + deep transition. */
    public double openOceanDistance() {
        // With defaults 400 + 300 + 100 = 800 blocks; validate adds it to the island distance
        // floor and to the spawn-zone need.
        return get(P.SHELF_WIDTH) + get(P.SLOPE_WIDTH) + get(P.DEEP_TRANSITION);
    }

    /** Outward reach of an island past its radius: warp + shelf + slope + fade. */
    public double islandOuterReach() {
        // With defaults 60 + 40 + 130 + 60 = 290 blocks.
        return get(P.ISLAND_WARP_AMPLITUDE) + get(P.ISLAND_SHELF_WIDTH) + get(P.ISLAND_SLOPE_WIDTH)
                + get(P.ISLAND_FADE_WIDTH);
    }

    /** Largest configured island radius, the spawn island included. */
    public double islandRadiusCap() {
        // Maximum of five radii: island, chain, special, large and spawn; with defaults max(300,
        // 160, 650, 600, 220) = 650.
        return Math.max(Math.max(Math.max(get(P.ISLAND_RADIUS_MAX), get(P.CHAIN_RADIUS_MAX)),
                get(P.ISLAND_SPECIAL_RADIUS_MAX)), Math.max(get(P.ISLAND_LARGE_RADIUS_MAX), get(P.SPAWN_ISLAND_RADIUS)));
    }

    /** Start of the shelf from the coast: a quarter of shelf_width, at most 40 blocks. */
    public double shelfEntry() {
        // Default shelf_width 400 gives min(40, 100) = 40; a shelf of 100 gives min(40, 25) = 25.
        return Math.min(40.0, get(P.SHELF_WIDTH) / 4.0);
    }

    /**
     * Writes every parameter, changed or not, under its key, so feeding the result to
     * fromProperties rebuilds an equal set.
     */
    public Properties toProperties() {
        Properties p = new Properties();
        // Values go through format, so integer parameters are written without a decimal part, for
        // example 6 rather than 6.0.
        for (P x : P.values()) p.setProperty(x.key, format(x, get(x)));
        return p;
    }

    /** Table of final values; non-default values are marked. */
    public String describe() {
        // Produces one "key = value" line per parameter in enum declaration order.
        StringBuilder sb = new StringBuilder();
        for (P p : P.values()) {
            sb.append(p.key).append(" = ").append(format(p, get(p)));
            // Exact double comparison: a value read as "2400" equals the default 2400.0 and is not
            // marked, while 2400.5 would be shown with its default in brackets.
            if (get(p) != p.defaultValue) sb.append("   (default ").append(format(p, p.defaultValue)).append(')');
            sb.append('\n');
        }
        return sb.toString();
    }

    private static String format(P p, double v) {
        // Integer parameters print as Math.round as a long; others use %s under Locale.ROOT, which
        // gives Double.toString output with a dot decimal separator, so world_size prints as
        // "30000.0" and 0.3 as "0.3".
        return p.integer ? Long.toString(Math.round(v)) : String.format(Locale.ROOT, "%s", v);
    }

    /**
     * Whole-set checks: per-parameter ranges, ordering of min/max pairs, and the
     * geometric fit of continents, islands and the spawn area.
     */
    private List<String> validate() {
        // Errors are appended in check order; an empty list means the set is valid.
        List<String> e = new ArrayList<>();

        // First pass over every parameter: non-finite values are reported and skip the integer
        // test, since NaN or infinity cannot be compared with rint.
        for (P p : P.values()) {
            double v = get(p);
            // NaN makes the later range comparisons false, so the helpers below add nothing for
            // it; this message is the only one such a value produces.
            if (!Double.isFinite(v)) e.add(p.key + " must be finite");
            else if (p.integer && v != Math.rint(v)) e.add(p.key + " must be an integer");
        }

        // Parameters that act as sizes, scales or radius bounds; zero is rejected as well as
        // negatives.
        positive(e, P.WORLD_SIZE, P.MIN_OCEAN_GAP, P.WARP_SCALE, P.CONTINENT_MAX_SIZE,
                P.CONTINENT_MIN_SIZE, P.CHAIN_RADIUS_MAX,
                P.ISLAND_SPECIAL_RADIUS_MIN, P.ISLAND_SPECIAL_RADIUS_MAX, P.COAST_NOISE_SCALE,
                P.FJORD_SCALE, P.SHELF_WIDTH, P.SLOPE_WIDTH, P.DEEP_TRANSITION, P.INLAND_RAMP_WIDTH,
                P.INLAND_VARIATION_SCALE, P.ISLAND_CELL_SIZE, P.ISLAND_RADIUS_MIN,
                P.ISLAND_RADIUS_MAX, P.ISLAND_LARGE_RADIUS_MIN, P.ISLAND_LARGE_RADIUS_MAX,
                P.ISLAND_ZONE_FADE, P.ISLAND_CLUSTER_SCALE,
                P.ISLAND_WARP_SCALE, P.ISLAND_COAST_WIDTH, P.ISLAND_SHELF_WIDTH, P.ISLAND_SLOPE_WIDTH,
                P.ISLAND_FADE_WIDTH, P.ISLAND_RELIEF_SCALE);
        // Amounts where zero is meaningful, such as a disabled margin, amplitude or reach.
        nonNegative(e, P.WORLD_EDGE_MARGIN, P.SPAWN_OCEAN_RADIUS, P.SPAWN_ISLAND_RADIUS,
                P.CONTINENT_LOBE_BLEND, P.CONTINENT_SOFT_MARGIN, P.CONTINENT_CLIP_WIGGLE,
                P.CONTINENT_MIN_AREA, P.INLAND_BLEND, P.WARP_AMPLITUDE, P.COAST_NOISE_AMPLITUDE,
                P.FJORD_AMPLITUDE, P.FJORD_REACH, P.BEACH_WIDTH, P.INLAND_VARIATION,
                P.ISLAND_MIN_COAST_DISTANCE, P.ARCHIPELAGO_SPREAD,
                P.ISLAND_WARP_AMPLITUDE, P.ISLAND_COASTAL_BOOST, P.ISLAND_COASTAL_BELT,
                P.ISLAND_GROUP_GAP, P.SPAWN_ISLAND_CLEARANCE,
                P.WINTER_ICE_REACH, P.WINTER_FADE, P.DESERT_COAST_REACH, P.DESERT_FADE);
        // Probabilities and fractions that must lie in the closed range [0, 1].
        unit(e, P.CHAIN_CHANCE,
                P.WARP_DETAIL, P.ISLAND_CHANCE, P.ISLAND_CLUSTERING, P.ISLAND_LARGE_CHANCE,
                P.ISLAND_SPECIAL_CHANCE, P.ARCHIPELAGO_CHANCE, P.MUSHROOM_ISLAND_FRACTION);
        // Half-open range: 0.49 passes, 0.5 fails.
        if (get(P.ISLAND_JITTER) < 0 || get(P.ISLAND_JITTER) >= 0.5) e.add("island_jitter must be in [0, 0.5)");
        if (get(P.CONTINENT_SIZE_VARIATION) < 0 || get(P.CONTINENT_SIZE_VARIATION) > 0.9)
            e.add("continent_size_variation must be in [0, 0.9]");
        // Compared with exact doubles, so 1.0 passes and 0.999 fails even before the integer test
        // matters.
        if (get(P.WINTER_CONTINENT) != 0 && get(P.WINTER_CONTINENT) != 1)
            e.add("winter_continent must be 0 or 1");
        if (get(P.DESERT_CONTINENT) != 0 && get(P.DESERT_CONTINENT) != 1)
            e.add("desert_continent must be 0 or 1");
        // Zero is excluded because the value scales island radii, and a zero radius would make
        // islands vanish.
        if (get(P.ARCHIPELAGO_RADIUS_SCALE) <= 0 || get(P.ARCHIPELAGO_RADIUS_SCALE) > 1)
            e.add("archipelago_radius_scale must be in (0, 1]");

        // Each pair check allows equal ends, so min = max fixes the value.
        ordered(e, P.CONTINENT_COUNT_MIN, P.CONTINENT_COUNT_MAX);
        ordered(e, P.CONTINENT_BAYS_MIN, P.CONTINENT_BAYS_MAX);
        ordered(e, P.ISLAND_RADIUS_MIN, P.ISLAND_RADIUS_MAX);
        ordered(e, P.ISLAND_LARGE_RADIUS_MIN, P.ISLAND_LARGE_RADIUS_MAX);
        ordered(e, P.ISLAND_SPECIAL_RADIUS_MIN, P.ISLAND_SPECIAL_RADIUS_MAX);
        ordered(e, P.ARCHIPELAGO_COUNT_MIN, P.ARCHIPELAGO_COUNT_MAX);
        ordered(e, P.CHAIN_COUNT_MIN, P.CHAIN_COUNT_MAX);
        ordered(e, P.CONTINENT_MIN_SIZE, P.CONTINENT_MAX_SIZE);
        ordered(e, P.ISLAND_PEAK_MIN, P.ISLAND_PEAK_MAX);

        // The count limits test the lower bound on the min and the upper bound on the max;
        // together with the ordered check above this bounds both values.
        if (get(P.CONTINENT_COUNT_MIN) < 1 || get(P.CONTINENT_COUNT_MAX) > 32)
            e.add("continent count must be in [1, 32]");
        if (get(P.CONTINENT_BAYS_MIN) < 0 || get(P.CONTINENT_BAYS_MAX) > 16)
            e.add("continent bays must be in [0, 16]");
        if (get(P.ARCHIPELAGO_COUNT_MIN) < 1 || get(P.ARCHIPELAGO_COUNT_MAX) > 16)
            e.add("archipelago count must be in [1, 16]");
        // A chain needs at least two islands, so the lower bound here is 2, not 1.
        if (get(P.CHAIN_COUNT_MIN) < 2 || get(P.CHAIN_COUNT_MAX) > 12)
            e.add("chain count must be in [2, 12]");
        // The two shares are drawn from the same island cells, so their sum may not exceed the
        // whole; the defaults use 0.17.
        if (get(P.ARCHIPELAGO_CHANCE) + get(P.CHAIN_CHANCE) > 1)
            e.add("archipelago_chance + chain_chance must be <= 1");
        if (!e.isEmpty()) return e; // further checks assume sane ranges

        // The smallest continent must hold its soft margin plus two smallest lobes on each side.
        if (get(P.CONTINENT_MIN_SIZE) / 2.0 - get(P.CONTINENT_SOFT_MARGIN) < 2.0 * minLobeRadius()) {
            // The condition min/2 - soft < 2 * lobe is the same as min < 2 * (soft + 2 * lobe);
            // with defaults 2400 - 250 = 2150 is compared with 1020 and passes, and the message
            // reports the floor 2540.
            e.add(String.format(Locale.ROOT,
                    "continent_min_size must be >= %.0f (2 * (continent_soft_margin + "
                            + "2 smallest lobes))", 2.0 * (get(P.CONTINENT_SOFT_MARGIN) + 2.0 * minLobeRadius())));
        }

        // Each continent gets a cell of the usable area outside the spawn ocean.
        double half = get(P.WORLD_SIZE) / 2.0 - get(P.WORLD_EDGE_MARGIN);
        // The usable land square is 2 * half wide, so its area is 4 * half², minus the spawn-ocean
        // disc; defaults give 4 * 14200² - pi * 2400² ≈ 788.5 million blocks².
        double usable = 4.0 * half * half - Math.PI * get(P.SPAWN_OCEAN_RADIUS) * get(P.SPAWN_OCEAN_RADIUS);
        // Side of a square holding one continent when the count is at its maximum; defaults give
        // sqrt(788.5e6 / 7) ≈ 10613 blocks, and a non-positive usable area yields 0, which always
        // fails the check below because the need is positive.
        double cell = usable > 0 ? Math.sqrt(usable / getInt(P.CONTINENT_COUNT_MAX)) : 0.0;
        // Space for the ocean gap, a soft margin on each side and six smallest lobes; defaults
        // give 2500 + 500 + 3060 = 6060, below the 10613-block cell.
        double need = get(P.MIN_OCEAN_GAP) + 2.0 * get(P.CONTINENT_SOFT_MARGIN) + 6.0 * minLobeRadius();
        // Only the maximum continent count is tested; any smaller count gives larger cells and
        // therefore also fits.
        if (cell < need) {
            e.add(String.format(Locale.ROOT,
                    "world too small for %d continents: a cell is about %.0f blocks across, "
                            + "min_ocean_gap + 2 * continent_soft_margin + 6 smallest lobes need %.0f",
                    getInt(P.CONTINENT_COUNT_MAX), cell, need));
        }

        // Bottom of the inland band; with defaults 0.3 - 0.25 = 0.05 lies above -0.1.
        if (get(P.INLAND_LEVEL) - get(P.INLAND_VARIATION) <= -0.1) {
            e.add("inland_level - inland_variation must be above -0.1 (coast band),"
                    + " otherwise beaches appear deep inland");
        }
        // Top of the inland band; defaults give 0.55.
        if (get(P.INLAND_LEVEL) + get(P.INLAND_VARIATION) > 1.5) {
            e.add("inland_level + inland_variation must be <= 1.5");
        }
        // Both ends are inclusive: -0.195 and -0.43 themselves pass.
        if (get(P.SHELF_OUTER_LEVEL) > -0.195 || get(P.SHELF_OUTER_LEVEL) < -0.43) {
            e.add("shelf_outer_level must be in [-0.43, -0.195]");
        }
        // Compares the shelf width with the entry point computed by shelfEntry, so the shelf must
        // reach beyond where it starts.
        if (get(P.SHELF_WIDTH) <= shelfEntry()) {
            e.add("shelf_width is too small");
        }
        // Strict bound: exactly -0.13999999999999999 is rejected, while the default -0.1 passes.
        if (get(P.ISLAND_PEAK_MIN) <= -0.13999999999999999) {
            e.add("island_peak_min must be above -0.13999999999999999 (island coast level)");
        }
        // Only the upper end is checked here; the lower end is tied to island_peak_min by the
        // ordered check.
        if (get(P.ISLAND_PEAK_MAX) > 1) {
            e.add("island_peak_max must be <= 1");
        }
        // Inclusive range; 0 is accepted.
        if (get(P.ISLAND_RELIEF) < 0 || get(P.ISLAND_RELIEF) > 80) {
            e.add("island_relief must be in [0, 80] blocks");
        }
        // Same 0/1 rule as the other switches; the height check on the next line runs even when
        // the switch is off.
        if (get(P.TEPUI) != 0 && get(P.TEPUI) != 1) e.add("tepui must be 0 or 1");
        if (get(P.TEPUI_HEIGHT) < 30 || get(P.TEPUI_HEIGHT) > 250) e.add("tepui_height must be in [30, 250]");
        // Same 0/1 rule as the winter and desert switches; the storm sizes below are checked
        // whether or not it is on.
        if (get(P.STORM_ISLAND) != 0 && get(P.STORM_ISLAND) != 1) e.add("storm_island must be 0 or 1");
        // Inclusive range [60, 800]; default 450 lies inside.
        if (get(P.STORM_REEF_WIDTH) < 60 || get(P.STORM_REEF_WIDTH) > 800) e.add("storm_reef_width must be in [60, 800]");
        // Inclusive range [100, 1200]; default 900 lies inside.
        if (get(P.STORM_RING_WIDTH) < 100 || get(P.STORM_RING_WIDTH) > 1200) e.add("storm_ring_width must be in [100, 1200]");
        // Only a lower bound; no upper limit is applied.
        if (get(P.STORM_SPAWN_DISTANCE) < 0) e.add("storm_spawn_distance must be >= 0");
        // Inclusive range [0, 0.9], checked after the early return, unlike the range checks of the
        // first group.
        if (get(P.ISLAND_SLOPE_VARIATION) < 0 || get(P.ISLAND_SLOPE_VARIATION) > 0.9)
            e.add("island_slope_variation must be in [0, 0.9]");

        // Islands must stand beyond the open-ocean line plus the zone fade and their own outward reach.
        double islandNeed = openOceanDistance() + get(P.ISLAND_ZONE_FADE) + islandOuterReach();
        // Defaults: 800 + 100 + 290 = 1190, and island_min_coast_distance 1600 meets it; the
        // message repeats every term so the user can see which one to change.
        if (get(P.ISLAND_MIN_COAST_DISTANCE) < islandNeed) {
            e.add(String.format(Locale.ROOT,
                    "island_min_coast_distance = %.0f is too small: islands must sit beyond the"
                            + " open ocean line (shelf+slope+deep_transition = %.0f) + island_zone_fade (%.0f)"
                            + " + island slope reach (warp+shelf+slope+fade = %.0f) = %.0f",
                    get(P.ISLAND_MIN_COAST_DISTANCE), openOceanDistance(),
                    get(P.ISLAND_ZONE_FADE), islandOuterReach(), islandNeed));
        }

        // The spawn ocean must hold the offset spawn island with the same distances
        // to continents as any other island, and must fit into the world.
        double hub = get(P.SPAWN_OCEAN_RADIUS);
        // A spawn ocean radius of 0 skips all spawn checks, including the spawn island radius rule
        // and the fit into the world.
        if (hub > 0) {
            // The spawn island sits off center by a fixed share of the spawn ocean radius: 0.10 *
            // 2400 = 240 blocks with defaults.
            double offset = SPAWN_ISLAND_OFFSET * hub;
            double r = get(P.SPAWN_ISLAND_RADIUS);
            // Distance from the world center that continent land must keep for the spawn island's
            // warped coast to meet the island coast rule; defaults give 240 + 220 + 60 + 1600 =
            // 2120.
            double needLand = offset + r + get(P.ISLAND_WARP_AMPLITUDE) + get(P.ISLAND_MIN_COAST_DISTANCE);
            // Distance needed for the island's outer slope plus the continents' open-ocean line
            // and zone fade; defaults give 240 + 220 + 290 + 800 + 100 = 1650.
            double needZone = offset + r + islandOuterReach() + openOceanDistance() + get(P.ISLAND_ZONE_FADE);
            // The island's radius must exceed its maximum warp; a radius equal to the warp fails
            // too.
            if (r <= get(P.ISLAND_WARP_AMPLITUDE)) e.add("spawn_island_radius must be > island_warp_amplitude");
            // The larger of the two needs applies; with defaults max(2120, 1650) = 2120 fits
            // inside the 2400-block spawn ocean.
            if (hub < Math.max(needLand, needZone)) {
                e.add(String.format(Locale.ROOT,
                        "spawn_ocean_radius must be >= %.0f to hold a spawn island of radius %.0f"
                                + " at island_min_coast_distance from continents", Math.max(needLand, needZone), r));
            }
            // The spawn ocean plus edge margin must stay strictly inside half the world; defaults
            // give 2400 + 800 = 3200 against 15000.
            if (hub + get(P.WORLD_EDGE_MARGIN) >= get(P.WORLD_SIZE) / 2.0) {
                e.add("spawn_ocean_radius does not fit into the world");
            }
        }
        // Returned to the constructor, which throws if anything was added.
        return e;
    }

    // ---- helpers ----

    private void positive(List<String> e, P... ps) {
        // Zero counts as a failure; each failing parameter adds its own message.
        for (P p : ps) if (get(p) <= 0) e.add(p.key + " must be > 0");
    }

    private void nonNegative(List<String> e, P... ps) {
        // Zero passes; only strictly negative values are reported.
        for (P p : ps) if (get(p) < 0) e.add(p.key + " must be >= 0");
    }

    private void unit(List<String> e, P... ps) {
        // Both ends of [0, 1] pass.
        for (P p : ps) if (get(p) < 0 || get(p) > 1) e.add(p.key + " must be in [0, 1]");
    }

    private void ordered(List<String> e, P min, P max) {
        // Equal values pass; only a minimum strictly above its maximum is reported, naming both
        // keys.
        if (get(min) > get(max)) e.add(min.key + " must be <= " + max.key);
    }
}
