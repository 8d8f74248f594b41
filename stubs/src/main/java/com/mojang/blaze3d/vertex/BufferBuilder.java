// Stand-in for Mojang's BufferBuilder (not the real game): counts the vertices added and keeps their strongest alpha;
// build() gives a mesh, or null when nothing was added (as the real one).
package com.mojang.blaze3d.vertex;

import javax.annotation.Nullable;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private float alpha;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    /**
     * Only counts the vertex; the position is dropped, where Mojang's buffer stores it.
     */
    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        alpha = Math.max(alpha, (argb >>> 24) / 255.0F);
        return this;
    }

    @Nullable
    public MeshData build() {
        return vertices == 0 ? null : new MeshData(mode, vertices, alpha);
    }
}
