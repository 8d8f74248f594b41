// Stand-in for Minecraft's VoxelShape (not the real game): a block's outline as a union of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
	private final List<AABB> boxes;

	VoxelShape(List<AABB> boxes) {
		this.boxes = boxes;
	}

	/**
	 * Returns the stored list itself, while Minecraft's toAabbs builds a new list on each call.
	 */
	public List<AABB> toAabbs() {
		return boxes;
	}
}
