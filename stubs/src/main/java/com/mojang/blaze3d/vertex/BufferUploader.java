// Stand-in for Mojang's BufferUploader (not the real game): draws a built mesh with the current shader (nothing drawn).
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }
}
