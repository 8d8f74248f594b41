// Stand-in for NeoForge's ICommonPacketListener (not the real NeoForge): a listener's connection and the payload channels it has.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public interface ICommonPacketListener {
    Connection getConnection();

    default boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return hasChannel(type.id());
    }

    default boolean hasChannel(ResourceLocation payloadId) {
        return NetworkRegistry.hasChannel(this, payloadId);
    }
}
