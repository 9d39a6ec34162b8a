package net.minecraftforge.fml.common.network;

import net.minecraftforge.fml.common.network.handshake.NetworkDispatcher;
import net.minecraftforge.fml.relauncher.Side;

/** Stand-in for Forge's note that a connection's handshake is done, on one side of it. */
public class NetworkHandshakeEstablished {
    public final NetworkDispatcher dispatcher;
    public final Side side;

    public NetworkHandshakeEstablished(NetworkDispatcher dispatcher, Side side) {
        this.dispatcher = dispatcher;
        this.side = side;
    }
}
