// The stand-in host's integrated client (not the real game): with --client NAME, one local player NAME on the server
// of this JVM. Each tick: the work its payloads queued, animateTick of the blocks near the player, the particles,
// ClientTickEvent.Post, then one frame: the camera angles (printed when a mod changes them) and the block entities
// near the player through their registered renderers (which draw nothing; the frame tallies the vertices per pass).
package standin.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class HostClient implements NetworkRegistry.ClientConnection {
	/** Blocks (and block entities) within this many blocks of the player get animateTick (and are rendered). */
	static final int NEAR = 16;

	private final Host host;
	private final Minecraft mc = new Minecraft();
	private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
	/** Vertices per render pass in the last frame (the passes asked for, even with none). */
	private final Map<String, Integer> frame = new LinkedHashMap<>();
	private ServerPlayer serverPlayer;
	private Level shown;
	private boolean shaken;

	/** After registration: the client's mod-bus events; the local player joins next (HostServer). */
	HostClient(Host host, List<ModContainer> mods) {
		this.host = host;
		Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new HashMap<>();
		for (ModContainer mod : mods) {
			mod.getEventBus().post(new EntityRenderersEvent.RegisterRenderers(providers));
			mod.getEventBus().post(new RegisterParticleProvidersEvent(mc.particleEngine));
		}
		BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
		providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
		NetworkRegistry.client = this;
	}

	/** The local player joined the server as {@code player}. */
	void joined(ServerPlayer player) {
		serverPlayer = player;
		shown = player.level();
		mc.level = new ClientLevel(player.level());
		mc.player = new LocalPlayer(mc.level, player.getGameProfile());
		mc.particleEngine.setLevel(mc.level);
	}

	/** The local player leaves (leave NAME, quit). */
	void left() {
		if (mc.player != null) {
			NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
		}
		mc.player = null;
		mc.level = null;
		serverPlayer = null;
	}

	@Override
	public boolean isLocalPlayer(ServerPlayer player) {
		return player == serverPlayer;
	}

	@Override
	public void enqueueWork(Runnable task) {
		mc.execute(task);
	}

	public Minecraft minecraft() {
		return mc;
	}

	public Map<String, Integer> lastFrame() {
		return frame;
	}

	/** One client tick, after the server's. */
	void tick() {
		if (serverPlayer == null) {
			return;
		}
		if (serverPlayer.level() != shown) { // another dimension: a new client level, as the real client makes
			joined(serverPlayer);
		}
		mc.runAllTasks();
		mc.player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
		BlockPos feet = mc.player.blockPosition();
		List<BlockEntity> near = new ArrayList<>();
		for (int x = -NEAR; x <= NEAR; x++) {
			for (int y = -NEAR; y <= NEAR; y++) {
				for (int z = -NEAR; z <= NEAR; z++) {
					BlockPos pos = new BlockPos(feet.getX() + x, feet.getY() + y, feet.getZ() + z);
					BlockState state = mc.level.getBlockState(pos);
					if (!state.isAir()) {
						state.getBlock().animateTick(state, mc.level, pos, mc.level.random);
						BlockEntity be = mc.level.getBlockEntity(pos);
						if (be != null) {
							near.add(be);
						}
					}
				}
			}
		}
		mc.particleEngine.tick();
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
		frame(near);
		String made = mc.particleEngine.drainMade();
		if (!made.isEmpty()) {
			host.print("[particles] " + made + " (" + mc.particleEngine.particles().size() + " alive)");
		}
	}

	@SuppressWarnings("unchecked")
	private void frame(List<BlockEntity> near) {
		ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(0, 0, 0, 0));
		boolean moved = angles.getYaw() != 0 || angles.getPitch() != 0 || angles.getRoll() != 0;
		if (moved || shaken) {
			host.print(moved ? String.format(Locale.ROOT, "[camera] yaw %.2f pitch %.2f roll %.2f",
					angles.getYaw(), angles.getPitch(), angles.getRoll()) : "[camera] settled");
		}
		shaken = moved;
		frame.clear();
		MultiBufferSource buffers = type -> {
			String pass = type.toString();
			frame.putIfAbsent(pass, 0);
			return new VertexConsumer() {
				@Override
				public VertexConsumer addVertex(float x, float y, float z) {
					frame.merge(pass, 1, Integer::sum);
					return this;
				}

				@Override
				public VertexConsumer setColor(int argb) {
					return this;
				}
			};
		};
		Vec3 camera = mc.player.getEyePosition(0);
		for (BlockEntity be : near) {
			BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) renderers.get(be.getType());
			if (renderer != null && renderer.shouldRender(be, camera)) {
				PoseStack pose = new PoseStack();
				BlockPos pos = be.getBlockPos();
				pose.translate((float) (pos.getX() - camera.x), (float) (pos.getY() - camera.y), (float) (pos.getZ() - camera.z));
				renderer.render(be, 0, pose, buffers, 0xF000F0, 0);
			}
		}
	}
}
