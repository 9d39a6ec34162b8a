package net.minecraftforge.fml.common.network.internal;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.PacketBuffer;

/** Stand-in for Forge's custom payload packet: a channel name and its payload. */
public class FMLProxyPacket {
    private final PacketBuffer payload;
    private final String channel;

    public FMLProxyPacket(PacketBuffer payload, String channel) {
        this.payload = payload;
        this.channel = channel;
    }

    public ByteBuf payload() {
        return payload.buffer();
    }
}
