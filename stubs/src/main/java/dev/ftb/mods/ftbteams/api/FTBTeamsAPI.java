// Stand-in for FTB Teams' FTBTeamsAPI (not the real mod): entry point to the team manager, set when the mod loads.
package dev.ftb.mods.ftbteams.api;

import java.util.Objects;

public final class FTBTeamsAPI {
    private static API instance;

    private FTBTeamsAPI() {}

    public static API api() {
        return Objects.requireNonNull(instance, "FTB Teams is not loaded");
    }

    /** Called by the mod when it loads. */
    public static void _init(API api) {
        instance = api;
    }

    public interface API {
        boolean isManagerLoaded();

        TeamManager getManager();
    }
}
