package fun.zalvelio.continents.core;

import fun.zalvelio.continents.core.noise.Hash;

import java.util.ArrayList;
import java.util.List;

/**
 * The continent shape archetypes.
 *
 * <p>An archetype is a set of capsules (stadiums) in unit space, built once per
 * continent from its hash: {@code parts} add land, {@code cuts} remove it.
 */
public final class ContinentShapes {

    private ContinentShapes() {}

    public enum Archetype {
        /** A spine tapering from a wide end to a tip. */
        WEDGE,
        /** A central mass with scattered lobes, limbs and mouths. */
        BROAD,
        /** A curved spine with outward spurs. */
        ARC,
        /** Two masses joined by a narrow neck. */
        TWIN,
        /** A broad mass with a large cut into one side. */
        GULF,
        /** A small core with many limbs. */
        FRAYED,
        /** A central core with three arms. */
        FORK
    }

    /** One capsule in unit space, from (ax, az, ar) to (bx, bz, br). */
    record Capsule(double ax, double az, double ar, double bx, double bz, double br, boolean optional) {
        Capsule shortened(double f) {
            return new Capsule(ax, az, ar,
                    ax + (bx - ax) * f, az + (bz - az) * f, ar + (br - ar) * f, optional);
        }
    }

    /** A unit-space capsule blueprint plus its subtractive capsules. */
    record Blueprint(Archetype archetype, List<Capsule> parts, List<Capsule> cuts) {}

    private static final double TAU = Math.PI * 2;

    static final int STRIDE = 6;

    /** Deterministic sequential source of uniforms, derived from one hash. */
    private static final class Rnd {
        private final long h;
        private int i;

        Rnd(long h) { this.h = h; }

        /**
         * Each draw uses the next hash index. The order of calls therefore fixes every later
         * value: adding, removing or reordering a draw changes all shapes built from the same
         * hash.
         */
        double unit() { return Hash.unit(h, i++); }

        double range(double lo, double hi) { return lo + (hi - lo) * unit(); }

        int rangeInt(int lo, int hi) {
            return Hash.rangeInt(h, i++, lo, hi);
        }

        /** -1 or 1 with equal chance. */
        double sign() { return unit() < 0.5 ? -1 : 1; }
    }

    /**
     * Build the capsule blueprint for {@code archetype}, deterministically
     * derived from {@code h}.
     */
    static Blueprint build(Archetype archetype, long h) {
        // A fresh Rnd per build makes the blueprint depend only on the archetype and h.
        Rnd r = new Rnd(h);
        List<Capsule> p = new ArrayList<>();
        List<Capsule> c = new ArrayList<>();

        switch (archetype) {
            case WEDGE -> wedge(r, p, c);
            case BROAD -> broad(r, p, c);
            case ARC -> arc(r, p, c);
            case TWIN -> twin(r, p, c);
            case GULF -> gulf(r, p, c);
            case FRAYED -> frayed(r, p, c);
            case FORK -> fork(r, p, c);
        }
        // Unmodifiable copies, so a Blueprint cannot change after it is built.
        return new Blueprint(archetype, List.copyOf(p), List.copyOf(c));
    }

    /**
     * A zero-length capsule, which is a plain circle.
     */
    private static Capsule disk(double x, double z, double rad, boolean optional) {
        return new Capsule(x, z, rad, x, z, rad, optional);
    }

    /** Link consecutive polyline points into capsules. */
    private static void spine(List<Capsule> p, double[] xs, double[] zs, double[] rs, boolean optional) {
        // n points give n-1 capsules, and each shares its end radius with the next one's start, so
        // the spine has no gaps.
        for (int i = 0; i + 1 < xs.length; i++)
            p.add(new Capsule(xs[i], zs[i], rs[i], xs[i + 1], zs[i + 1], rs[i + 1], optional));
    }

