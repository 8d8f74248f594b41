// Stand-in for Mojang's GlStateManager (not the real game): the OpenGL blend factors the mods name; no GL here.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    private GlStateManager() {
    }

    public enum SourceFactor {
        DST_COLOR,
        ONE,
        ONE_MINUS_SRC_ALPHA,
        SRC_ALPHA,
        ZERO
    }

    public enum DestFactor {
        ONE,
        ONE_MINUS_SRC_ALPHA,
        SRC_ALPHA,
        ZERO
    }
}
