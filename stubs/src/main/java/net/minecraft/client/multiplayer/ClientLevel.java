// Stand-in for Minecraft's ClientLevel (not the real game): the integrated client's view of the server level in the
// same JVM (blocks, block entities, heights, time and weather read from it); particles go to the client's particle engine, and the
// sounds the player hears are printed as "[sound] id at x y z".
package net.minecraft.client.multiplayer;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import standin.host.Host;

public class ClientLevel extends Level {
	private final Level server;

	public ClientLevel(Level server) {
		this.server = server;
	}

	public BlockState getBlockState(BlockPos pos) {
		return server.getBlockState(pos);
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return server.getBlockEntity(pos);
	}

	/** The biome the server level's biome source puts at the position (what the chunks the client gets carry). */
	public Holder<Biome> getBiome(BlockPos pos) {
		ServerChunkCache chunks = ((ServerLevel) server).getChunkSource();
		return chunks.getGenerator().getBiomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2,
				chunks.randomState().sampler());
	}

	public long getGameTime() {
		return server.getGameTime();
	}

	public int getMaxBuildHeight() {
		return server.getMaxBuildHeight();
	}

	public boolean isClientSide() {
		return true;
	}

	public long getDayTime() {
		return server.getDayTime();
	}

	public float getTimeOfDay(float partialTick) {
		return server.getTimeOfDay(partialTick);
	}

	public float getRainLevel(float partialTick) {
		return server.getRainLevel(partialTick);
	}

	public float getThunderLevel(float partialTick) {
		return server.getThunderLevel(partialTick);
	}

	public int getHeight(Heightmap.Types type, int x, int z) {
		return server.getHeight(type, x, z);
	}

	public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
		Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xd, yd, zd);
	}

	public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
			float pitch, boolean distanceDelay) {
		Host.current().print(String.format(Locale.ROOT, "[sound] %s at %.1f %.1f %.1f", sound.getLocation(), x, y, z));
	}
}
