package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Stand-in for Minecraft 1.12.2's packet buffer: holds the netty buffer it wraps. */
public class PacketBuffer {
    /**
     * Wraps rather than extends ByteBuf, unlike Minecraft's PacketBuffer.
     */
    private final ByteBuf buffer;

    public PacketBuffer(ByteBuf buffer) {
        this.buffer = buffer;
    }

    public ByteBuf buffer() {
        return buffer;
    }
}
