// Stand-in for Mojang's VertexConsumer (not the real game): takes vertices; what it does with them is up to the buffer.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public interface VertexConsumer {
	VertexConsumer addVertex(float x, float y, float z);

	VertexConsumer setColor(int argb);

	default VertexConsumer setColor(float red, float green, float blue, float alpha) {
		return setColor(net.minecraft.util.FastColor.ARGB32.colorFromFloat(alpha, red, green, blue));
	}

	/** Texture coordinates: nothing is drawn, so the buffer keeps none. */
	default VertexConsumer setUv(float u, float v) {
		return this;
	}

	/** Light-map coordinates (block, sky): nothing is drawn, so the buffer keeps none. */
	default VertexConsumer setUv2(int u, int v) {
		return this;
	}

	default VertexConsumer addVertex(PoseStack.Pose pose, Vector3f v) {
		Vector3f p = pose.pose().transformPosition(v, new Vector3f());
		return addVertex(p.x, p.y, p.z);
	}
}