    /**
     * Emit an arm as two capsules, the second turned by {@code bend} from the
     * first.
     */
    private static void limb(List<Capsule> p, double x, double z, double angle, double length,
                             double r0, double r1, double bend, boolean optional) {
        // Each half is length/2 long, so the bent arm still spans the given length along its path.
        // With r0 0.08 and r1 0.04, the joint radius is 0.06.
        double mx = x + 0.5 * length * StrictMath.cos(angle);
        double mz = z + 0.5 * length * StrictMath.sin(angle);
        double ex = mx + 0.5 * length * StrictMath.cos(angle + bend);
        double ez = mz + 0.5 * length * StrictMath.sin(angle + bend);
        double rm = 0.5 * (r0 + r1);
        p.add(new Capsule(x, z, r0, mx, mz, rm, optional));
        p.add(new Capsule(mx, mz, rm, ex, ez, r1, optional));
    }

    private static void wedge(Rnd r, List<Capsule> p, List<Capsule> c) {
        // A slightly bent spine from a wide end to a narrow tip.
        int n = 5;
        double bend = r.range(-0.08, 0.08);
        double rWide = r.range(0.21, 0.27);
        double rTip = r.range(0.045, 0.07);
        // Insetting the ends by their radii keeps the wide end's edge at x = -0.5 and the tip's
        // edge at x = 0.5.
        double u0 = -0.5 + rWide, u1 = 0.5 - rTip;
        double[] xs = new double[n], zs = new double[n], rs = new double[n];
        for (int i = 0; i < n; i++) {
            double t = i / (n - 1.0);
            xs[i] = u0 + (u1 - u0) * t;
            // sin(pi * t) is 0 at both ends, so the bend only displaces the inner points and peaks
            // at the middle.
            zs[i] = bend * StrictMath.sin(Math.PI * t);
            // Inner points get a random radius jitter; the ends stay exact.
            rs[i] = (rWide + (rTip - rWide) * t)
                    * (i == 0 || i == n - 1 ? 1.0 : r.range(0.9, 1.1));
        }
        spine(p, xs, zs, rs, false);

        // A disk widening the wide end on one side.
        double side = r.sign();
        p.add(disk(u0 + r.range(0.08, 0.16), side * r.range(0.12, 0.19),
                r.range(0.14, 0.18), false));

        // An optional limb on the other side.
        if (r.unit() < 0.7) {
            // These draws happen only when the chance passes, so the bay below reads different
            // values depending on it.
            double ux = r.range(-0.1, 0.1);
            limb(p, ux, -side * 0.14, -side * Math.PI / 2 + r.range(-0.6, 0.6), r.range(0.14, 0.22),
                    r.range(0.06, 0.08), r.range(0.03, 0.04), r.range(-0.5, 0.5), true);
        }

        // An optional bay on the widened side.
        if (r.unit() < 0.6) {
            double ux = r.range(0.0, 0.2);
            c.add(disk(ux, side * r.range(0.2, 0.26), r.range(0.06, 0.09), true));
        }
    }

    private static void broad(Rnd r, List<Capsule> p, List<Capsule> c) {
        // One central body plus scattered lobes.
        p.add(disk(0, 0, r.range(0.2, 0.23), false));
        int k = r.rangeInt(4, 6);
        for (int i = 0; i < k; i++) {
            p.add(disk(r.range(-0.3, 0.3), r.range(-0.16, 0.16),
                    r.range(0.14, 0.19), false));
        }

        // Optional limbs spread around the rim.
        int limbs = r.rangeInt(2, 4);
        double a0 = TAU * r.unit();
        for (int i = 0; i < limbs; i++) {
            // Limbs are evenly spaced, each shifted by up to a fifth of a step. Their roots lie on
            // an ellipse 0.32 wide and 0.16 tall.
            double a = a0 + TAU * (i + r.range(-0.2, 0.2)) / limbs;
            double sx = 0.32 * StrictMath.cos(a), sz = 0.16 * StrictMath.sin(a);
            limb(p, sx, sz, a + r.range(-0.4, 0.4),
                    r.range(0.13, 0.26), r.range(0.07, 0.095), r.range(0.025, 0.04), r.range(-0.7, 0.7), true);
        }
        // Mouths cut from outside the rim toward the centre.
        int g = r.rangeInt(1, 2);
        for (int i = 0; i < g; i++) {
            double a = TAU * r.unit();
            // Lobes reach at most 0.49 in x and 0.35 in z, so the mouth starts just outside the
            // land and cuts inward.
            double mouthX = 0.60 * StrictMath.cos(a), mouthZ = 0.36 * StrictMath.sin(a);
            double innerX = r.range(0.08, 0.16) * StrictMath.cos(a + r.range(-0.4, 0.4));
            double innerZ = r.range(0.04, 0.08) * StrictMath.sin(a + r.range(-0.4, 0.4));
            c.add(new Capsule(mouthX, mouthZ, r.range(0.03, 0.045),
                    innerX, innerZ, r.range(0.07, 0.10), true));
        }
    }

