package fun.zalvelio.continents.core.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

/** Маркеры карты в пергаментной стилистике: стрелка и крест. */
public final class Markers {

    private Markers() {}

    /** Чернила, светлая грань и светлый ободок. */
    private static final Color INK = new Color(43, 25, 11);
    private static final Color INK_LIGHT = new Color(140, 90, 42);
    private static final Color HALO = new Color(241, 227, 190, 230);

    /** Цвета креста. */
    private static final Color RED = new Color(192, 42, 28);
    private static final Color RED_DARK = new Color(120, 20, 12);

    /** Стрелка-указатель остриём вверх; {@code scale} задаёт толщину линий и сдвиг тени. */
    public static BufferedImage arrow(int size, double scale) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // Шеврон с ложбинкой у хвоста (y растёт вниз).
        double s = size;
        // Points are fractions of size, and y grows downward, so the tip points up.
        double[] tip = {s * 0.50, s * 0.10};
        double[] right = {s * 0.82, s * 0.88};
        double[] notch = {s * 0.50, s * 0.68};
        double[] left = {s * 0.18, s * 0.88};
        Path2D whole = poly(tip, right, notch, left);
        // тень, ободок, светлая и тёмная грани, контур.
        g.setColor(new Color(0, 0, 0, 60));
        // The shadow offset grows with scale, so it stays proportional to the line widths.
        g.fill(AffineTransform.getTranslateInstance(0.9 * scale, 1.2 * scale).createTransformedShape(whole));
        g.setColor(HALO);
        // The halo is stroked before the fills, so the fills cover its inner half and only an
        // outer rim shows.
        g.setStroke(new BasicStroke((float) (2.6 * scale), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(whole);
        g.setColor(INK_LIGHT);
        g.fill(poly(tip, notch, left)); // светлая грань
        g.setColor(INK);
        // The dark half is filled after the light one over the shared tip–notch edge, so that edge
        // reads as the ridge.
        g.fill(poly(tip, right, notch)); // тёмная грань — даёт объём
        g.setStroke(new BasicStroke((float) (0.9 * scale), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(whole);
        g.dispose();
        return img;
    }

    /**
     * Крест из двух изогнутых лент. {@code variant} задаёт свои наклон и изгибы, так что кресты
     * разных вариантов не одинаковы. Тёмная лента с красной сердцевиной поверх.
     */
    public static BufferedImage cross(int size, double scale, int variant) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        double s = size;
        // The fixed seed makes a variant always produce the same cross. Each parameter takes its
        // own 8 bits of the hash.
        long h = Burn.hash(24225L, variant, 1, 2);
        // The tilt lies within ±0.175 radians; the bends are within ±7% of size.
        double tilt = (((h) & 0xffL) / 255.0 - 0.5) * 0.35;     // общий наклон
        double bend1 = (((h >>> 8) & 0xffL) / 255.0 - 0.5) * 0.14; // изгиб первой ленты, доля размера
        double bend2 = (((h >>> 16) & 0xffL) / 255.0 - 0.5) * 0.14; // изгиб второй ленты
        double width = s * 0.17;
        // The rotation is about the image centre, so the cross stays centred at any tilt.
        AffineTransform turn = AffineTransform.getRotateInstance(tilt, s / 2, s / 2);
        // две диагонали; вторая чуть уже.
        double[][] lines = {
                {s * 0.20, s * 0.20, s * 0.80, s * 0.82, bend1 * s, width},
                {s * 0.80, s * 0.18, s * 0.22, s * 0.80, bend2 * s, width * 0.92}
        };
        // светлый ободок вокруг каждой ленты.
        g.setColor(HALO);
        g.setStroke(new BasicStroke((float) (2.2 * scale), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (double[] l : lines) {
            // All halos are drawn before any ribbon fill, so one ribbon's halo never cuts across
            // the other ribbon.
            g.draw(turn.createTransformedShape(stroke(l[0], l[1], l[2], l[3], l[4], l[5])));
        }
        // Два слоя: тёмная лента и более узкая светлая сердцевина, сдвинутая вверх-влево.
        AffineTransform core = new AffineTransform(turn);
        // preConcatenate applies the shift after the rotation, so the core moves up-left along
        // screen axes, not along the tilted cross.
        core.preConcatenate(AffineTransform.getTranslateInstance(-0.3 * scale, -0.3 * scale));
        for (double[] l : lines) {
            g.setColor(RED_DARK);
            g.fill(turn.createTransformedShape(stroke(l[0], l[1], l[2], l[3], l[4], l[5])));
            g.setColor(RED);
            g.fill(core.createTransformedShape(stroke(l[0], l[1], l[2], l[3], l[4], l[5] * 0.6)));
        }
        g.dispose();
        return img;
    }

    /**
     * Лента от (x0,y0) к (x1,y1), изогнутая по нормали на {@code bend} в середине; ширина около
     * {@code width}, сужается к концу.
     */
    private static Path2D stroke(double x0, double y0, double x1, double y1, double bend, double width) {
        int n = 24;
        double dx = x1 - x0, dy = y1 - y0;
        double len = Math.hypot(dx, dy);
        // Coinciding endpoints make len zero and the normal NaN.
        double nx = -dy / len, ny = dx / len;   // единичная нормаль ленты
        double[][] sideA = new double[n + 1][];
        double[][] sideB = new double[n + 1][];
        for (int i = 0; i <= n; i++) {
            double t = (double) i / n;
            // A parabola with its peak equal to bend at t=0.5 and zero at both ends.
            double off = bend * 4 * t * (1 - t);
            double cx = x0 + dx * t + nx * off;
            double cy = y0 + dy * t + ny * off;
            // The width starts at 0.63·width, peaks at 0.92·width at t=0.4, and ends at
            // 0.41·width. The sine term reaches π at t=0.8.
            double w = width * (0.55 + 0.45 * Math.sin(Math.PI * Math.min(1, t * 1.25))) * (1 - 0.4 * t) + width * 0.08;
            sideA[i] = new double[]{cx + nx * w / 2, cy + ny * w / 2};
            sideB[i] = new double[]{cx - nx * w / 2, cy - ny * w / 2};
        }
        Path2D p = new Path2D.Double();
        p.moveTo(sideA[0][0], sideA[0][1]);
        for (int i = 1; i <= n; i++) {
            p.lineTo(sideA[i][0], sideA[i][1]);
        }
        // Walking the second side backwards closes the outline into a single loop instead of a
        // crossing shape.
        for (int i = n; i >= 0; i--) {
            p.lineTo(sideB[i][0], sideB[i][1]);
        }
        p.closePath();
        return p;
    }

    /**
     * At least one point is required.
     */
    private static Path2D poly(double[]... pts) {
        Path2D p = new Path2D.Double();
        p.moveTo(pts[0][0], pts[0][1]);
        for (int i = 1; i < pts.length; i++) {
            p.lineTo(pts[i][0], pts[i][1]);
        }
        p.closePath();
        return p;
    }

}
