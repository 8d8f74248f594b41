// Stand-in for Minecraft's LightningBolt (not the real game): a bolt that strikes the players near it on its first tick.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

public class LightningBolt extends Entity {
    private float damage = 5.0F;
    private int life = 2;
    private boolean struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(level);
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    /**
     * First tick: every living player within 3 blocks (9 upwards) is struck unless an EntityStruckByLightningEvent
     * listener cancels it. The bolt is gone a few ticks later. Players are the only entities a stand-in level holds.
     */
    @Override
    public void tick() {
        super.tick();
        if (!struck && level() instanceof ServerLevel level && level.getServer() != null) {
            struck = true;
            AABB box = new AABB(getX() - 3.0, getY() - 3.0, getZ() - 3.0, getX() + 3.0, getY() + 6.0 + 3.0, getZ() + 3.0);
            for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                if (player.level() == level && player.isAlive() && box.contains(player.position())
                        && !NeoForge.EVENT_BUS.post(new EntityStruckByLightningEvent(player, this)).isCanceled()) {
                    player.thunderHit(level, this);
                }
            }
        }
        if (--life < 0) {
            discard();
        }
    }
}
