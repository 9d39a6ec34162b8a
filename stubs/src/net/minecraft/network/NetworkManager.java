package net.minecraft.network;

import net.minecraft.util.text.ITextComponent;

/** Stand-in for Minecraft 1.12.2's connection: closing it keeps the message it was closed with. */
public class NetworkManager {
    private ITextComponent closeMessage;

    /**
     * Only stores the message; Minecraft also closes the channel.
     */
    public void func_150718_a(ITextComponent message) {
        this.closeMessage = message;
    }

    /** The message the connection was closed with, or null while it is open. */
    public ITextComponent closeMessage() {
        return closeMessage;
    }
}
