package net.minecraftforge.fml.common.network.handshake;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.NetworkManager;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.fml.common.network.internal.FMLProxyPacket;

/** Stand-in for Forge's handshake dispatcher of one connection: refuses it, or sends on it. */
public class NetworkDispatcher {
    public final NetworkManager manager;
    private final List<FMLProxyPacket> sent = new ArrayList<>();

    public NetworkDispatcher(NetworkManager manager) {
        this.manager = manager;
    }

    public void rejectHandshake(String reason) {
        manager.func_150718_a(new TextComponentString(reason));
    }

    public void sendProxy(FMLProxyPacket packet) {
        // Only recorded for sent(); nothing goes over a connection.
        sent.add(packet);
    }

    /** The packets sent on this connection, in order. */
    public List<FMLProxyPacket> sent() {
        return sent;
    }
}
