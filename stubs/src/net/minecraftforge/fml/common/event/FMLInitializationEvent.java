package net.minecraftforge.fml.common.event;

/** Stand-in for Forge's lifecycle event for mod start (init). */
public class FMLInitializationEvent {
}
