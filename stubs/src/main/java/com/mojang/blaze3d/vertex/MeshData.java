// Stand-in for Mojang's MeshData (not the real game): a built batch of vertices, ready to draw (nothing is drawn).
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final VertexFormat.Mode mode;
    private final int vertexCount;
    /** The strongest vertex alpha in the batch (what the host prints of a draw). */
    final float alpha;

    MeshData(VertexFormat.Mode mode, int vertexCount, float alpha) {
        this.mode = mode;
        this.vertexCount = vertexCount;
        this.alpha = alpha;
    }

    int vertexCount() {
        return vertexCount;
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return "MeshData[" + mode + ", " + vertexCount + " vertices]";
    }
}
