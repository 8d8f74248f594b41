// Stand-in for Minecraft's client (not the real game): the integrated client's state the mods read; the host's
// client loop (net.neoforged.fml.host.HostClient) fills it and drives its ticks.
package net.minecraft.client;

import java.io.File;
import java.net.URL;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public class Minecraft {
	private static Minecraft instance;

	public final Options options = new Options();
	public final ParticleEngine particleEngine = new ParticleEngine();
	public ClientLevel level;
	public LocalPlayer player;
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>(); // execute is called from worker threads too
	public final GameRenderer gameRenderer = new GameRenderer();
	public final LevelRenderer levelRenderer = new LevelRenderer();
	private final Window window = new Window();
	private final TextureManager textureManager = new TextureManager();
	private final SoundManager soundManager = new SoundManager();
	public final Font font = new Font();
	public final Gui gui = new Gui(this);
	/** The open screen, or null in game. */
	@Nullable
	public Screen screen;
	/** The client's resources: the files under assets/ on the class path (the loaded mods' own assets). */
	private final ResourceManager resourceManager = location -> {
		URL url = Minecraft.class.getClassLoader()
				.getResource("assets/" + location.getNamespace() + "/" + location.getPath());
		return url == null ? Optional.empty() : Optional.of(new Resource(null, url::openStream));
	};

	/** The game folder (screenshots go below it): the host's game directory. */
	public final File gameDirectory = FMLPaths.GAMEDIR.get() != null ? FMLPaths.GAMEDIR.get().toFile() : new File(".");
	private final RenderTarget mainRenderTarget = new MainTarget(window.getWidth(), window.getHeight());

	public Minecraft() {
		instance = this;
	}

	/** The integrated server this client runs in its own process, when the running server is one. */
	@Nullable
	public IntegratedServer getSingleplayerServer() {
		return ServerLifecycleHooks.getCurrentServer() instanceof IntegratedServer server ? server : null;
	}

	public RenderTarget getMainRenderTarget() {
		return mainRenderTarget;
	}

	/** Closes the game: the client stops, and with it its integrated server. */
	public void stop() {
		IntegratedServer server = getSingleplayerServer();
		if (server != null) {
			server.halt(false);
		}
	}

	public static Minecraft getInstance() {
		return instance;
	}

	/** Fabulous graphics (the transparency shader) is off, as the default graphics mode. */
	public static boolean useShaderTransparency() {
		return false;
	}

	public Window getWindow() {
		return window;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	/** The local player's connection, or null when not in a world. */
	@Nullable
	public ClientPacketListener getConnection() {
		return player == null ? null : player.connection;
	}

	/** Closes the open screen (removed) and opens the new one (added, then init at the window's GUI-scaled size). */
	public void setScreen(@Nullable Screen guiScreen) {
		if (screen != null) {
			screen.removed();
		}
		screen = guiScreen;
		if (guiScreen != null) {
			guiScreen.added();
			guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
		}
	}

	/** No pause screen exists on this client, so the game never pauses. */
	public boolean isPaused() {
		return false;
	}

	/** Queues work for the client thread; it runs at the start of the next client tick. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	public void runAllTasks() {
		for (Runnable task; (task = tasks.poll()) != null; ) {
			task.run();
		}
	}
}
