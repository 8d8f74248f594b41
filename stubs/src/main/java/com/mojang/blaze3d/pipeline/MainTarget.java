// Stand-in for Mojang's MainTarget (not the real game): the window's frame buffer, of the window's size.
package com.mojang.blaze3d.pipeline;

public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super(true);
        resize(width, height, false);
    }
}
