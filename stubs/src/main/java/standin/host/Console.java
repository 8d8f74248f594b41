// The stand-in host's console verbs (not the real game): one line each, typed on standard input or run by tests.
package standin.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.blaze3d.platform.InputConstants;
import com.zerog.neoessentials.chat.MuteManager;

import dev.ftb.mods.ftbteams.FTBTeams;
import me.lucko.luckperms.neoforge.LPNeoForgeBootstrap;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * A verb is a name, its usage and a body getting the host and the line's words; adding one is one {@code verb(…)}
 * call below. Wrong input throws IllegalArgumentException, printed as "error: … (usage: …)".
 */
final class Console {
    /**
     * A verb's action gets the host and the words after the verb, and reports through host.print.
     * Any IllegalArgumentException it throws, including NumberFormatException from
     * Integer.parseInt or Double.parseDouble, is caught by run and printed with the verb's usage.
     */
    @FunctionalInterface
    interface Body {
        void run(Host host, Words words);
    }

    /**
     * The usage text is printed by help and appended to every error line for this verb.
     */
    private record Verb(String usage, Body body) {}

    /**
     * Insertion order is kept, so help lists verbs in the order the static block registers them.
     * Registering a name twice replaces its body but keeps its first position.
     */
    private static final Map<String, Verb> VERBS = new LinkedHashMap<>();

