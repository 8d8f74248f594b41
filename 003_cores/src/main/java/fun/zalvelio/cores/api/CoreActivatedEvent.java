package fun.zalvelio.cores.api;

import fun.zalvelio.cores.CoreColor;
import fun.zalvelio.cores.CoreSize;
import fun.zalvelio.cores.block.CoreBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

/**
 * Event describing a core activated by a player: who activated it, where, and the core's size and
 * color.
 */
public class CoreActivatedEvent extends Event {

    private final ServerPlayer player;
    private final BlockPos pos;
    /**
     * Only size and color are read from this block, through the getters below.
     */
    private final CoreBlock block;

    public CoreActivatedEvent(ServerPlayer player, BlockPos pos, CoreBlock block) {
        this.player = player;
        this.pos = pos;
        this.block = block;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public BlockPos getPos() {
        return pos;
    }

    /**
     * Size and color come from the block passed at construction, not from whatever stands at pos
     * when a listener reads them.
     */
    public CoreSize getSize() {
        return block.size();
    }

    public CoreColor getColor() {
        return block.color();
    }
}
