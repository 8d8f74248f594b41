/*
 * A textured, full-bright particle whose colour, lifetime, drag and size come from
 * EnergyParticleOptions. The Provider builds one per spawn request, the constructor fixes its
 * starting state, and each tick recomputes alpha and size from age alone.
 */
package fun.zalvelio.cores.client;

import fun.zalvelio.cores.particle.EnergyParticleOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;

/**
 * Per-particle textured quad for {@link EnergyParticleOptions}. Over its lifetime it tweens
 * alpha 0→1 (fade-in, 15% of life) →0.1 and scale ×1→0.5, gravity-less with the options' drag.
 */
public class EnergyParticle extends TextureSheetParticle {

    private final float baseSize;

    protected EnergyParticle(ClientLevel level, double x, double y, double z,
                             double xd, double yd, double zd,
                             EnergyParticleOptions options, SpriteSet sprites) {
        super(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        // Lifetime is floored at 1 so the age/lifetime ratio in tick never divides by zero.
        this.lifetime = Math.max(1, options.lifetime());
        // friction is the per-tick velocity multiplier of the base tick; with gravity zero and
        // physics off the particle coasts on its spawn velocity, slowing by drag, and passes
        // through blocks.
        this.friction = options.drag();
        this.gravity = 0f;
        this.hasPhysics = false;

        // Packed RGB: bits 16–23 red, 8–15 green, 0–7 blue, each scaled to 0–1; any alpha byte is
        // ignored.
        int color = options.color();
        this.rCol = ((color >> 16) & 0xFF) / 255f;
        this.gCol = ((color >> 8) & 0xFF) / 255f;
        this.bCol = (color & 0xFF) / 255f;

        this.baseSize = 0.08f * options.scale();
        this.quadSize = this.baseSize;
        this.alpha = 0f; // first tick sets the real value
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick runs first, so age has already advanced. Worked: lifetime 20, age 3 gives k
        // 0.15 and alpha 1; age 20 gives k 1, alpha 0.1 and size half of baseSize.
        float k = (float) this.age / this.lifetime;
        // Quick fade-in to 1, then ease down to 0.1; scale eases 1 → 0.5.
        this.alpha = k < 0.15f ? k / 0.15f : 1f - (k - 0.15f) / 0.85f * 0.9f;
        this.quadSize = this.baseSize * (1f - 0.5f * k);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Ignores world light so the tint shows at full brightness even in darkness.
        return LightTexture.FULL_BRIGHT;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<EnergyParticleOptions> {
        @Override
        public Particle createParticle(EnergyParticleOptions options, ClientLevel level,
                                       double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new EnergyParticle(level, x, y, z, xd, yd, zd, options, sprites);
        }
    }
}
