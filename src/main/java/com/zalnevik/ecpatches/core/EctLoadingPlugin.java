package com.zalnevik.ecpatches.core;

import java.io.File;
import java.util.Map;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

/** The coremod plugin that the jar's manifest names: it hands Forge the class transformer. */
public final class EctLoadingPlugin implements IFMLLoadingPlugin {
    @Override
    public String[] getASMTransformerClass() {
        return new String[] {EctClassTransformer.class.getName()};
    }

    @Override
    public String getModContainerClass() {
        // Null means no extra container, setup class or access transformer.
        return null;
    }

    @Override
    public String getSetupClass() {
        return null;
    }

    /** Loads the settings of the game folder and tells the patches whether the game is deobfuscated. */
    @Override
    public void injectData(Map<String, Object> data) {
        // Without mcLocation nothing is loaded here, and current() later falls back to the working
        // folder.
        Object gameDir = data.get("mcLocation");
        if (gameDir instanceof File) {
            PatchSettings.load((File) gameDir);
        }
        EctClassTransformer.deobfuscated = !Boolean.TRUE.equals(data.get("runtimeDeobfuscationEnabled"));
    }

    @Override
    public String getAccessTransformerClass() {
        return null;
    }
}
