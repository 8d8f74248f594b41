/*
 * Builds map artwork with Java2D and turns it into textures. text draws centred or left-aligned
 * lines with a halo behind them. scaled, halved and shrink reduce images in different ways:
 * stepwise resampling, alpha-weighted 2×2 averaging, or plain block averaging of opaque colour.
 * medallion places a scaled picture on a ringed plate, inked recolours pixels into the
 * ink-to-paper range, and toNative repacks ARGB ints into NativeImage byte order. None of the
 * methods keep state; every result is a new image or array.
 */
package fun.zalvelio.continents.mc.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.List;

/** Рисование для карты: текст с ореолом, масштабирование, медальоны,
 * перекраска в чернила и перевод в NativeImage. */
final class MapArt {
    static final java.awt.Color INK = new java.awt.Color(0x3A2512);
    static final java.awt.Color SEA_INK = new java.awt.Color(0x2E3B44);
    /**
     * Halo stroke colour; text draws it at alpha 215.
     */
    static final java.awt.Color HALO = new java.awt.Color(0xF1E3BE);
    static final java.awt.Color PAPER = new java.awt.Color(0xE9D8AF);

    private MapArt() {}

    /** Serif, если он может отобразить весь текст, иначе Dialog */
    static Font font(String text, int style, float px) {
        // canDisplayUpTo returning -1 means Serif has a glyph for every character; otherwise
        // Dialog is used at the same style and size.
        Font serif = new Font("Serif", style, 1).deriveFont(style, px);
        return serif.canDisplayUpTo(text) == -1 ? serif : new Font("Dialog", style, 1).deriveFont(style, px);
    }

