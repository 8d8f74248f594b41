// Stand-in for Mojang's NativeImage (not the real game): an image in memory, backed by a BufferedImage; pixels are
// read and written as ABGR ints like the real one.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.function.IntUnaryOperator;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final Format format;
    private final BufferedImage image;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.format = format;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public Format format() {
        return format;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getPixelRGBA(int x, int y) {
        return swapRedBlue(image.getRGB(x, y));
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        image.setRGB(x, y, swapRedBlue(abgr));
    }

    public void applyToAllPixels(IntUnaryOperator function) {
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                setPixelRGBA(x, y, function.applyAsInt(getPixelRGBA(x, y)));
            }
        }
    }

    /** Writes the image as PNG (the host's {@code textures DIR}). */
    public void writeToFile(Path path) throws IOException {
        ImageIO.write(image, "png", path.toFile());
    }

    @Override
    public void close() {
    }

    /** ABGR to ARGB and back: the red and blue bytes change places. */
    private static int swapRedBlue(int colour) {
        return colour & 0xFF00FF00 | (colour & 0xFF) << 16 | colour >> 16 & 0xFF;
    }

    public enum Format {
        RGBA
    }
}
