package net.minecraft.world;

/** Stand-in for Minecraft 1.12.2's world: only whether it is the client's copy. */
public class World {
    public final boolean field_72995_K;

    public World(boolean remote) {
        this.field_72995_K = remote;
    }
}