    /** Текст с ореолом цвета бумаги и заливкой цветом ink */
    static BufferedImage text(List<String> lines, List<Integer> styles, float px, java.awt.Color ink, float halo) {
        // Identity transform with antialiasing and fractional metrics, matching the antialiased
        // drawing below.
        FontRenderContext frc = new FontRenderContext(null, true, true);
        TextLayout[] layouts = new TextLayout[lines.size()];
        double width = 0;
        double height = 0;
        for (int i = 0; i < lines.size(); i++) {
            layouts[i] = new TextLayout(lines.get(i), font(lines.get(i), styles.get(i), px), frc);
            width = Math.max(width, layouts[i].getAdvance());
            // Adds a 0.15·px gap before each line after the first; at px 20 that gap is 3.
            height += layouts[i].getAscent() + layouts[i].getDescent() + (i > 0 ? px * 0.15 : 0);
        }
        // Margin for the halo stroke plus 2 px; halo 3.2 gives a pad of 6.
        int pad = (int) Math.ceil(halo) + 2;
        int w = (int) Math.ceil(width) + 2 * pad;
        int h = (int) Math.ceil(height) + 2 * pad;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        double y = pad;
        for (int i = 0; i < layouts.length; i++) {
            TextLayout l = layouts[i];
            // y is moved to the baseline before drawing, and past the descent afterwards.
            y += l.getAscent() + (i > 0 ? px * 0.15 : 0);
            double x = pad + (width - l.getAdvance()) / 2;
            // A single line is centred, while multiple lines are all left-aligned at pad.
            if (lines.size() > 1) {
                x = pad;
            }
            Shape outline = l.getOutline(AffineTransform.getTranslateInstance(x, y));
            if (halo > 0) {
                // The stroke is centred on the outline, so a width of halo·2 extends halo px
                // outward; the fill drawn after covers the inner half.
                g.setStroke(new BasicStroke(halo * 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.setColor(new java.awt.Color(HALO.getRed(), HALO.getGreen(), HALO.getBlue(), 215));
                g.draw(outline);
            }
            g.setColor(ink);
            g.fill(outline);
            y += l.getDescent();
        }
        g.dispose();
        return img;
    }

    /** последовательное билинейное уменьшение вдвое, затем бикубическое до нужного размера */
    static BufferedImage scaled(BufferedImage src, int size) {
        BufferedImage cur = src;
        // Only width is checked, and the output is always size×size. Example from 1024 to 100:
        // 1024→512→256, then a bicubic step from 256 to 100.
        while (cur.getWidth() / 2 >= size * 2) {
            BufferedImage half = new BufferedImage(cur.getWidth() / 2, cur.getHeight() / 2, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = half.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(cur, 0, 0, half.getWidth(), half.getHeight(), null);
            g.dispose();
            cur = half;
        }
        BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(cur, 0, 0, size, size, null);
        g.dispose();
        return out;
    }

    /** Пергаментная бляшка + чернильное кольцо + рисунок 74%, по центру */
    static BufferedImage medallion(BufferedImage src, int size, double scale) {
        BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // The plate is inset by rim so its ink stroke stays inside the image.
        double rim = 1.2 * scale;
        var plate = new java.awt.geom.Ellipse2D.Double(rim, rim, size - 2 * rim, size - 2 * rim);
        g.setColor(new java.awt.Color(230, 211, 168, 236));
        g.fill(plate);
        g.setColor(INK);
        g.setStroke(new BasicStroke((float) rim));
        g.draw(plate);
        // A translucent inner ring inset by 10% of size.
        double in = size * 0.1;
        g.setColor(new java.awt.Color(INK.getRed(), INK.getGreen(), INK.getBlue(), 90));
        g.setStroke(new BasicStroke((float) (0.6 * scale)));
        g.draw(new java.awt.geom.Ellipse2D.Double(rim + in / 2, rim + in / 2, size - in - 2 * rim, size - in - 2 * rim));
        // For size 64 the picture is 47 px, offset by 8 on each axis.
        int inner = (int) Math.round(size * 0.74);
        g.drawImage(scaled(src, inner), (size - inner) / 2, (size - inner) / 2, null);
        g.dispose();
        return out;
    }

    /** перекраска в чернила; с paper - по яркости от чернил к бумаге, пиксель за пикселем */
    static BufferedImage inked(BufferedImage src, boolean paper) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < src.getHeight(); y++) {
            for (int x = 0; x < src.getWidth(); x++) {
                int c = src.getRGB(x, y);
                int a = c >>> 24;
                // Transparent pixels stay 0, which the new image already holds.
                if (a == 0) {
                    continue;
                }
                // Brightness from 0 to 1: white maps to PAPER and black to INK. Without paper
                // every pixel becomes plain INK with its own alpha.
                double t = paper ? (((c >> 16) & 255) + ((c >> 8) & 255) + (c & 255)) / 765.0 : 0;
                int nr = (int) Math.round(INK.getRed() + (PAPER.getRed() - INK.getRed()) * t);
                int ng = (int) Math.round(INK.getGreen() + (PAPER.getGreen() - INK.getGreen()) * t);
                int nb = (int) Math.round(INK.getBlue() + (PAPER.getBlue() - INK.getBlue()) * t);
                out.setRGB(x, y, a << 24 | nr << 16 | ng << 8 | nb);
            }
        }
        return out;
    }

    static NativeImage toNative(BufferedImage img) {
        int w = img.getWidth();
        int h = img.getHeight();
        return toNative(img.getRGB(0, 0, w, h, null, 0, w), w, h);
    }

    static NativeImage toNative(int[] argb, int w, int h) {
        NativeImage out = new NativeImage(NativeImage.Format.RGBA, w, h, false);
        // A one-element array serves as the counter inside the lambda; pixels are taken from argb
        // in the order applyToAllPixels visits them.
        int[] next = {0};
        out.applyToAllPixels(ignored -> {
            int c = argb[next[0]++];
            // NativeImage хранит ABGR
            return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
        });
        return out;
    }

    /** уменьшение вдвое с усреднением цвета, взвешенным по альфе */
    static BufferedImage halved(BufferedImage src) {
        // Odd sizes drop the last row or column from the grid. The min clamps below reuse edge
        // pixels when a source side is 1.
        int w = Math.max(1, src.getWidth() / 2);
        int h = Math.max(1, src.getHeight() / 2);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                long a = 0;
                long r = 0;
                long g = 0;
                long b = 0;
                for (int dy = 0; dy < 2; dy++) {
                    for (int dx = 0; dx < 2; dx++) {
                        int c = src.getRGB(Math.min(src.getWidth() - 1, 2 * x + dx),
                                Math.min(src.getHeight() - 1, 2 * y + dy));
                        // Weighting colour by alpha stops transparent pixels from pulling colour
                        // toward black. Two opaque red and two transparent pixels give red at
                        // alpha 127.
                        int ca = c >>> 24;
                        a += ca;
                        r += ((c >> 16) & 255) * ca;
                        g += ((c >> 8) & 255) * ca;
                        b += (c & 255) * ca;
                    }
                }
                // A block with no alpha becomes fully transparent black, which also avoids
                // dividing by zero.
                out.setRGB(x, y, a == 0 ? 0 : (int) (a / 4) << 24 | (int) (r / a) << 16
                        | (int) (g / a) << 8 | (int) (b / a));
            }
        }
        return out;
    }

    /** усреднение блоков factor×factor для непрозрачных цветов */
    static int[] shrink(int[] argb, int w, int factor) {
        // The input is treated as square, w×w. Leftover pixels are dropped: w 10 with factor 3
        // gives n 3.
        int n = w / factor;
        int[] out = new int[n * n];
        int area = factor * factor;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int r = 0;
                int g = 0;
                int b = 0;
                for (int dy = 0; dy < factor; dy++) {
                    int row = (y * factor + dy) * w + x * factor;
                    for (int dx = 0; dx < factor; dx++) {
                        int c = argb[row + dx];
                        // Alpha is ignored; every output pixel is opaque.
                        r += (c >> 16) & 255;
                        g += (c >> 8) & 255;
                        b += c & 255;
                    }
                }
                // Integer division truncates each channel's average.
                out[y * n + x] = 0xFF000000 | (r / area) << 16 | (g / area) << 8 | (b / area);
            }
        }
        return out;
    }

}
