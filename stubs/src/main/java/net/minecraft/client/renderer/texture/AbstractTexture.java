// Stand-in for Minecraft's AbstractTexture (not the real game): a texture with its filter settings; nothing is uploaded.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    protected boolean blur;
    protected boolean mipmap;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    public void releaseId() {
    }

    @Override
    public void close() {
    }
}
