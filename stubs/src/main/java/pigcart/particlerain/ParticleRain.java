// Stand-in for Particle Rain's main class (not the real mod): its config and its wind.
package pigcart.particlerain;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector3f;

import pigcart.particlerain.config.ConfigData;

public class ParticleRain {
    public static final String MOD_ID = "particlerain";
    public static ConfigData config = new ConfigData();

    /** Particle Rain's own wind: along +x, stronger as the rain and thunder grow. */
    public static Vector3f getWind(double x, double y, double z) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return new Vector3f();
        }
        float strength = 0.1F * level.getRainLevel(1.0F) + 0.2F * level.getThunderLevel(1.0F);
        return new Vector3f(strength, 0.0F, 0.0F);
    }
}
