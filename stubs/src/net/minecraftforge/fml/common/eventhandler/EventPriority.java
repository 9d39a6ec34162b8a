package net.minecraftforge.fml.common.eventhandler;

/** Stand-in for Forge's handler priorities, highest first. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
