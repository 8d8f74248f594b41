/*
 * Carries a position, a duration in ticks and a strength to a client, which starts a camera quake
 * with those three values. It has no registrar of its own: ActivationPayload.register wires it up,
 * which is why handle is package-private.
 */
package fun.zalvelio.cores.network;

import fun.zalvelio.cores.ZalveLioCores;
import fun.zalvelio.cores.client.CameraQuake;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record QuakePayload(BlockPos pos, int ticks, float strength) implements CustomPacketPayload {
    public static final Type<QuakePayload> TYPE = new Type<>(ZalveLioCores.id("quake"));
    /**
     * Fields are written in declaration order, ticks as a var-int and strength as a 4-byte float;
     * 20 ticks, for example, takes one byte.
     */
    public static final StreamCodec<ByteBuf, QuakePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, QuakePayload::pos,
            ByteBufCodecs.VAR_INT, QuakePayload::ticks,
            ByteBufCodecs.FLOAT, QuakePayload::strength,
            QuakePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(QuakePayload payload, IPayloadContext context) {
        // Same pattern as ActivationPayload: client check, then hand-off to the game thread.
        if (FMLEnvironment.dist.isClient()) {
            context.enqueueWork(() -> CameraQuake.start(payload.pos(), payload.ticks(), payload.strength()));
        }
    }
}
