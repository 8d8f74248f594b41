// Stand-in for Minecraft's ParticleOptions (not the real game): one particle to spawn, with its type's settings.
package net.minecraft.core.particles;

public interface ParticleOptions {
	ParticleType<?> getType();
}
