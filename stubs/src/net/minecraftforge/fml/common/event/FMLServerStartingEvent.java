package net.minecraftforge.fml.common.event;

/** Stand-in for Forge's lifecycle event for a server starting, before any player joins. */
public class FMLServerStartingEvent {
}
