// Stand-in for Mojang's PoseStack (not the real game): a stack of transforms kept with JOML, nothing is drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
	private final Deque<Pose> poses = new ArrayDeque<>(java.util.List.of(new Pose(new Matrix4f(), new Matrix3f())));

	public void pushPose() {
		Pose top = poses.getLast();
		poses.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
	}

	public void popPose() {
		poses.removeLast();
	}

	public void translate(float x, float y, float z) {
		poses.getLast().pose.translate(x, y, z);
	}

	public void translate(double x, double y, double z) {
		translate((float) x, (float) y, (float) z);
	}

	/** Scales the pose; the normal matrix gets the inverse scale (only the signs when the scale is uniform). */
	public void scale(float x, float y, float z) {
		Pose top = poses.getLast();
		top.pose.scale(x, y, z);
		if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
			if (x < 0.0F || y < 0.0F || z < 0.0F) {
				top.normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
			}
		} else {
			// Unlike Mojang's PoseStack, this inverse scale is not renormalised to determinant 1.
			top.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
		}
	}

	public void mulPose(Quaternionf rotation) {
		poses.getLast().pose.rotate(rotation);
		poses.getLast().normal.rotate(rotation);
	}

	public Pose last() {
		return poses.getLast();
	}

	public record Pose(Matrix4f pose, Matrix3f normal) {
	}
}
