package net.minecraftforge.fml.common;

import net.minecraftforge.fml.relauncher.Side;

/** Stand-in for Forge's common handler: the side this game runs on, as the host sets it. */
public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private volatile Side side = Side.SERVER;

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public Side getSide() {
        return side;
    }

    public Side getEffectiveSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }
}
