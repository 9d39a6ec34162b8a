package net.minecraftforge.fml.common.network;

import net.minecraftforge.fml.common.eventhandler.Event;
import net.minecraftforge.fml.common.eventhandler.EventBus;

/** Stand-in for Forge's event-driven channel: its own bus for the events of that channel. */
public class FMLEventChannel {
    private final EventBus bus = new EventBus();

    public void register(Object handler) {
        bus.register(handler);
    }

    /** The host's part: delivers an event of this channel to its handlers. */
    public void post(Event event) {
        bus.post(event);
    }
}
