// Stand-in for Minecraft's RegistryFriendlyByteBuf (not the real game): the FriendlyByteBuf that game payloads are written to.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
	public RegistryFriendlyByteBuf(ByteBuf source) {
		super(source);
	}
}
