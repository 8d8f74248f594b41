// Stand-in for Minecraft's LightTexture (not the real game): the light map; turning it on and off draws nothing.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;
    public static final int FULL_SKY = 0xF00000;

    public void turnOnLightLayer() {
    }

    public void turnOffLightLayer() {
    }
}
