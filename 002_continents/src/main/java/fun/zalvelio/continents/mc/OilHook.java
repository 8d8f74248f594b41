package fun.zalvelio.continents.mc;

import com.mojang.logging.LogUtils;

import fun.zalvelio.continents.core.OilFields;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * Oil amounts for Create: Diesel Generators, following the continental layout: oil on
 * islands and seas, none on continents.
 */
public final class OilHook {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Whether the oil notice has been logged. */
    private static volatile boolean announced;

    private OilHook() {}

    /**
     * The oil amount of a chunk, or null when oil is disabled, outside the overworld, or
     * when the level has no continents generator.
     */
    @Nullable
    public static Integer amount(ServerLevel level, ChunkPos chunk) {
        // Config and dimension are checked first, before the generator is looked up.
        if (!Config.OIL_ENABLED.get() || level.dimension() != Level.OVERWORLD) return null;
        var found = ContinentsAccess.find(level);
        if (found == null) return null;
        // The flag only limits the notice to about once. Concurrent first calls may each log it.
        if (!announced) {
            announced = true;
            LOGGER.info("Taken Realm Continents: oil of Create: Diesel Generators follows the islands and seas (none on continents)");
        }
        return ContinentsAccess.oil(found).amount(chunk.x, chunk.z, settings());
    }

    /**
     * Built fresh from config on each call, so config changes take effect on the next lookup. The
     * map caches compare these settings by equals.
     */
    static OilFields.Settings settings() {
        return new OilFields.Settings(
                Config.OIL_OCEAN_CHANCE.get(),
                Config.OIL_SEA_CHANCE.get(),
                Config.OIL_ISLAND_CHANCE.get(),
                Config.OIL_OCEAN_AMOUNT.get(),
                Config.OIL_SEA_AMOUNT.get(),
                Config.OIL_ISLAND_AMOUNT.get());
    }
}
