package net.minecraftforge.fml.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for Forge's mod loader: which mods this game has, as the host sets them. */
public class Loader {
    private static volatile Set<String> loaded = Collections.emptySet();

    public static boolean isModLoaded(String modid) {
        return loaded.contains(modid);
    }

    /** The host's part: the ids of the mods present in this game. */
    public static void setLoadedMods(String... modids) {
        loaded = new HashSet<>(Arrays.asList(modids));
    }
}