    static {
        verb("help", "", (h, w) -> VERBS.forEach((name, v) -> h.print("  " + name + " " + v.usage())));
        // The optional level is word 5, so it can only follow a full x y z. With NAME alone, the
        // player joins at that level's shared spawn; "join Bob 0 64 0 nether" gives words [Bob, 0,
        // 64, 0, nether] and joins at 0 64 0 in nether.
        verb("join", "NAME [x y z [level]]   (default the world spawn in overworld)", (h, w) -> {
            String level = w.size() > 4 ? w.get(4) : "overworld";
            BlockPos spawn = h.level(level).getSharedSpawnPos();
            // Any word after the name makes this a position, so "join Bob 5" fails with "missing
            // word 3" instead of falling back to the spawn.
            double[] at = w.size() > 1 ? w.position(1) : new double[] {spawn.getX(), spawn.getY(), spawn.getZ()};
            h.join(w.get(0), h.level(level), at[0], at[1], at[2]);
            h.print(w.get(0) + " joined at " + text(at) + " in " + h.level(level));
        });
        verb("leave", "NAME", (h, w) -> {
            h.game.leave(h.player(w.get(0)));
            h.print(w.get(0) + " left");
        });
        verb("tp", "NAME x y z [level]", (h, w) -> {
            ServerPlayer p = h.player(w.get(0));
            double[] at = w.position(1);
            // Without a level word the player stays in their current level; yaw and pitch are
            // reset to 0 on every teleport.
            p.teleportTo(w.size() > 4 ? h.level(w.get(4)) : (ServerLevel) p.level(), at[0], at[1], at[2], 0, 0);
            h.print(w.get(0) + " is at " + text(at) + " in " + p.level());
        });
        // rest(1, null) makes the chat text required and keeps its inner spacing exactly as typed.
        verb("say", "NAME text…   (chat line typed by the player)", (h, w) -> h.chat(h.player(w.get(0)), w.rest(1, null)));
        verb("lp", "NAME prefix|suffix text…   (LuckPerms meta, e.g. &c[Admin])", (h, w) -> {
            String key = w.get(1);
            if (!key.equals("prefix") && !key.equals("suffix")) {
                throw new IllegalArgumentException("prefix or suffix, not " + key);
            }
            // installed throws before the meta is set when luckperms is not loaded, so the player
            // name is only turned into a UUID for a loaded mod. The value is the rest of the line,
            // so a prefix such as "&c[Admin] " keeps its inner spaces.
            LPNeoForgeBootstrap.setMeta(Host.uuidOf(installed("luckperms", w.get(0))), key, w.rest(2, null));
            h.print(w.get(0) + "'s " + key + " is " + w.rest(2, null));
        });
        verb("party", "NAME member…   (FTB Teams party)", (h, w) -> {
            // Every word after the first is turned into a member UUID by name, in the order typed.
            List<UUID> members = new ArrayList<>();
            for (int i = 1; i < w.size(); i++) {
                members.add(Host.uuidOf(w.get(i)));
            }
            FTBTeams.makeParty(installed("ftbteams", w.get(0)), members);
            h.print("party " + w.get(0) + ": " + w.rest(1, null));
        });
        verb("mute", "NAME   (NeoEssentials mute)", (h, w) -> {
            MuteManager.mute(Host.uuidOf(installed("neoessentials", w.get(0))));
            h.print(w.get(0) + " is muted");
        });
        verb("setblock", "x y z id [level]   (e.g. trcores:core_small_blue; minecraft:air clears)", (h, w) -> {
            // ResourceLocation.parse accepts an id without a namespace as minecraft:, so "stone"
            // and "minecraft:stone" name the same block.
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w.get(3)));
            if (block == null) {
                throw new IllegalArgumentException("unknown block " + w.get(3));
            }
            ServerLevel level = h.level(w.size() > 4 ? w.get(4) : "overworld");
            // Flag 3 combines the vanilla flags for updating neighbours (1) and sending the change
            // to clients (2).
            level.setBlock(blockPos(w, 0), block.defaultBlockState(), 3);
            // The printed position is the words as typed, not the block position. For example
            // "setblock 1.5 64 -0.5 …" prints "1.5 64 -0.5" but sets the block at 1 64 -1.
            h.print(w.get(3) + " set at " + text(w.position(0)) + " in " + level);
        });
        verb("use", "NAME x y z   (right-click the block with an empty hand)", (h, w) -> {
            ServerPlayer p = h.player(w.get(0));
            BlockPos pos = blockPos(w, 1);
            BlockState state = p.level().getBlockState(pos);
            // The hit is placed at the block's centre, and the result of the block's own use
            // handling is printed as returned.
            InteractionResult result = state.useWithoutItem(p.level(), p, new BlockHitResult(Vec3.atCenterOf(pos), pos));
            h.print(w.get(0) + " used " + state + " at " + text(w.position(1)) + ": " + result);
        });
        verb("give", "NAME item   (into the main hand, e.g. minecraft:mushroom_stew)", (h, w) -> {
            // The main hand is replaced, not added to, with a single item.
            h.player(w.get(0)).setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(w.get(1))));
            h.print(w.get(0) + " holds " + w.get(1));
        });
        verb("wear", "NAME head|chest|legs|feet item   (minecraft:air takes it off)", (h, w) -> {
            // Only the four armour slots are accepted; the lower-case word is upper-cased to the
            // enum name, e.g. head to HEAD.
            EquipmentSlot slot = switch (w.get(1)) {
                case "head", "chest", "legs", "feet" -> EquipmentSlot.valueOf(w.get(1).toUpperCase(java.util.Locale.ROOT));
                default -> throw new IllegalArgumentException("no equipment slot " + w.get(1));
            };
            Item item = item(w.get(2));
            // Air is turned into ItemStack.EMPTY so the slot is cleared rather than holding an air
            // stack.
            h.player(w.get(0)).setItemSlot(slot, item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item));
            h.print(w.get(0) + " wears " + w.get(2) + " on " + w.get(1));
        });
        verb("drink", "NAME item [water]   (finishes using it: LivingEntityUseItemEvent.Finish, the result back in the hand;"
                + " water: a water bottle, e.g. minecraft:potion water)", (h, w) -> {
            ServerPlayer p = h.player(w.get(0));
            // "water" counts only as the third word; "drink Bob minecraft:potion water" builds a
            // water bottle, any other item is a plain stack of one.
            ItemStack stack = w.size() > 2 && w.get(2).equals("water") ? PotionContents.createItemStack(item(w.get(1)), Potions.WATER)
                    : new ItemStack(item(w.get(1)));
            p.setItemInHand(InteractionHand.MAIN_HAND, stack);
            // The order matters: the stack is in the hand before finishUsingItem runs, and its
            // result goes into the Finish event. The event's result stack, which listeners may
            // replace, is what goes back into the hand and is printed.
            LivingEntityUseItemEvent.Finish finish = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(p, stack,
                    stack.getUseDuration(p), stack.finishUsingItem(p.level(), p)));
            p.setItemInHand(InteractionHand.MAIN_HAND, finish.getResultStack());
            h.print(w.get(0) + " finished using " + w.get(1) + "; in hand: "
                    + BuiltInRegistries.ITEM.getKey(finish.getResultStack().getItem()));
        });
        verb("pearl", "NAME x y z   (an ender pearl lands there: EntityTeleportEvent.EnderPearl, then the move unless cancelled)", (h, w) -> {
            ServerPlayer p = h.player(w.get(0));
            double[] at = w.position(1);
            // The pearl is created but never added to the level; it only serves as the event's
            // pearl entity and carries the landing position.
            ThrownEnderpearl pearl = EntityType.ENDER_PEARL.create(p.level());
            pearl.setPos(at[0], at[1], at[2]);
            EntityTeleportEvent.EnderPearl event = NeoForge.EVENT_BUS.post(new EntityTeleportEvent.EnderPearl(p, at[0], at[1], at[2],
                    pearl, 5.0F, new BlockHitResult(new Vec3(at[0], at[1], at[2]), BlockPos.containing(at[0], at[1], at[2]))));
            if (event.isCanceled()) {
                h.print(w.get(0) + "'s pearl teleport was cancelled");
            } else {
                // The move uses the event's target, which listeners may have changed, not the
                // typed position. It stays in the player's current level and keeps their rotation.
                p.teleportTo(p.serverLevel(), event.getTargetX(), event.getTargetY(), event.getTargetZ(), p.getYRot(), p.getXRot());
                h.print(w.get(0) + " teleported by pearl to " + text(new double[] {event.getTargetX(), event.getTargetY(), event.getTargetZ()}));
            }
        });
        verb("place", "FEATURE x z   (a placed feature, e.g. zalvelio_continents:tepui, in the overworld chunk there)", (h, w) -> {
            ServerLevel level = h.level("overworld");
            // A missing registry throws from registryOrThrow; an unknown id gives null and is
            // refused below.
            PlacedFeature feature = h.server().registryAccess().registryOrThrow(Registries.PLACED_FEATURE).get(ResourceLocation.parse(w.get(0)));
            if (feature == null) {
                throw new IllegalArgumentException("unknown placed feature " + w.get(0));
            }
            // Only the chunk matters: "place f 40 -3" uses chunk 2 -1, and the feature is placed
            // from that chunk's minimum x and z at the level's minimum build height.
            ChunkPos chunk = new ChunkPos(BlockPos.containing(Double.parseDouble(w.get(1)), 0, Double.parseDouble(w.get(2))));
            // A copy is taken before placing, because level.blocks() is read again afterwards for
            // the comparison.
            Map<BlockPos, BlockState> before = new HashMap<>(level.blocks());
            // Seeding from the level seed XOR the chunk's packed position makes repeated runs in
            // the same chunk of the same world place the same way.
            boolean placed = feature.place(level, level.getChunkSource().getGenerator(), RandomSource.create(level.getSeed() ^ chunk.toLong()),
                    new BlockPos(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ()));
            // Changed and added positions are counted as blocks whose state differs from before (a
            // new position compares against null), plus positions that vanished. For example, 10
            // states changed and 2 positions removed gives 12.
            long set = level.blocks().entrySet().stream().filter(e -> !e.getValue().equals(before.get(e.getKey()))).count()
                    + before.keySet().stream().filter(pos -> !level.blocks().containsKey(pos)).count();
            h.print(w.get(0) + " in chunk " + chunk.x + " " + chunk.z + ": " + (placed ? "placed" : "not placed") + ", " + set + " blocks set");
        });
        verb("map", "NAME   (the client's world map request, as the J key sends it)", (h, w) -> {
            // The request carries a single long 0. The server only acts on it during a later tick,
            // which the printed line points out.
            NetworkRegistry.sendToServer(h.player(w.get(0)), ResourceLocation.parse("zalvelio_continents:map_request"), buf -> buf.writeLong(0L));
            h.print(w.get(0) + " asked for the world map (tick to handle it)");
        });
        verb("mark", "NAME add|remove x z   (a world map mark, as the map screen sends it)", (h, w) -> {
            // The mode is checked before anything is sent, so a bad word sends no packet.
            if (!w.get(1).equals("add") && !w.get(1).equals("remove")) {
                throw new IllegalArgumentException("add or remove, not " + w.get(1));
            }
            // Both numbers are parsed before the packet is built; a bad number throws
            // NumberFormatException, which run prints as an error with the usage.
            int x = Integer.parseInt(w.get(2));
            int z = Integer.parseInt(w.get(3));
            // Payload order: a boolean that is true for add, then x and z as VarInts.
            NetworkRegistry.sendToServer(h.player(w.get(0)), ResourceLocation.parse("zalvelio_continents:map_mark"), buf -> {
                buf.writeBoolean(w.get(1).equals("add"));
                buf.writeVarInt(x);
                buf.writeVarInt(z);
            });
            h.print(w.get(0) + " sent mark " + w.get(1) + " " + x + " " + z + " (tick to handle it)");
        });
        // The first word is a player name or "console", and the rest of the line is the command
        // with its spacing kept.
        verb("cmd", "NAME|console command…   (the console runs it at op level 4)", (h, w) -> h.game.command(w.get(0), w.rest(1, null)));
        verb("op", "NAME   (op level 4 for the player's commands)", (h, w) -> {
            h.game.op(h.player(w.get(0)));
            h.print(w.get(0) + " is an operator");
        });
        verb("kill", "NAME   (death, then respawn at the world spawn)", (h, w) -> h.game.kill(h.player(w.get(0))));
        verb("save", "   (blocks and players' attachments, to run/world)", (h, w) -> h.game.save());
        // Without a count one tick runs; a non-number becomes an error line with the usage.
        verb("tick", "[n]", (h, w) -> h.game.tick(w.size() > 0 ? Integer.parseInt(w.get(0)) : 1));
        verb("key", "[NAME] KEY   (a client key press: the open screen takes it, else the key mappings; e.g. key J)", (h, w) -> {
            // With one word it is the key and the client's own player is assumed; with two, the
            // first must name that player.
            Minecraft mc = client(h, w.size() > 1 ? w.get(0) : null);
            String name = w.get(w.size() > 1 ? 1 : 0).toUpperCase(Locale.ROOT);
            int code = keyCode(name);
            // An open screen takes the key directly with scancode and modifiers 0, and its boolean
            // answer is printed. Key mappings are then not touched.
            if (mc.screen != null) {
                h.print("key " + name + " to " + mc.screen.getClass().getSimpleName() + ": " + mc.screen.keyPressed(code, 0, 0));
            } else {
                // click records one press, and set false releases the key at once so the mapping
                // is not left held. The press is consumed at the next client tick.
                KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(code));
                KeyMapping.set(InputConstants.Type.KEYSYM.getOrCreate(code), false);
                h.print("key " + name + " pressed (taken at the next client tick)");
            }
        });
        verb("walk", "[NAME] on|off   (the client holds the forward key, or lets it go)", (h, w) -> {
            Minecraft mc = client(h, w.size() > 1 ? w.get(0) : null);
            // The last word decides, and any word other than "on" releases the forward key.
            mc.player.input.up = w.get(w.size() - 1).equals("on");
            h.print("forward key " + (mc.player.input.up ? "held" : "released"));
        });
        verb("screen", "   (the open screen: its widgets and the texts drawn in a frame)", (h, w) -> {
            Minecraft mc = client(h, null);
            if (mc.screen == null) {
                h.print("no screen open");
                return;
            }
            // A frame is rendered first so that drawn() lists what the current screen draws now,
            // not an older frame.
            h.client().renderScreen();
            h.print("screen " + mc.screen.getClass().getSimpleName() + " \"" + mc.screen.getTitle().getString() + "\"");
            for (GuiEventListener child : mc.screen.children()) {
                if (child instanceof AbstractWidget widget) {
                    String value = widget instanceof EditBox box ? " value \"" + box.getValue() + "\"" : "";
                    // Anonymous widget classes have an empty simple name, so their superclass is
                    // printed instead.
                    Class<?> type = widget.getClass().isAnonymousClass() ? widget.getClass().getSuperclass() : widget.getClass();
                    h.print("  " + type.getSimpleName() + " \"" + widget.getMessage().getString() + "\"" + value
                            + " at " + widget.getX() + " " + widget.getY() + (widget.isFocused() ? " (focused)" : ""));
                }
            }
            for (GuiGraphics.Drawn drawn : h.client().drawn()) {
                h.print("  drew " + HostClient.describe(drawn));
            }
        });
        verb("click", "LABEL…   (left-click the screen's widget with that label, else a text the screen drew)", (h, w) -> {
            Minecraft mc = client(h, null);
            // The label is the whole rest of the line and must equal the widget message or drawn
            // text exactly, case included.
            String label = w.rest(0, null);
            double[] at = null;
            for (GuiEventListener child : mc.screen == null ? List.<GuiEventListener>of() : mc.screen.children()) {
                // The first matching widget in the screen's children order wins, and later matches
                // are ignored because at is already set.
                if (at == null && child instanceof AbstractWidget widget && widget.getMessage().getString().equals(label)) {
                    at = new double[] {widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0};
                }
            }
            if (at == null) {
                // Drawn texts are only searched when no widget matched. Entries with a texture are
                // skipped, so only text draws count.
                h.client().renderScreen();
                for (GuiGraphics.Drawn drawn : h.client().drawn()) {
                    if (at == null && drawn.texture() == null && drawn.text().equals(label)) {
                        // The click goes to the centre of the box: text drawn at x 100 with width
                        // 50 is clicked at x 125.
                        at = new double[] {drawn.x() + drawn.width() / 2.0, drawn.y() + drawn.height() / 2.0};
                    }
                }
            }
            if (at == null) {
                throw new IllegalArgumentException("nothing labelled " + label + " on the screen");
            }
            mouse(h, mc, at[0], at[1], 0);
        });
        verb("mouse", "x y [button]   (a click on the open screen at x y; button 0 left, 1 right)", (h, w) -> {
            Minecraft mc = client(h, null);
            try {
                mouse(h, mc, Double.parseDouble(w.get(0)), Double.parseDouble(w.get(1)), w.size() > 2 ? Integer.parseInt(w.get(2)) : 0);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a number: " + e.getMessage());
            }
        });
        verb("type", "text…   (typed into the open screen's focused widget)", (h, w) -> {
            Minecraft mc = client(h, null);
            if (mc.screen == null) {
                throw new IllegalArgumentException("no screen open");
            }
            String text = w.rest(0, null);
            int taken = 0;
            // Each character is offered separately with modifiers 0, and only those the screen
            // reports as taken are counted. "ab" with one refused gives "1 of 2".
            for (char c : text.toCharArray()) {
                taken += mc.screen.charTyped(c, 0) ? 1 : 0;
            }
            h.print("typed \"" + text + "\": " + taken + " of " + text.length() + " characters taken");
        });
        verb("textures", "DIR   (the client's dynamic textures as PNG files)", (h, w) -> {
            Minecraft mc = client(h, null);
            Path dir = Path.of(w.get(0));
            int written = 0;
            try {
                for (Map.Entry<ResourceLocation, AbstractTexture> e : mc.getTextureManager().registered().entrySet()) {
                    // Only dynamic textures that still hold pixels are written; all other
                    // registered textures are skipped silently.
                    if (e.getValue() instanceof DynamicTexture texture && texture.getPixels() != null) {
                        // The path mirrors the texture id: textures/x under namespace ns becomes
                        // DIR/ns/textures/x.png, with folders created as needed.
                        Path file = dir.resolve(e.getKey().getNamespace()).resolve(e.getKey().getPath() + ".png");
                        Files.createDirectories(file.getParent());
                        texture.getPixels().writeToFile(file);
                        h.print("  " + file + " " + texture.getPixels().getWidth() + "x" + texture.getPixels().getHeight());
                        written++;
                    }
                }
            } catch (IOException e) {
                // I/O failure is not an IllegalArgumentException, so run does not turn it into an
                // error line; it is thrown out of run.
                throw new UncheckedIOException(e);
            }
            h.print(written + " textures written to " + dir);
        });
        verb("quit", "", (h, w) -> h.quit = true);
    }

    private Console() {}

    private static void verb(String name, String usage, Body body) {
        // A repeated name overwrites the earlier verb, as put does.
        VERBS.put(name, new Verb(usage, body));
    }

    /** The integrated client (NAME, when given, must be its player). */
    private static Minecraft client(Host host, String name) {
        HostClient client = host.client();
        // A client without a player counts as no client, so verbs that need one fail before
        // touching the screen or input.
        if (client == null || client.minecraft().player == null) {
            throw new IllegalArgumentException("no integrated client (start with --client NAME)");
        }
        // The name is compared case-sensitively with the player's profile name.
        if (name != null && !name.equals(client.minecraft().player.getGameProfile().getName())) {
            throw new IllegalArgumentException(name + " is not the client's player");
        }
        return client.minecraft();
    }

    /** GLFW's key code for a key name: a letter or digit, or ESCAPE, ENTER, TAB, BACKSPACE, SPACE. */
    private static int keyCode(String name) {
        // Callers upper-case the name, and a GLFW key code for an ASCII capital letter or digit
        // equals its character code: "j" becomes 'J', 74. The < 128 test keeps out non-ASCII
        // letters and digits.
        if (name.length() == 1 && (Character.isLetterOrDigit(name.charAt(0)) && name.charAt(0) < 128)) {
            return name.charAt(0);
        }
        // The named keys use GLFW's key constants; ESC is accepted as another name for ESCAPE.
        return switch (name) {
            case "ESCAPE", "ESC" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            case "SPACE" -> 32;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    /** A click at x y on the open screen (pressed, then released), as the game's mouse handler sends it. */
    private static void mouse(Host host, Minecraft mc, double x, double y, int button) {
        if (mc.screen == null) {
            throw new IllegalArgumentException("no screen open");
        }
        // The cursor is moved first so hover state matches the click position.
        host.client().moveMouse(x, y);
        // The screen is kept because the press may close or replace mc.screen. The release and the
        // printed class then go to the screen that got the press.
        Screen screen = mc.screen;
        boolean taken = screen.mouseClicked(x, y, button);
        screen.mouseReleased(x, y, button);
        // Only the press result is printed; the release result is ignored.
        host.print(String.format(Locale.ROOT, "click %s at %.0f %.0f on %s: %s", button == 1 ? "right" : button == 0 ? "left" : "button " + button,
                x, y, screen.getClass().getSimpleName(), taken));
    }

    private static BlockPos blockPos(Words w, int i) {
        // BlockPos.containing floors each coordinate, so -0.5 lands in block -1 and 2.9 in block
        // 2.
        double[] at = w.position(i);
        return BlockPos.containing(at[0], at[1], at[2]);
    }

    /** A registered item by id (minecraft:air included); wrong ids are refused. */
    private static Item item(String id) {
        Items.AIR.asItem(); // the vanilla items are registered when Items loads
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        // An id that resolves to no item is refused here with its text.
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + id);
        }
        return item;
    }

    private static String text(double[] at) {
        StringBuilder sb = new StringBuilder();
        for (double d : at) {
            // Whole numbers print without ".0": {1.0, 64.5, -3.0} becomes "1 64.5 -3".
            sb.append(sb.isEmpty() ? "" : " ").append(d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d));
        }
        return sb.toString();
    }

    /** Passes {@code value} on when the stand-in mod is loaded (not left out with --without). */
    private static String installed(String modId, String value) {
        // The check goes through ModList, so a mod left out at start makes every verb that needs
        // it fail with "is not installed".
        if (!ModList.get().isLoaded(modId)) {
            throw new IllegalArgumentException(modId + " is not installed");
        }
        return value;
    }

    static void run(Host host, String line) {
        Words words = new Words(line);
        // A blank or all-space line does nothing.
        if (words.verb.isEmpty()) {
            return;
        }
        Verb verb = VERBS.get(words.verb);
        // An unknown verb is reported without a usage, since there is none to show.
        if (verb == null) {
            host.print("unknown verb " + words.verb + "; help lists them");
            return;
        }
        // Only IllegalArgumentException and its subclasses become an error line; any other
        // exception from a verb leaves run.
        try {
            verb.body().run(host, words);
        } catch (IllegalArgumentException e) {
            host.print("error: " + e.getMessage() + " (usage: " + words.verb + " " + verb.usage() + ")");
        }
    }

    /** The words after the verb; {@link #rest} gives the line from a word on, spaces kept. */
    static final class Words {
        /**
         * A word is any run of non-whitespace, so tabs and repeated spaces separate words the same
         * as one space.
         */
        private static final Pattern WORD = Pattern.compile("\\S+");
        private final String line;
        private final String verb;
        private final List<String> words = new ArrayList<>();
        /**
         * Start offsets are kept in the original line so rest can cut from a word onward with its
         * inner spacing intact.
         */
        private final List<Integer> starts = new ArrayList<>();

        Words(String line) {
            this.line = line;
            Matcher m = WORD.matcher(line);
            while (m.find()) {
                words.add(m.group());
                starts.add(m.start());
            }
            // The verb and its offset are both removed so words and starts stay index-aligned. For
            // "say Bob  hi  there" the words are [Bob, hi, there] and the starts are [4, 9, 13].
            verb = words.isEmpty() ? "" : words.removeFirst();
            if (!starts.isEmpty()) {
                starts.removeFirst();
            }
        }

        int size() {
            return words.size();
        }

        String get(int i) {
            // The error counts words from 1 after the verb, so get(2) on two words reports
            // "missing word 3".
            if (i >= words.size()) {
                throw new IllegalArgumentException("missing word " + (i + 1));
            }
            return words.get(i);
        }

        /** Three numbers from word {@code i} on. */
        double[] position(int i) {
            try {
                // Too few words fail with "missing word" before any parsing, and the three numbers
                // are read in x y z order.
                return new double[] {Double.parseDouble(get(i)), Double.parseDouble(get(i + 1)), Double.parseDouble(get(i + 2))};
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a position: " + e.getMessage());
            }
        }

        /** The line from word {@code i} on; {@code orElse} when there is none (null: the word is required). */
        String rest(int i, String orElse) {
            // The fallback is used only when the word is absent. With a null fallback, get throws
            // "missing word" instead.
            if (i >= words.size() && orElse != null) {
                return orElse;
            }
            get(i);
            // The start offset keeps the spacing between later words, and strip drops trailing
            // blanks: on the example line, rest(1) is "hi  there".
            return line.substring(starts.get(i)).strip();
        }
    }
}
