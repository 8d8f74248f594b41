// Stand-in for NeoForge's FMLEnvironment (not the real loader): the side the host plays, set at start.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * This field can be reassigned and starts as the server, while NeoForge's is final and set
     * from the launch target.
     */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}
}
