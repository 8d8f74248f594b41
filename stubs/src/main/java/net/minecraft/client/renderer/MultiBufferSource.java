// Stand-in for Minecraft's MultiBufferSource (not the real game): hands out a vertex buffer per render pass.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType type);
}
