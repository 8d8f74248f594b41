// Stand-in for Minecraft's WorldBorder (not the real game): a square border around a centre (not shrinking over time here).
package net.minecraft.world.level.border;

public class WorldBorder {
    /** The largest border the game allows (its default size). */
    public static final double MAX_SIZE = 5.999997E7F;

    private final int absoluteMaxSize = 29999984;
    private double centerX;
    private double centerZ;
    private double size = MAX_SIZE;

    /**
     * This stub tells no listeners; the game's border notifies its listeners of each new centre or
     * size.
     */
    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    /** The border as the world's settings save it. */
    public Settings createSettings() {
        return new Settings(centerX, centerZ, size);
    }

    /** Takes the centre and size of saved settings. */
    public void applySettings(Settings settings) {
        setCenter(settings.getCenterX(), settings.getCenterZ());
        setSize(settings.getSize());
    }

    public double getMinX() {
        return Math.max(centerX - size / 2.0, -absoluteMaxSize);
    }

    public double getMinZ() {
        return Math.max(centerZ - size / 2.0, -absoluteMaxSize);
    }

    public double getMaxX() {
        return Math.min(centerX + size / 2.0, absoluteMaxSize);
    }

    public double getMaxZ() {
        return Math.min(centerZ + size / 2.0, absoluteMaxSize);
    }

    /** A border's centre and size, as saved with the world. */
    public static class Settings {
        private final double centerX;
        private final double centerZ;
        private final double size;

        Settings(double centerX, double centerZ, double size) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.size = size;
        }

        public double getCenterX() {
            return centerX;
        }

        public double getCenterZ() {
            return centerZ;
        }

        public double getSize() {
            return size;
        }
    }
}
