// Stand-in for Minecraft's Shapes (not the real game): builds VoxelShapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
	private Shapes() {
	}

	/**
	 * No min-above-max check, unlike the game, which throws.
	 */
	public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		return new VoxelShape(List.of(new AABB(minX, minY, minZ, maxX, maxY, maxZ)));
	}

	public static VoxelShape or(VoxelShape first, VoxelShape... others) {
		List<AABB> boxes = new ArrayList<>(first.toAabbs());
		for (VoxelShape shape : others) {
			boxes.addAll(shape.toAabbs());
		}
		return new VoxelShape(boxes);
	}
}
