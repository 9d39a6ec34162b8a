package net.minecraftforge.fml.common;

import net.minecraftforge.fml.relauncher.Side;

/** Stand-in for Forge's common handler: the side this game runs on; the stand-in game is a dedicated server. */
public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final Side side = Side.SERVER;

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public Side getSide() {
        return side;
    }

    /**
     * Always SERVER; Forge's depends on the calling thread.
     */
    public Side getEffectiveSide() {
        return side;
    }
}