    private static void arc(Rnd r, List<Capsule> p, List<Capsule> c) {
        // A spine along a circular arc spanning the unit width.
        double span = r.range(1.2, 2.2), R = 0.5 / StrictMath.sin(span / 2),
               cz = R * StrictMath.cos(span / 2);
        int n = 7;
        double[] xs = new double[n], zs = new double[n], rs = new double[n];
        double base = r.range(0.12, 0.16);
        for (int i = 0; i < n; i++) {
            double t = i / (n - 1.0);
            double th = -Math.PI / 2 - span / 2 + span * t;
            xs[i] = R * StrictMath.cos(th);
            zs[i] = cz + R * StrictMath.sin(th);
            // Only t = 0 and t = 1 fall under 0.1 (the next point is at 1/6), so just the two ends
            // are thinned.
            double end = Math.min(t, 1 - t) < 0.1 ? 0.6 : 1.0;
            rs[i] = base * end * r.range(0.8, 1.2);
        }
        spine(p, xs, zs, rs, false);

        // Optional spurs pointing outward from inner spine points.
        int spurs = r.rangeInt(1, 2);
        for (int i = 0; i < spurs; i++) {
            int at = r.rangeInt(1, n - 2);
            // The angle is measured from the circle centre (0, cz), so it points away from the
            // curve's inside.
            double out = StrictMath.atan2(zs[at] - cz, xs[at]);
            limb(p, xs[at], zs[at], out + r.range(-0.5, 0.5),
                    r.range(0.12, 0.20), r.range(0.055, 0.07),
                    r.range(0.025, 0.035), r.range(-0.6, 0.6), true);
        }

        // Optional bay on the inner side of the middle of the arc.
        if (r.unit() < 0.5) {
            int at = n / 2;
            // Adding pi turns toward the circle centre. Stepping the spine radius plus 0.03 puts
            // the cut just past the inner edge.
            double in = StrictMath.atan2(zs[at] - cz, xs[at]) + Math.PI;
            double d = rs[at] + 0.03;
            c.add(disk(xs[at] + d * StrictMath.cos(in),
                    zs[at] + d * StrictMath.sin(in), r.range(0.05, 0.07), true));
        }
    }

