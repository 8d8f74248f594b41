// Stand-in for Mojang's MeshData (not the real game): a built batch of vertices, ready to draw (nothing is drawn).
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final VertexFormat.Mode mode;
    private final int vertexCount;

    MeshData(VertexFormat.Mode mode, int vertexCount) {
        this.mode = mode;
        this.vertexCount = vertexCount;
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "MeshData[" + mode + ", " + vertexCount + " vertices]";
    }
}
