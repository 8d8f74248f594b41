// Stand-in for Minecraft's LightTexture (not the real game): the light map; turning it on and off draws nothing.
package net.minecraft.client.renderer;

public class LightTexture {
    public void turnOnLightLayer() {
    }

    public void turnOffLightLayer() {
    }
}
