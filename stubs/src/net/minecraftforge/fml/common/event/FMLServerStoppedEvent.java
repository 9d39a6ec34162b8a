package net.minecraftforge.fml.common.event;

/** Stand-in for Forge's lifecycle event for a server having stopped. */
public class FMLServerStoppedEvent {
}
