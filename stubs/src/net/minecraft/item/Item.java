package net.minecraft.item;

/** Stand-in for Minecraft 1.12.2's item type. */
public class Item {
}
