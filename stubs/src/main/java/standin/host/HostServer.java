// The stand-in host's server side for worlds (not the real game): the blocks, the game time and players' data saved in
// run/world under the game directory, commands typed by players or the console, ticks, death and respawn, and the
// integrated client of --client NAME.
package standin.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

final class HostServer {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	private final Host host;
	private final Path worldDir = FMLPaths.GAMEDIR.get().resolve("run/world");
	private final List<ServerLevel> levels = new ArrayList<>();
	/** Latest data of every player seen (attachments, persistent data, advancements): read from the world folder, kept when a player leaves. */
	private final Map<UUID, JsonObject> playerData = new HashMap<>();
	private final Set<UUID> ops = new HashSet<>();
	/** The chunks each player watches, and the chunk it stood in then. */
	private final Map<UUID, Set<Long>> watched = new HashMap<>();
	private final Map<UUID, ChunkPos> watchedFrom = new HashMap<>();
	/** The view distance in chunks (--view N). */
	int viewDistance = 2;
	HostClient client;

	HostServer(Host host) {
		this.host = host;
	}

	/** --client NAME: the integrated client, and NAME joins at the world spawn. */
	void startClient(List<ModContainer> mods, String name) {
		client = new HostClient(host, mods);
		BlockPos spawn = host.level("overworld").getSharedSpawnPos();
		client.joined(host.join(name, host.level("overworld"), spawn.getX(), spawn.getY(), spawn.getZ()));
		host.print(name + " joined at " + spawn.toShortString() + " in " + host.level("overworld") + " (the integrated client's player)");
	}

	/**
	 * The overworld's generator from the world's seed (run/world/level.json; a new world takes --seed or a random one).
	 * A new world with a generator fires CreateSpawnPosition and keeps the spawn and border it gets.
	 */
	void create(ServerLevel level, HostWorld world, Long asked) {
		Path file = worldDir.resolve("level.json");
		boolean fresh = !Files.exists(file);
		JsonObject data = fresh ? new JsonObject() : read(file);
		long seed = fresh ? (asked != null ? asked : new java.util.Random().nextLong()) : data.get("seed").getAsLong();
		if (!world.overworld(level, seed)) {
			return;
		}
		if (fresh) {
			PrimaryLevelData settings = new PrimaryLevelData();
			settings.setSpawn(level.getSharedSpawnPos(), 0);
			NeoForge.EVENT_BUS.post(new LevelEvent.CreateSpawnPosition(level, settings));
			WorldBorder.Settings border = settings.getWorldBorder();
			data.addProperty("seed", seed);
			data.addProperty("spawn", text(settings.getSpawnPos()));
			data.addProperty("border", border.getCenterX() + " " + border.getCenterZ() + " " + border.getSize());
			write(file, data);
		}
		level.setDefaultSpawnPos(pos(data.get("spawn").getAsString()), 0);
		String[] border = data.get("border").getAsString().split(" ");
		level.getWorldBorder().setCenter(Double.parseDouble(border[0]), Double.parseDouble(border[1]));
		level.getWorldBorder().setSize(Double.parseDouble(border[2]));
		level.setGameTime(data.has("gameTime") ? data.get("gameTime").getAsLong() : 0);
		host.print("World seed " + seed + (fresh ? " (new world)" : "") + ", spawn " + data.get("spawn").getAsString());
	}

