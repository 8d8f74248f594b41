// Stand-in for Minecraft's Player (not the real game): a living entity with a game profile; its id is the profile's.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Sends the abilities to the player's client (a server player's do; nothing to send for others). */
    public void onUpdateAbilities() {
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public EntityType<?> getType() {
        return EntityType.PLAYER;
    }

    /** Creative mode (a server player's game mode says; other players are not). */
    public boolean isCreative() {
        return false;
    }

    /** Creative and spectator players take no damage. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return !isCreative() && !isSpectator() && super.hurt(source, amount);
    }

    /** Operator level 0-4 (a server player's comes from the server's op list). */
    protected int getPermissionLevel() {
        return 0;
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Component getDisplayName() {
        return getName();
    }
}
