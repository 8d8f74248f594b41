/*
 * Defines a server-to-client packet that carries one block position and, on a client, starts the
 * activation effects at that spot. The register method also registers QuakePayload with the same
 * registrar, so calling it is what makes both packet types known to the network layer.
 */
package fun.zalvelio.cores.network;

import fun.zalvelio.cores.ZalveLioCores;
import fun.zalvelio.cores.client.ActivationEffects;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ActivationPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<ActivationPayload> TYPE = new Type<>(ZalveLioCores.id("activate"));
    /**
     * The wire form is just the encoded position, read back through the record constructor.
     */
    public static final StreamCodec<ByteBuf, ActivationPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ActivationPayload::pos,
            ActivationPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both payloads share the version string "1", so changing it affects both packet types.
        event.registrar("1")
                .playToClient(TYPE, STREAM_CODEC, ActivationPayload::handle)
                .playToClient(QuakePayload.TYPE, QuakePayload.STREAM_CODEC, QuakePayload::handle);
    }

    private static void handle(ActivationPayload payload, IPayloadContext context) {
        // The dist check keeps the client-only effects class out of server runs, and enqueueWork
        // passes the effect start to the game thread through the context.
        if (FMLEnvironment.dist.isClient()) {
            context.enqueueWork(() -> ActivationEffects.start(payload.pos()));
        }
    }
}
