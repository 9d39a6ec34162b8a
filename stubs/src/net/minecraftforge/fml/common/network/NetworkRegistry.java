package net.minecraftforge.fml.common.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Forge's network registry: the event-driven channels, by name. */
public enum NetworkRegistry {
    INSTANCE;

    private final Map<String, FMLEventChannel> channels = new ConcurrentHashMap<>();

    public FMLEventChannel newEventDrivenChannel(String name) {
        FMLEventChannel channel = new FMLEventChannel();
        // A taken name is replaced; Forge throws instead.
        channels.put(name, channel);
        return channel;
    }

    /** The host's part: the channel of that name, to deliver its events. */
    public FMLEventChannel channel(String name) {
        return channels.get(name);
    }
}