    private static void twin(Rnd r, List<Capsule> p, List<Capsule> c) {
        // Western mass: a large disk plus a smaller lobe.
        double ra = r.range(0.17, 0.21);
        // The western disk's edge sits 0.02 inside x = -0.5.
        double ox = -0.5 + ra + 0.02;
        p.add(disk(ox, 0, ra, false));
        p.add(disk(-0.26 + r.range(-0.05, 0.05), r.range(-0.12, 0.12),
                r.range(0.13, 0.16), false));

        // Eastern mass: a short tapering spine.
        double sv = r.range(-0.05, 0.05);
        double[] xs = {0.14, 0.28, 0.44}, zs = {sv, sv + r.range(-0.05, 0.05),
                                           sv + r.range(-0.08, 0.08)}, rs = {r.range(0.15, 0.18),
                                           r.range(0.11, 0.13), r.range(0.06, 0.07)};
        spine(p, xs, zs, rs, false);

        // Narrow bent neck joining the two masses.
        double bend = r.range(-0.12, 0.12);
        double neckRadius = r.range(0.03, 0.045);
        // The neck flares to 1.4x its radius at both ends so it merges into the masses. It ends at
        // (0.1, sv), next to the eastern spine's first point at (0.14, sv).
        p.add(new Capsule(-0.2, 0.0, neckRadius * 1.4, -0.03, bend, neckRadius, false));
        p.add(new Capsule(-0.03, bend, neckRadius, 0.1, sv, neckRadius * 1.4, false));

        if (r.unit() < 0.6) {
            limb(p, -0.5 + ra, 0.0, r.sign() * Math.PI / 2 + r.range(-0.5, 0.5),
                    r.range(0.12, 0.18), r.range(0.06, 0.075), r.range(0.03, 0.04), r.range(-0.5, 0.5), true);
        }
    }

    private static void gulf(Rnd r, List<Capsule> p, List<Capsule> c) {
        // A central body with three surrounding lobes.
        p.add(disk(0.0, 0.0, r.range(0.25, 0.28), false));
        p.add(disk(r.range(-0.30, -0.24), r.range(-0.06, 0.08), r.range(0.18, 0.21), false));
        p.add(disk(r.range(0.24, 0.30), r.range(-0.06, 0.08), r.range(0.18, 0.21), false));
        p.add(disk(r.range(-0.10, 0.10), r.range(-0.20, -0.14), r.range(0.17, 0.20), false));

        // The gulf: a cut from beyond the edge in toward the centre.
        c.add(new Capsule(r.range(-0.04, 0.04), 0.52, r.range(0.07, 0.09),
                r.range(-0.05, 0.05), r.range(0.0, 0.06), r.range(0.1, 0.13), false));

        // An optional arm beside the gulf.
        double side = r.sign();
        if (r.unit() < 0.7) {
            limb(p, side * 0.26, 0.1, Math.PI / 2 + side * r.range(0.1, 0.5),
                    r.range(0.14, 0.20), r.range(0.06, 0.075), r.range(0.03, 0.04),
                    r.range(-0.4, 0.4), true);
        }
    }

    private static void frayed(Rnd r, List<Capsule> p, List<Capsule> c) {
        // A small core of a few disks with many limbs around it; all but the
        // first two limbs are optional.
        int k = r.rangeInt(2, 3);
        for (int i = 0; i < k; i++) {
            // The first disk is always at the origin, so the core stays centred.
            p.add(disk(i == 0 ? 0 : r.range(-0.14, 0.14),
                    i == 0 ? 0 : r.range(-0.12, 0.12), r.range(0.16, 0.20), false));
        }
        int n = r.rangeInt(4, 6);
        double a0 = TAU * r.unit();
        for (int i = 0; i < n; i++) {
            double a = a0 + TAU * (i + r.range(-0.25, 0.25)) / n;
            limb(p, 0.14 * StrictMath.cos(a), 0.14 * StrictMath.sin(a), a,
                    r.range(0.16, 0.33), r.range(0.075, 0.10), r.range(0.03, 0.045), r.range(-0.8, 0.8), i >= 2);
        }

    }

    private static void fork(Rnd r, List<Capsule> p, List<Capsule> c) {
        // A central disk with three arms; the third arm is optional.
        p.add(disk(0.0, 0.0, r.range(0.19, 0.22), false));
        // Arm angles are spread about a third of a turn apart.
        double a0 = TAU * r.unit();
        for (int i = 0; i < 3; i++) {
            // Arms sit a third of a turn apart, each shifted by up to 0.35 rad.
            double a = a0 + TAU * i / 3.0 + r.range(-0.35, 0.35);
            limb(p, 0, 0, a, r.range(0.32, 0.42), r.range(0.11, 0.13), r.range(0.06, 0.08), r.range(-0.5, 0.5), i == 2);
        }
    }

}
