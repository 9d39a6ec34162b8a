package net.minecraftforge.fml.common.network;

import java.util.Set;

import net.minecraft.network.NetworkManager;
import net.minecraftforge.fml.common.eventhandler.Event;
import net.minecraftforge.fml.common.network.internal.FMLProxyPacket;
import net.minecraftforge.fml.relauncher.Side;

/** Stand-in for Forge's network events, each about one connection. */
public class FMLNetworkEvent extends Event {
    /**
     * Only the connection's manager is kept; Forge's event also gives the connection's net handler
     * and side, which this stub lacks.
     */
    private final NetworkManager manager;

    public FMLNetworkEvent(NetworkManager manager) {
        this.manager = manager;
    }

    public NetworkManager getManager() {
        return manager;
    }

    /** The other end announced (REGISTER) or withdrew (UNREGISTER) the channels it has. */
    public static class CustomPacketRegistrationEvent<T> extends FMLNetworkEvent {
        private final String operation;
        private final Set<String> registrations;
        private final Side side;

        public CustomPacketRegistrationEvent(NetworkManager manager, Set<String> registrations, String operation,
                Side side) {
            super(manager);
            this.registrations = registrations;
            this.operation = operation;
            this.side = side;
        }

        public String getOperation() {
            return operation;
        }

        public Set<String> getRegistrations() {
            return registrations;
        }

        public Side getSide() {
            return side;
        }
    }

    /** Wraps another event of the connection, such as the end of its handshake. */
    public static class CustomNetworkEvent extends Event {
        private final Object wrappedEvent;

        public CustomNetworkEvent(Object wrappedEvent) {
            this.wrappedEvent = wrappedEvent;
        }

        public Object getWrappedEvent() {
            return wrappedEvent;
        }
    }

    /** A packet that arrived on a channel. */
    public static class CustomPacketEvent extends FMLNetworkEvent {
        private final FMLProxyPacket packet;

        public CustomPacketEvent(NetworkManager manager, FMLProxyPacket packet) {
            super(manager);
            this.packet = packet;
        }

        public FMLProxyPacket getPacket() {
            return packet;
        }
    }

    public static class ClientCustomPacketEvent extends CustomPacketEvent {
        public ClientCustomPacketEvent(NetworkManager manager, FMLProxyPacket packet) {
            super(manager, packet);
        }
    }

    public static class ServerCustomPacketEvent extends CustomPacketEvent {
        public ServerCustomPacketEvent(NetworkManager manager, FMLProxyPacket packet) {
            super(manager, packet);
        }
    }

    public static class ClientConnectedToServerEvent extends FMLNetworkEvent {
        public ClientConnectedToServerEvent(NetworkManager manager) {
            super(manager);
        }
    }

    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {
        public ClientDisconnectionFromServerEvent(NetworkManager manager) {
            super(manager);
        }
    }

    public static class ServerDisconnectionFromClientEvent extends FMLNetworkEvent {
        public ServerDisconnectionFromClientEvent(NetworkManager manager) {
            super(manager);
        }
    }
}
