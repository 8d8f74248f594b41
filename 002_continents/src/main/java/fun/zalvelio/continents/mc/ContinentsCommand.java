/*
 * Builds the /continents command tree with Brigadier and sends each branch to a service. "show" is
 * open to everyone; "tp", "weather", "cold", "heat", "wind" and "quake" require permission level
 * 2, and "winter" and "desert" are attached under "weather", so they are reached as "/continents
 * weather winter storm". The three maps list the literal modes each branch accepts and the
 * feedback label for each. Every success goes through done, which reports to the source and to
 * other operators and returns 1; a failure sends a message and returns 0.
 */
package fun.zalvelio.continents.mc;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.names.WorldNames;

import java.util.Collection;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * /continents: the world map for everyone, teleport and weather controls for operators
 * (the map screen's teleport and DevShot send these lines).
 */
final class ContinentsCommand {
    /**
     * Keys are the command literals and values are the feedback labels, so adding a mode here adds
     * a subcommand for both island and winter weather.
     */
    private static final Map<String, String> SKY = Map.of("storm", "шторм", "clear", "ясно", "auto", "по расписанию");
    private static final Map<String, String> SAND = Map.of("warn", "предупреждение", "storm", "буря", "auto", "по расписанию");
    private static final Map<String, String> QUAKE = Map.of("start", "началось", "auto", "по расписанию");

    private ContinentsCommand() {}

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> island = Commands.literal("weather");
        LiteralArgumentBuilder<CommandSourceStack> winter = Commands.literal("winter");
        LiteralArgumentBuilder<CommandSourceStack> desert = Commands.literal("desert");
        LiteralArgumentBuilder<CommandSourceStack> quake = Commands.literal("quake");
        // The island and winter branches share one mode set and one numeric code per mode.
        for (String mode : SKY.keySet()) {
            // Computed once per mode outside the lambdas, for example "storm" gives 1 for both
            // branches.
            int weather = weather(mode);
            island.then(Commands.literal(mode).executes(ctx -> {
                StormService.forceIslandWeather(weather);
                return done(ctx, "Погода острова бурь: " + SKY.get(mode));
            }));
            winter.then(Commands.literal(mode).executes(ctx -> {
                WorldWeather.forceWinter(weather);
                return done(ctx, "Погода зимнего материка: " + SKY.get(mode));
            }));
        }
        for (String mode : SAND.keySet()) {
            desert.then(Commands.literal(mode).executes(ctx -> {
                // Sand control takes the mode string itself together with the overworld's current
                // game time.
                WorldWeather.forceSand(mode, ctx.getSource().getServer().overworld().getGameTime());
                return done(ctx, "Пыльная буря пустынного материка: " + SAND.get(mode));
            }));
        }
        for (String mode : QUAKE.keySet()) {
            quake.then(Commands.literal(mode).executes(ctx -> quake(ctx, mode)));
        }

        // The paths are: show; tp x z; weather mode, weather winter mode and weather desert mode;
        // cold, heat or wind with targets and a value; and quake mode.
        dispatcher.register(Commands.literal("continents")
                .then(Commands.literal("show").executes(ContinentsCommand::show))
                .then(Commands.literal("tp").requires(src -> src.hasPermission(2))
                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                        .executes(ContinentsCommand::teleport))))
                .then(island.requires(src -> src.hasPermission(2)).then(winter).then(desert))
                .then(players("cold", "seconds", "Холод", (player, seconds) -> {
                    // Always counts the player, so the feedback count equals the number of
                    // targets.
                    ColdService.set(player, seconds);
                    return 1;
                }))
                .then(players("heat", "seconds", "Жара", (player, seconds) -> {
                    HeatService.set(player, seconds);
                    return 1;
                }))
                .then(players("wind", "blocks", "Порыв ветра", (player, blocks) -> WindService.gust(player, blocks, false) ? 1 : 0))
                .then(quake.requires(src -> src.hasPermission(2))));
    }

    /** The island/winter hooks take 1 for a storm, 0 for clear sky and -1 to release. */
    private static int weather(String mode) {
        return switch (mode) {
            case "storm" -> 1;
            case "clear" -> 0;
            // "auto" falls through to -1 and hands the weather back to its schedule.
            default -> -1;
        };
    }

    /** The whole map, without the discovery fog, with the oil overlay. */
    private static int show(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // getPlayerOrException throws for a non-player source such as the console, and Brigadier
        // reports that as the command's error.
        MapRequests.open(ctx.getSource().getPlayerOrException(), false, true, 0L);
        return 1;
    }

    /** To the surface at x z, like the map's teleport. */
    private static int teleport(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        int x = IntegerArgumentType.getInteger(ctx, "x");
        int z = IntegerArgumentType.getInteger(ctx, "z");
        // Always teleports into the overworld, whatever level the player is in.
        ServerLevel level = player.server.overworld();
        // An unloaded chunk's heightmap is the bottom of the world: load the chunk first.
        level.getChunk(x >> 4, z >> 4);
        // MOTION_BLOCKING gives the first free y above the highest blocking block or fluid, so the
        // player lands on top rather than inside it.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z);
        // Adding 0.5 puts the player in the middle of the block column; the facing is kept.
        player.teleportTo(level, x + 0.5, y, z + 0.5, player.getYRot(), player.getXRot());
        return done(ctx, "Телепорт на " + x + " " + y + " " + z);
    }

    /** Starts or releases the quake of the island group the caller stands by. */
    private static int quake(CommandContext<CommandSourceStack> ctx, String mode) {
        ServerLevel level = ctx.getSource().getServer().overworld();
        ContinentsAccess.Found found = ContinentsAccess.find(level);
        // Every step can come up empty: no generator for this level, no island at the caller's x
        // and z, or an island outside any named group.
        ContinentGenerator.Island is = found == null ? null
                : found.generator().sample(ctx.getSource().getPosition().x, ctx.getSource().getPosition().z).island();
        WorldNames.Group group = is == null ? null : ContinentsAccess.names(found).group(is);
        if (group == null) {
            ctx.getSource().sendFailure(Component.literal("Рядом нет группы островов"));
            return 0;
        }
        // The group key identifies the quake; the game time is passed along with the mode.
        QuakeService.force(group.key(), mode, level.getGameTime());
        return done(ctx, "Землетрясение: " + group.name() + " - " + QUAKE.get(mode));
    }

    private interface PlayerAction {
        int apply(ServerPlayer player, int value);
    }

    /** {@code name <targets> <value>}: the action on every target, permission 2. */
    private static LiteralArgumentBuilder<CommandSourceStack> players(String name, String value, String label,
            PlayerAction action) {
        // Putting the permission check on the literal keeps non-operators out of the whole
        // subtree; integer(0) refuses negative values before the action runs.
        return Commands.literal(name).requires(src -> src.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument(value, IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
                                    int amount = IntegerArgumentType.getInteger(ctx, value);
                                    int n = 0;
                                    for (ServerPlayer player : targets) {
                                        n += action.apply(player, amount);
                                    }
                                    // Failure only when no target counted; for example, three
                                    // targets whose wind gusts all return false give "Никто не
                                    // подошёл" and 0.
                                    if (n == 0) {
                                        ctx.getSource().sendFailure(Component.literal("Никто не подошёл"));
                                        return 0;
                                    }
                                    return done(ctx, label + " " + amount + ": игроков " + n);
                                })));
    }

    private static int done(CommandContext<CommandSourceStack> ctx, String text) {
        // The true flag also broadcasts the feedback to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal(text), true);
        return 1;
    }
}
