/*
 * Registers the /trcores command for sources with permission level 2 or higher. play replays the
 * effect for the caller or the given players at a core and sends one quake, without changing any
 * saved state. reset removes either all recorded cores or one position from each target. Both
 * return a count as the command result.
 */
package fun.zalvelio.cores.activation;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fun.zalvelio.cores.CoreRegistry;
import fun.zalvelio.cores.block.CoreBlock;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Админ-команды для теста и управления активированными ядрами. */
public final class CoreCommands {
    private CoreCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Builds two branches: trcores play <pos> [targets] and trcores reset <targets> [pos].
        // Adding the optional argument selects the nested executes, and reset without pos passes
        // null to mean every core.
        dispatcher.register(Commands.literal("trcores")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("play")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(ctx -> play(ctx,
                                        List.of(ctx.getSource().getPlayerOrException())))
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(ctx -> play(ctx,
                                                EntityArgument.getPlayers(ctx, "targets"))))))
                .then(Commands.literal("reset")
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(ctx -> reset(ctx, null))
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(ctx -> reset(ctx,
                                                BlockPosArgument.getBlockPos(ctx, "pos")))))));
    }

    private static int play(CommandContext<CommandSourceStack> ctx,
                            Collection<ServerPlayer> players) throws CommandSyntaxException {
        // getLoadedBlockPos throws a command error for an unloaded or out-of-world position before
        // the block check runs.
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        if (!(ctx.getSource().getLevel().getBlockState(pos).getBlock() instanceof CoreBlock core)) {
            ctx.getSource().sendFailure(Component.translatable("commands.trcores.not_a_core"));
            return 0;
        }
        for (ServerPlayer player : players) {
            CoreActivation.play(player, pos);
        }
        // The quake is sent once, however many targets there are. It reaches all players near the
        // core, not just the targets.
        CoreActivation.quake(ctx.getSource().getLevel(), pos, core.size());
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "commands.trcores.play.success", players.size()), true);
        // Returns the number of targets, so three players give 3.
        return players.size();
    }

    private static int reset(CommandContext<CommandSourceStack> ctx,
                             BlockPos pos) throws CommandSyntaxException {
        Collection<ServerPlayer> players = EntityArgument.getPlayers(ctx, "targets");
        int removed = 0;
        for (ServerPlayer player : players) {
            ActivatedCores data = player.getData(CoreRegistry.ACTIVATED_CORES);
            // A null pos clears every recorded core in every dimension. A given pos is matched
            // only in the command source's dimension, so the same coordinates recorded in another
            // dimension stay.
            if (pos == null) {
                removed += data.clear();
            } else if (data.remove(GlobalPos.of(ctx.getSource().getLevel().dimension(), pos))) {
                removed++;
            }
        }
        // Copied into an effectively final local because the lambda below cannot capture the
        // counter that the loop changes.
        int total = removed;
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "commands.trcores.reset.success", total, players.size()), true);
        return total;
    }
}
