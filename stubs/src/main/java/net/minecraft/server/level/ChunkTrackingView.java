// Stand-in for Minecraft's ChunkTrackingView (not the real game): the chunks a player's client is sent, a square around a centre.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public interface ChunkTrackingView {
    ChunkTrackingView EMPTY = new ChunkTrackingView() {
        @Override
        public boolean contains(int x, int z, boolean includeNeighbors) {
            return false;
        }
    };

    static ChunkTrackingView of(ChunkPos center, int viewDistance) {
        return new Positioned(center, viewDistance);
    }

    boolean contains(int x, int z, boolean includeNeighbors);

    default boolean contains(ChunkPos pos) {
        return contains(pos.x, pos.z, true);
    }

    record Positioned(ChunkPos center, int viewDistance) implements ChunkTrackingView {
        /** Within a circle of the view distance around the centre (one chunk more with neighbours). */
        @Override
        public boolean contains(int x, int z, boolean includeNeighbors) {
            int range = viewDistance + (includeNeighbors ? 1 : 0);
            int dx = x - center.x;
            int dz = z - center.z;
            return (long) dx * dx + (long) dz * dz <= (long) range * range;
        }
    }
}