	/** A new level gets the blocks and the saved data (run/world/LEVEL/data.json) saved for it. */
	ServerLevel load(ServerLevel level) {
		levels.add(level);
		Path data = levelFile(level).resolveSibling("data.json");
		Map<String, CompoundTag> saved = new HashMap<>();
		if (Files.exists(data)) {
			read(data).entrySet().forEach(e -> saved.put(e.getKey(), (CompoundTag) tag(e.getValue().getAsJsonObject())));
		}
		level.setDataStorage(new DimensionDataStorage(saved, level.registryAccess()));
		Path file = levelFile(level);
		if (Files.exists(file)) {
			read(file).entrySet().forEach(e -> {
				Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(e.getValue().getAsString()));
				if (block != null) {
					level.setBlock(pos(e.getKey()), block.defaultBlockState(), 3);
				}
			});
		}
		return level;
	}

	/** The chunks within the view distance of a player who joined or crossed into a new chunk: ChunkWatchEvent.Watch for each new one. */
	void watch(ServerPlayer player) {
		ChunkPos centre = new ChunkPos(player.blockPosition());
		if (centre.equals(watchedFrom.get(player.getUUID())) || !player.isAlive()) {
			return;
		}
		Set<Long> before = watched.getOrDefault(player.getUUID(), Set.of());
		Set<Long> now = new HashSet<>();
		for (int dx = -viewDistance; dx <= viewDistance; dx++) {
			for (int dz = -viewDistance; dz <= viewDistance; dz++) {
				ChunkPos chunk = new ChunkPos(centre.x + dx, centre.z + dz);
				now.add(chunk.toLong());
				if (!before.contains(chunk.toLong())) {
					NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(player, chunk, player.serverLevel()));
				}
			}
		}
		watched.put(player.getUUID(), now);
		watchedFrom.put(player.getUUID(), centre);
	}

	/** A joining player gets the attachments, persistent data and advancements saved for it. */
	void joined(ServerPlayer player) {
		JsonObject data = playerData.get(player.getUUID());
		Path file = playerFile(player.getUUID());
		if (data == null && Files.exists(file)) {
			data = read(file);
		}
		if (data != null) {
			player.deserializeAttachments(data.getAsJsonObject("attachments"));
			CompoundTag persistent = (CompoundTag) tag(data.getAsJsonObject("persistent"));
			persistent.getAllKeys().forEach(key -> player.getPersistentData().put(key, persistent.get(key)));
			player.getAdvancements().load(data.getAsJsonObject("advancements"), host.server().getAdvancements());
		}
	}

	/** What is kept of a player: its attachments, its persistent data and its advancements. */
	private static JsonObject saved(ServerPlayer player) {
		JsonObject data = new JsonObject();
		data.add("attachments", player.serializeAttachments());
		data.add("persistent", json(player.getPersistentData()));
		data.add("advancements", player.getAdvancements().save());
		return data;
	}

	/** Logout: PlayerLoggedOutEvent, then the player is gone (its data kept for the next save). */
	void leave(ServerPlayer player) {
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		watched.remove(player.getUUID());
		watchedFrom.remove(player.getUUID());
		playerData.put(player.getUUID(), saved(player));
		host.server().getPlayerList().remove(player);
		player.disconnect();
		if (client != null && client.isLocalPlayer(player)) {
			client.left();
		}
	}

	/**
	 * Death, then respawn at the overworld's spawn as a new player object with the copy-on-death attachments and the
	 * same advancements (the player list's); its persistent data starts fresh.
	 */
	void kill(ServerPlayer dead) {
		ServerPlayer player = new ServerPlayer(host.server(), host.level("overworld"), dead.getGameProfile());
		player.copyAttachmentsOnDeath(dead);
		BlockPos spawn = host.level("overworld").getSharedSpawnPos();
		player.setPos(spawn.getX(), spawn.getY(), spawn.getZ());
		host.server().getPlayerList().remove(dead);
		host.server().getPlayerList().placeNewPlayer(player);
		if (client != null && client.isLocalPlayer(dead)) {
			client.joined(player);
		}
		host.print(dead.getGameProfile().getName() + " died and respawned at " + text(spawn) + " in " + player.level());
	}

	void op(ServerPlayer player) {
		ops.add(player.getUUID());
		host.server().getPlayerList().op(player.getGameProfile());
	}

	/** A command line typed by a player (op level 4 when opped, else 0) or by the console (level 4, at 0 64 0). */
	void command(String name, String line) {
		ServerPlayer player = name.equals("console") ? null : host.player(name);
		ServerLevel level = player == null ? host.level("overworld") : player.serverLevel();
		Vec3 at = player == null ? new Vec3(0, 64, 0) : player.position();
		int permission = player == null || ops.contains(player.getUUID()) ? 4 : 0;
		Consumer<Component> output = player == null ? text -> host.print("[console] " + Host.legacy(text)) : player::sendSystemMessage;
		host.server().getCommands().performPrefixedCommand(
				new CommandSourceStack(player, level, at, permission, host.server(), output), line);
	}

	/** n game ticks: the tasks queued for the server thread, each level's time, then the integrated client's tick. */
	void tick(int n) {
		for (int i = 0; i < n; i++) {
			host.server().runAllTasks();
			levels.forEach(ServerLevel::tickTime);
			for (ServerPlayer player : new ArrayList<>(host.server().getPlayerList().getPlayers())) {
				NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
				player.tick();
				NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
				watch(player);
			}
			if (client != null) {
				client.tick();
			}
		}
		host.print("game time " + host.level("overworld").getGameTime());
	}

	/** The blocks of every level, the game time (level.json of a world with a seed) and every player's data (online or seen this run), as JSON. */
	void save() {
		Path world = worldDir.resolve("level.json");
		if (Files.exists(world)) {
			JsonObject data = read(world);
			data.addProperty("gameTime", host.level("overworld").getGameTime());
			write(world, data);
		}
		for (ServerLevel level : levels) {
			JsonObject blocks = new JsonObject();
			level.blocks().forEach((pos, state) -> blocks.addProperty(text(pos), BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString()));
			write(levelFile(level), blocks);
			level.getDataStorage().save();
			JsonObject data = new JsonObject();
			level.getDataStorage().savedTags().forEach((name, tag) -> data.add(name, json(tag)));
			write(levelFile(level).resolveSibling("data.json"), data);
		}
		host.server().getPlayerList().getPlayers().forEach(p -> playerData.put(p.getUUID(), saved(p)));
		playerData.forEach((id, data) -> write(playerFile(id), data));
		host.print("saved " + levels.size() + " level(s) and " + playerData.size() + " player(s) to " + worldDir);
	}

	/** Server stop: every player logs out; the client is gone. */
	void close() {
		new ArrayList<>(host.server().getPlayerList().getPlayers()).forEach(this::leave);
		NetworkRegistry.client = null;
	}

	/** A saved-data tag as JSON, each value with its tag type: {"compound": {…}}, {"int": 1}, {"long_array": […]}… */
	private static JsonObject json(Tag tag) {
		JsonObject o = new JsonObject();
		if (tag instanceof CompoundTag c) {
			JsonObject m = new JsonObject();
			c.getAllKeys().forEach(k -> m.add(k, json(c.get(k))));
			o.add("compound", m);
		} else if (tag instanceof IntTag t) {
			o.addProperty("int", t.getAsInt());
		} else if (tag instanceof LongTag t) {
			o.addProperty("long", t.getAsLong());
		} else if (tag instanceof DoubleTag t) {
			o.addProperty("double", t.getAsDouble());
		} else if (tag instanceof IntArrayTag t) {
			o.add("int_array", GSON.toJsonTree(t.getAsIntArray()));
		} else if (tag instanceof LongArrayTag t) {
			o.add("long_array", GSON.toJsonTree(t.getAsLongArray()));
		}
		return o;
	}

	private static Tag tag(JsonObject o) {
		String type = o.keySet().iterator().next();
		return switch (type) {
			case "compound" -> {
				CompoundTag c = new CompoundTag();
				o.getAsJsonObject(type).entrySet().forEach(e -> c.put(e.getKey(), tag(e.getValue().getAsJsonObject())));
				yield c;
			}
			case "int" -> IntTag.valueOf(o.get(type).getAsInt());
			case "long" -> LongTag.valueOf(o.get(type).getAsLong());
			case "double" -> DoubleTag.valueOf(o.get(type).getAsDouble());
			case "int_array" -> new IntArrayTag(GSON.fromJson(o.get(type), int[].class));
			default -> new LongArrayTag(GSON.fromJson(o.get(type), long[].class));
		};
	}

	/** A block position as the world files and the console write it: "x y z". */
	private static String text(BlockPos pos) {
		return pos.getX() + " " + pos.getY() + " " + pos.getZ();
	}

	private static BlockPos pos(String text) {
		String[] xyz = text.split(" ");
		return new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
	}

	private Path levelFile(ServerLevel level) {
		return worldDir.resolve(level.dimension().location().getPath()).resolve("blocks.json");
	}

	private Path playerFile(UUID id) {
		return worldDir.resolve("playerdata").resolve(id + ".json");
	}

	private static JsonObject read(Path file) {
		try {
			return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void write(Path file, JsonObject json) {
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, GSON.toJson(json));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
