package fun.zalvelio.continents.mc;

import fun.zalvelio.continents.core.Blizzard;
import fun.zalvelio.continents.core.ContinentGenerator;
import fun.zalvelio.continents.core.StormIsland;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

/**
 * Cancels overworld ender pearl teleports that start or end behind the storm wall or in
 * blizzard cold, as configured, and tells the player why on the action bar.
 */
final class PearlGuard {
    private PearlGuard() {}

    static void onPearl(EntityTeleportEvent.EnderPearl event) {
        ServerPlayer player = event.getPlayer();
        ServerLevel level = player.serverLevel();
        if (level.dimension() != Level.OVERWORLD) return;
        // Null means the overworld is not using the continents generator, so no throw is blocked.
        ContinentGenerator gen = ContinentsAccess.overworld(level);
        if (gen == null) return;

        String message = PearlGuard.blocked(gen, player.getX(), player.getZ(),
                event.getTargetX(), event.getTargetZ());
        // A blank message still cancels the throw; only null lets the pearl through.
        if (message == null) return;
        event.setCanceled(true);
        if (!message.isBlank()) {
            // Blank = refused silently.
            player.displayClientMessage(Component.literal(message).withStyle(ChatFormatting.DARK_PURPLE), true);
        }
    }

    /** Refusal message for a throw from {@code from} to {@code target} (blank = silent), or null = allowed. */
    @Nullable
    static String blocked(ContinentGenerator gen, double fromX, double fromZ, double targetX, double targetZ) {
        StormIsland storm = gen.storm();
        // Either end behind the wall blocks the throw, so pearls out of the storm are refused as
        // well as pearls into it.
        if (storm != null && Config.STORM_ENABLED.get() && !Config.STORM_PEARLS.get()
                && (behindWall(gen, storm, fromX, fromZ) || behindWall(gen, storm, targetX, targetZ))) {
            return Config.STORM_MSG_PEARL.get();
        }
        // The storm test runs first, so a throw that is both behind the wall and cold gets the
        // storm message.
        if (!Config.BLIZZARD_PEARLS.get()
                && (Blizzard.cold(gen.winter(fromX, fromZ)) || Blizzard.cold(gen.winter(targetX, targetZ)))) {
            return Config.BLIZZARD_MSG_PEARL.get();
        }
        return null;
    }

    /** Strictly inside the storm's outer ring. */
    private static boolean behindWall(ContinentGenerator gen, StormIsland storm, double x, double z) {
        // Strict <: a point exactly on ringOuter counts as outside the wall.
        return gen.stormDistance(x, z) < storm.ringOuter();
    }
}
