/*
 * Holds fixed constants: the program's display name, a core version number and a default
 * spawn-island name. Also derives a world seed from a configuration string by hashing it with the
 * shared Hash helper.
 */
package fun.zalvelio.continents.core;

import fun.zalvelio.continents.core.noise.Hash;

public final class ContinentsInfo {
    public static final String NAME = "Taken Realm Continents";
    public static final int CORE_VERSION = 2;

    /** Default name of the spawn island. */
    public static final String DEFAULT_SPAWN_ISLAND_NAME = "Остров Первого Причала";

    private ContinentsInfo() {}

    public static long seedFromNoiseState(String parityConfig) {
        return Hash.ofString(parityConfig);
    }
}
