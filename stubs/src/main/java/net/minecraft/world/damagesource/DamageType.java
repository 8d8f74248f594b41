// Stand-in for Minecraft's DamageType (not the real game): a kind of damage, named for death messages.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
