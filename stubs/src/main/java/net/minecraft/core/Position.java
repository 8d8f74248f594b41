// Stand-in for Minecraft's Position (not the real game): a point in the world.
package net.minecraft.core;

public interface Position {
	double x();

	double y();

	double z();
}
