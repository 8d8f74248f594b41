// The stand-in host's integrated client (not the real game): with --client NAME, one local player NAME on the server
// of this JVM. Each tick: the work its payloads queued, the local player's tick (PlayerTickEvent Pre/Post; a move the
// client makes goes to the server; MovementInputUpdateEvent on the held keys' impulses), animateTick of the blocks near the player, the particles, ClientTickEvent.Post, the
// HUD title, sounds and open screen ticks, then one frame: the camera angles, FOV and fog colour (printed when a mod
// changes them), the level's after-weather render stage (its draws: texture, vertices, alpha, printed when they change),
// the block entities near the player through their registered renderers (which draw nothing; the frame
// tallies the vertices per pass), the HUD layers (what each blits printed when it changes) and the open screen (what
// it drew is kept for the console's screen verb).
package standin.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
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
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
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
	/** The HUD layers in drawing order (the vanilla ones draw nothing here). */
	private final List<GuiLayerManager.NamedLayer> layers = new ArrayList<>();
	/** The fog colour of the plain day sky (until a mod changes it). */
	private static final float[] SKY_FOG = {0.75f, 0.85f, 1.0f};
	/**
	 * What a frame last printed by label: the FOV (the options' 70 degrees at first), the fog colour, the after-weather
	 * stage's draws and each HUD layer's blits.
	 */
	private final Map<String, String> printed = new HashMap<>(Map.of("[fov]", "70.00",
			"[fog] colour", fog(SKY_FOG[0], SKY_FOG[1], SKY_FOG[2])));
	/** The frames rendered. */
	private int renderTick;
	/** What the open screen drew in the last frame. */
	private List<GuiGraphics.Drawn> screenDrawn = List.of();
	/** Where the mouse is (the console's mouse verb moves it); off the window at first. */
	private double mouseX = -1;
	private double mouseY = -1;

	/** After registration: the client's mod-bus events; the local player joins next (HostServer). */
	HostClient(Host host, List<ModContainer> mods) {
		this.host = host;
		Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers = new HashMap<>();
		layers.add(new GuiLayerManager.NamedLayer(VanillaGuiLayers.CAMERA_OVERLAYS, (g, delta) -> {}));
		for (ModContainer mod : mods) {
			mod.getEventBus().post(new RegisterKeyMappingsEvent(mc.options));
			mod.getEventBus().post(new RegisterGuiLayersEvent(layers));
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
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(mc.player));
		input(mc.player.input);
		mc.player.tick();
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(mc.player));
		if (mc.player.distanceToSqr(serverPlayer) > 1e-4) { // the client moved its own player: the server follows
			serverPlayer.setPos(mc.player.getX(), mc.player.getY(), mc.player.getZ());
			host.print(String.format(Locale.ROOT, "[%s] moved by the client to %.2f %.2f %.2f",
					serverPlayer.getGameProfile().getName(), mc.player.getX(), mc.player.getY(), mc.player.getZ()));
		}
		BlockPos feet = mc.player.blockPosition();
		List<BlockEntity> near = new ArrayList<>();
		for (int x = -NEAR; x <= NEAR; x++) { // column by column: the terrain keeps the last column it computed
			for (int z = -NEAR; z <= NEAR; z++) {
				for (int y = -NEAR; y <= NEAR; y++) {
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
		mc.gui.tick();
		mc.getSoundManager().tick(false);
		if (mc.screen != null) {
			mc.screen.tick();
		}
		frame(near);
		String made = mc.particleEngine.drainMade();
		if (!made.isEmpty()) {
			host.print("[particles] " + made + " (" + mc.particleEngine.particles().size() + " alive)");
		}
	}

	/** The keys held give the impulses (as KeyboardInput.tick); listeners of MovementInputUpdateEvent may change them. */
	private void input(Input in) {
		float forward = in.up == in.down ? 0 : in.up ? 1 : -1;
		float left = in.left == in.right ? 0 : in.left ? 1 : -1;
		in.forwardImpulse = forward;
		in.leftImpulse = left;
		NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(mc.player, in));
		if (in.forwardImpulse != forward || in.leftImpulse != left) {
			host.print(String.format(Locale.ROOT, "[input] forward %.2f left %.2f (keys %.0f %.0f)",
					in.forwardImpulse, in.leftImpulse, forward, left));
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
		ViewportEvent.ComputeFov fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(0, 70.0, true));
		show("[fov]", String.format(Locale.ROOT, "%.2f", fov.getFOV()));
		ViewportEvent.ComputeFogColor fog = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(0, SKY_FOG[0], SKY_FOG[1], SKY_FOG[2]));
		show("[fog] colour", fog(fog.getRed(), fog.getGreen(), fog.getBlue()));
		mc.gameRenderer.getMainCamera().setup(mc.level, mc.player, false, false, 0);
		BufferUploader.drainDrawn();
		NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER, mc.levelRenderer,
				renderTick++, DeltaTracker.ZERO, mc.gameRenderer.getMainCamera()));
		String weather = String.join("; ", BufferUploader.drainDrawn());
		show("[weather]", weather.isEmpty() ? "nothing" : weather);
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
		for (GuiLayerManager.NamedLayer layer : layers) {
			GuiGraphics g = new GuiGraphics(mc);
			layer.layer().render(g, DeltaTracker.ZERO);
			String drew = g.drawn().stream().map(HostClient::describe).collect(Collectors.joining("; "));
			show("[hud] " + layer.name() + ":", drew.isEmpty() ? "nothing" : drew);
		}
		renderScreen();
	}

	/** One frame of the open screen at the mouse position; what it drew is kept (drawn()). */
	public void renderScreen() {
		Screen screen = mc.screen;
		if (screen == null) {
			screenDrawn = List.of();
			return;
		}
		GuiGraphics g = new GuiGraphics(mc);
		screen.render(g, (int) mouseX, (int) mouseY, 0);
		screenDrawn = g.drawn();
	}

	/** What the open screen drew in the last frame. */
	public List<GuiGraphics.Drawn> drawn() {
		return screenDrawn;
	}

	/** The mouse moves to x y (GUI-scaled pixels). */
	public void moveMouse(double x, double y) {
		mouseX = x;
		mouseY = y;
	}

	/** Prints "LABEL text" when the text differs from what was last printed under that label ("nothing" at first). */
	private void show(String label, String now) {
		if (!now.equals(printed.getOrDefault(label, "nothing"))) {
			host.print(label + " " + now);
			printed.put(label, now);
		}
	}

	private static String fog(float red, float green, float blue) {
		return String.format(Locale.ROOT, "%.2f %.2f %.2f", red, green, blue);
	}

	/** A text drawn as "text" at x y; a blit as its texture with the colour when not plain white. */
	static String describe(GuiGraphics.Drawn d) {
		if (d.texture() == null) {
			return "\"" + d.text() + "\" at " + d.x() + " " + d.y();
		}
		float[] c = d.colour();
		String colour = c[0] == 1 && c[1] == 1 && c[2] == 1 && c[3] == 1 ? ""
				: String.format(Locale.ROOT, " colour %.2f %.2f %.2f alpha %.2f", c[0], c[1], c[2], c[3]);
		return "blit " + d.texture() + " " + d.width() + "x" + d.height() + colour;
	}
}
