// Stand-in for Minecraft's ClientInformation (not the real game): the settings a client reports (language, view distance).
package net.minecraft.server.level;

public record ClientInformation(String language, int viewDistance) {
    /** What a client that reported nothing has. */
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2);
    }
}
