/*
 * Handles a player's right-click on a core on the server side. A per-player cooldown map filters
 * repeat clicks, and the player's attachment records the core's dimension and position. A first
 * activation sends the effect packet to that player alone, sends a quake packet to everyone
 * nearby, and posts CoreActivatedEvent. BUSY_UNTIL lives only in memory and is cleared on logout,
 * while the attachment is saved.
 */
package fun.zalvelio.cores.activation;

import fun.zalvelio.cores.CoreRegistry;
import fun.zalvelio.cores.CoreSize;
import fun.zalvelio.cores.api.CoreActivatedEvent;
import fun.zalvelio.cores.block.CoreBlock;
import fun.zalvelio.cores.network.ActivationPayload;
import fun.zalvelio.cores.network.QuakePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Локальная (для одного игрока) активация ядра.
 *
 * Состояние «активировано / нет» — attachment {@link ActivatedCores} на игроке.
 * Для визуального эффекта дополнительно шлём пакет конкретному игроку.
 */
public final class CoreActivation {
    /** Радиус, в котором игроки получают тряску при активации ядра. */
    public static final double QUAKE_RADIUS = 20.0;

    /** Антиспам: следующий момент, когда игрок снова может что-то активировать. */
    private static final Map<UUID, Long> BUSY_UNTIL = new HashMap<>();

    private CoreActivation() {
    }

    /** Серверная обработка ПКМ. */
    public static void onUse(ServerPlayer player, BlockPos pos, CoreBlock block) {
        long now = player.serverLevel().getGameTime();
        Long busy = BUSY_UNTIL.get(player.getUUID());
        // The comparison uses game time in ticks. With no entry, or once now reaches the stored
        // tick, the click goes through.
        if (busy != null && now < busy) {
            return;
        }

        GlobalPos key = GlobalPos.of(player.level().dimension(), pos.immutable());
        ActivatedCores data = player.getData(CoreRegistry.ACTIVATED_CORES);
        // add returns false for a position already in the set. A repeat click then gets only the
        // message, the sound and a 20-tick (one-second) cooldown.
        if (!data.add(key)) {
            BUSY_UNTIL.put(player.getUUID(), now + 20L);
            player.displayClientMessage(Component.translatable("message.trcores.already"), true);
            player.playNotifySound(CoreRegistry.SOUND_ALREADY.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            return;
        }

        // Blocks further clicks for the whole activation, so a small core clicked at tick 1000
        // stays busy until tick 1200.
        BUSY_UNTIL.put(player.getUUID(), now + block.size().activationTicks);

        play(player, pos);
        quake(player.serverLevel(), pos, block.size());

        NeoForge.EVENT_BUS.post(new CoreActivatedEvent(player, pos.immutable(), block));
    }

    public static void play(ServerPlayer player, BlockPos pos) {
        PacketDistributor.sendToPlayer(player, new ActivationPayload(pos.immutable()));
    }

    /** Шлёт пакет тряски всем игрокам в радиусе {@link #QUAKE_RADIUS} от ядра. */
    public static void quake(ServerLevel level, BlockPos pos, CoreSize size) {
        // Large cores shake at strength 1.0 and small ones at 0.7. The packet reaches every player
        // within 20 blocks of the block's centre, with none excluded.
        float strength = size == CoreSize.LARGE ? 1.0F : 0.7F;
        PacketDistributor.sendToPlayersNear(level, null,
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, QUAKE_RADIUS,
                new QuakePayload(pos.immutable(), size.activationTicks, strength));
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        BUSY_UNTIL.remove(event.getEntity().getUUID());
    }
}
