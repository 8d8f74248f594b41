// Stand-in for Minecraft's GameRenderer (not the real game): holds the main camera and the light map; shaders are
// named, never compiled.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance particleShader = new ShaderInstance("particle");

    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    public static ShaderInstance getParticleShader() {
        return particleShader;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }
}
