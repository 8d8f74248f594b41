// Stand-in for Minecraft's ClientboundAddEntityPacket (not the real game): tells a client an entity appeared.
package net.minecraft.network.protocol.game;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final double x;
    private final double y;
    private final double z;
    private final float xRot;
    private final float yRot;
    private final EntityType<?> type;
    private final int data;
    private final Vec3 movement;
    private final double yHeadRot;

    public ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot,
            EntityType<?> type, int data, Vec3 movement, double yHeadRot) {
        this.id = id;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        // The game's packet packs the rotations into bytes and clamps and scales the movement;
        // this stub keeps every value exactly as given.
        this.xRot = xRot;
        this.yRot = yRot;
        this.type = type;
        this.data = data;
        this.movement = movement;
        this.yHeadRot = yHeadRot;
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "add entity %d%s at %.1f %.1f %.1f", id,
                type == EntityType.LIGHTNING_BOLT ? " (lightning bolt)" : "", x, y, z);
    }
}
