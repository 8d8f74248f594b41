// Stand-in for Mojang's BufferUploader (not the real game): draws a built mesh with the current shader (nothing drawn);
// each draw is noted (texture, vertices, strongest alpha) for the host to print.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.systems.RenderSystem;

public class BufferUploader {
    private static final List<String> drawn = new ArrayList<>();

    private BufferUploader() {
    }

    public static void drawWithShader(MeshData mesh) {
        drawn.add(String.format(Locale.ROOT, "%s %d vertices alpha %.2f",
                RenderSystem.shaderTextureLocation(0), mesh.vertexCount(), mesh.alpha));
        mesh.close();
    }

    /** The draws since the last call (host only), and forgets them. */
    public static List<String> drainDrawn() {
        List<String> out = List.copyOf(drawn);
        drawn.clear();
        return out;
    }
}
