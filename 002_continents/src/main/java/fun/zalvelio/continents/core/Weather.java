package fun.zalvelio.continents.core;

import fun.zalvelio.continents.core.noise.Hash;

/** Погода — чистые функции от seed и времени. */
public final class Weather {

    private Weather() {}

    /** Соль направления ветра. */
    static final long SALT_WIND = 356637L;
    static final long SALT_SAND = 369877L;
    /** «Трещина» в земле — отдельный родственник песчаной бури, свой salt и своё расписание. */
    static final long SALT_QUAKE = 58535L;
    /** Сколько тиков длится один отрезок ветра между опорными курсами. */
    static final long WIND_KNOT = 36_000L;
    /** Размах отклонения ветра от базового направления, в радианах. */
    static final double WIND_SWING = 1.5;
    /** Нижняя граница силы бури. */
    static final double MIN_STRENGTH = 0.6;

    /** Соль цикла зим. */
    public static final long SALT_WINTER = 356638L;

    /** Уровень бури к концу предупреждения, перед её началом. */
    public static final double WARNING_LEVEL = 0.22;

    /**
     * Направление ветра: случайное базовое направление от seed плюс отклонение, плавно
     * переходящее между опорными курсами каждые {@code WIND_KNOT} тиков.
     */
    public static double windAngle(long seed, long time) {
        long slot = Math.floorDiv(time, WIND_KNOT);
        // floorDiv keeps the slot offset t in [0,1) for negative time too. For example, time -1
        // gives slot -1 and t = 35999/36000.
        double t = (time - slot * (double) WIND_KNOT) / WIND_KNOT;
        double v0 = knot(seed, slot);
        double v1 = knot(seed, slot + 1L);
        // Smoothstep has zero slope at both knots, so the direction turns without a kink at slot
        // boundaries.
        double smooth = t * t * (3.0 - 2.0 * t);
        double swing = v0 + (v1 - v0) * smooth;
        // The base direction depends only on seed, with fixed slot and b arguments that differ
        // from knot()'s b=0. It never changes with time.
        double base = 2 * Math.PI * Hash.unit(Hash.hash(seed, SALT_WIND, Long.MIN_VALUE, 1L), 0);
        // The result is not wrapped into [0,2π); it stays within base ± WIND_SWING.
        return base + WIND_SWING * swing;
    }

    /** Опорный курс ветра в слоте: [-1,1], свой для каждого слота. */
    private static double knot(long seed, long slot) {
        return 2 * Hash.unit(Hash.hash(seed, SALT_WIND, slot, 0L), 0) - 1;
    }

    /**
     * Уровень погодного цикла [0..1]: каждый слот длиной {@code slotTicks} с вероятностью
     * {@code share} «плохой»; у стыка слотов уровень плавно переходит к соседнему (smoothstep на
     * полуширине {@code rampTicks}).
     */
    public static double cycle(long seed, long salt, long time, long slotTicks, double share, double rampTicks) {
        long slot = Math.floorDiv(time, slotTicks);
        double in = time - slot * (double) slotTicks;
        // Each ramp is capped at half a slot so the entry and exit ramps never overlap. For
        // example, slotTicks 100 with rampTicks 80 gives a ramp of 50.
        double ramp = Math.min(rampTicks, slotTicks / 2.0);
        double cur = bad(seed, salt, slot, share);
        if (in < ramp) {
            double prev = bad(seed, salt, slot - 1, share);
            // Here in is in [0,ramp), so the weight runs from 0.5 to 1. At the slot boundary the
            // level sits halfway, which matches the exit branch of the previous slot.
            return prev + (cur - prev) * smoothstep(-ramp, ramp, in);
        }
        if (in > slotTicks - ramp) {
            double next = bad(seed, salt, slot + 1, share);
            return cur + (next - cur) * smoothstep(slotTicks - ramp, slotTicks + ramp, in);
        }
        return cur;
    }

    private static double bad(long seed, long salt, long slot, double share) {
        return Hash.unit(Hash.hash(seed, salt, slot, 0L), 0) < share ? 1.0 : 0.0;
    }

    /**
     * Песчаная буря: {@code warn} — начало предупреждения, {@code start} — начало бури, {@code end} —
     * её конец; {@code ramp} — время нарастания и спада, {@code strength} — сила.
     */
    public record Sandstorm(long warn, long start, long end, long ramp, double strength) {
        /** Уровень бури [0..1]: до {@code WARNING_LEVEL} за предупреждение, затем нарастание за ramp и спад к end. */
        public double level(long time) {
            // end is exclusive, so the level is 0 at time == end.
            if (time < warn || time >= end) {
                return 0;
            }
            if (time < start) {
                return WARNING_LEVEL * smoothstep(warn, start, time);
            }
            double up = WARNING_LEVEL + (1.0 - WARNING_LEVEL) * smoothstep(start, start + ramp, time);
            // Taking the min with the decay lets a storm fade toward end even if the rise has not
            // finished.
            return Math.min(up, 1.0 - smoothstep(end - ramp, end, time));
        }

