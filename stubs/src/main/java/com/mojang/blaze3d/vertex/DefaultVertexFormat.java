// Stand-in for Mojang's DefaultVertexFormat (not the real game): the vertex layouts the mods name.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat PARTICLE = new VertexFormat("particle");

    private DefaultVertexFormat() {
    }
}
