// Stand-in for NeoForge's Dist (not the real loader): which side of the game this process plays.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