        public double intensity(long time) { return level(time) * strength; }

        /** Туча уже на горизонте — песок в воздух ещё не пошёл. */
        public boolean warning(long time) { return time >= warn && time < start; }

        /** Песок в воздухе. */
        public boolean active(long time) { return time >= start && time < end; }
    }

    public static Sandstorm sandstorm(long seed, long time, long periodTicks, long jitterTicks, double chance,
            long minTicks, long maxTicks, long warnTicks, long rampTicks) {
        return event(seed, SALT_SAND, time, periodTicks, jitterTicks, chance, minTicks, maxTicks, warnTicks, rampTicks);
    }

    /**
     * Земельная трещина группы пустынь: расписание хешируется по seed и ключу группы, со случайным
     * сдвигом фазы. Сдвиг вычитается обратно, границы остаются в абсолютном мировом времени.
     */
    public static Sandstorm quake(long seed, long groupKey, long time, long periodTicks, long jitterTicks,
            double chance, long minTicks, long maxTicks, long warnTicks, long rampTicks) {
        long own = Hash.hash(seed, SALT_QUAKE, groupKey, Long.MIN_VALUE);
        // The shift range uses the same period formula as event(), so the phase offset can cover a
        // whole period.
        long shift = (long) Math.floor(Hash.unit(own, 0) * Math.max(periodTicks, warnTicks + maxTicks + 20));
        // The group hash replaces the world seed, so each group follows its own schedule
        // independent of sandstorms.
        Sandstorm q = event(own, SALT_QUAKE, time + shift, periodTicks, jitterTicks, chance, minTicks, maxTicks,
                warnTicks, rampTicks);
        // Shifting back keeps warn, start and end in absolute world time, so they compare directly
        // with time.
        return q == null ? null
                : new Sandstorm(q.warn() - shift, q.start() - shift, q.end() - shift, q.ramp(), q.strength());
    }

    /**
     * Общий движок событий: период не короче {@code warn+max+20} тиков; в каждом периоде событие
     * случается с вероятностью {@code chance}. {@code warn} лежит в периоде со случайным сдвигом до
     * {@code jitter}, {@code start} — через warning, {@code end} — после min+rnd(max−min).
     * {@code strength} — в шкале 0.6–1.0.
     */
    private static Sandstorm event(long seed, long salt, long time, long periodTicks, long jitterTicks,
            double chance, long minTicks, long maxTicks, long warnTicks, long rampTicks) {
        // The period must fit the warning and the longest event, plus a 20-tick margin, so an
        // event stays inside its own period.
        long period = Math.max(periodTicks, warnTicks + maxTicks + 20);
        long p = Math.floorDiv(time, period);
        long h = Hash.hash(seed, salt, p, 0L);
        if (Hash.unit(h, 0) >= chance) {
            return null; // в этом периоде события нет
        }
        // Jitter is clamped so that warn + warnTicks + maxTicks stays inside the period. It
        // becomes 0 rather than negative when the period is exactly warn+max+20 or tighter.
        long jitter = Math.max(0, Math.min(jitterTicks, period - warnTicks - maxTicks));
        long warn = p * period + (long) Math.floor(Hash.unit(h, 1) * jitter);
        long start = warn + warnTicks;
        long end = start + minTicks + (long) Math.floor(Hash.unit(h, 2) * Math.max(0, maxTicks - minTicks));
        // The ramp is capped at a third of the duration so the rise and fall never overlap. It is
        // at least 1, because smoothstep with equal edges divides by zero. For example, a duration
        // of 600 with rampTicks 400 gives a ramp of 200.
        long ramp = Math.max(1, Math.min(rampTicks, (end - start) / 3));
        double strength = MIN_STRENGTH + 0.4 * Hash.unit(h, 3);
        return new Sandstorm(warn, start, end, ramp, strength);
    }

    /** Плотность песчаной мглы: {@code I^1.5 / peakVisibility}, 0 без бури. */
    public static double sandFogDensity(double intensity, double peakVisibility) {
        // I^1.5 thins weak storms more than linear would: intensity 0.25 gives
        // 0.125/peakVisibility.
        return intensity <= 0 ? 0 : intensity * Math.sqrt(intensity) / peakVisibility;
    }

    private static double smoothstep(double edge0, double edge1, double x) {
        // Clamped to [0,1]; edge0 must differ from edge1, or the division gives NaN.
        double t = Math.min(1, Math.max(0, (x - edge0) / (edge1 - edge0)));
        return t * t * (3.0 - 2.0 * t);
    }
}
