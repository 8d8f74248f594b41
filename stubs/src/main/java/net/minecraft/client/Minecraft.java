// Stand-in for Minecraft's client (not the real game): the integrated client's state the mods read; the host's
// client loop (net.neoforged.fml.host.HostClient) fills it and drives its ticks.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
	private static Minecraft instance;

	public final Options options = new Options();
	public final ParticleEngine particleEngine = new ParticleEngine();
	public ClientLevel level;
	public LocalPlayer player;
	private final Queue<Runnable> tasks = new ArrayDeque<>();

	public Minecraft() {
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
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
