// Stand-in for Create: Diesel Generators' OilChunksSavedData (not the real mod): its own plain oil amount per chunk.
package com.jesz.createdieselgenerators.world;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class OilChunksSavedData {
    /** One chunk in ten holds oil, 500 to 2000 units, from a hash of the chunk position. */
    public static int getBaseOilAmount(ServerLevel level, ChunkPos chunk) {
        long h = chunk.toLong() * 0x9E3779B97F4A7C15L;
        h ^= h >>> 29;
        int roll = (int) Math.floorMod(h, 1000L);
        return roll < 100 ? 500 + roll * 15 : 0;
    }
}
