// Stand-in for Minecraft's ResourceManager (not the real game): the resources of the loaded packs, by id.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
}
