package net.minecraft.util;

/** Stand-in for Minecraft 1.12.2's resource location: a domain and a path. */
public class ResourceLocation {
    private final String domain;
    private final String path;

    /**
     * Unlike Minecraft, there is no lowercasing or validation.
     */
    public ResourceLocation(String domain, String path) {
        this.domain = domain;
        this.path = path;
    }

    @Override
    public String toString() {
        return domain + ":" + path;
    }
}
