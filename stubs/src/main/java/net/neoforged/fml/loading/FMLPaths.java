// Stand-in for NeoForge's FMLPaths (not the real loader): folders below the game directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Places every folder below {@code gameDir} (the working directory when the host runs from the console). */
    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths p : values()) {
            p.absolute = gameDir.resolve(p.relative).toAbsolutePath().normalize();
        }
    }

    public Path get() {
        return absolute;
    }
}
