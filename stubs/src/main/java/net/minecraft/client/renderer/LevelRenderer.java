// Stand-in for Minecraft's LevelRenderer (not the real game): the world render pass (draws nothing) and the packed
// light value of a position, computed for real from the level's light.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class LevelRenderer {
    /** The world pass: nothing is drawn; weather is drawn (as nothing) in it, as the real pass does. */
    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
            LightTexture lightTexture, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        Vec3 cam = camera.getPosition();
        renderSnowAndRain(lightTexture, deltaTracker.getGameTimeDeltaPartialTick(false), cam.x, cam.y, cam.z);
    }

    private void renderSnowAndRain(LightTexture lightTexture, float partialTick, double camX, double camY, double camZ) {
    }

    /** Sky light in bits 20..23, block light in bits 4..7 (as the light map reads it). */
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = level.getBrightness(LightLayer.BLOCK, pos);
        return sky << 20 | block << 4;
    }
}
