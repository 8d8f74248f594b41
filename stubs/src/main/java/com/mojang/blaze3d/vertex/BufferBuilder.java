// Stand-in for Mojang's BufferBuilder (not the real game): counts the vertices added; build() gives a mesh, or null
// when nothing was added (as the real one).
package com.mojang.blaze3d.vertex;

import javax.annotation.Nullable;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        return this;
    }

    @Nullable
    public MeshData build() {
        return vertices == 0 ? null : new MeshData(mode, vertices);
    }
}
