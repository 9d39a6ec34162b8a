/*
 * Starts the mod's runtime hooks from Forge's lifecycle events. At init it reads the current patch
 * settings and registers the saturation tick handler with them. It then creates the Cooking for
 * Blockheads sort button, but only when both that mod is loaded and the button's key is on, and
 * after that it initializes the Astral perk network. Server start and server stop are passed
 * straight to that network.
 */
package com.zalnevik.ecpatches;

import com.zalnevik.ecpatches.compat.CookingMissingToolsSortButton;
import com.zalnevik.ecpatches.core.PatchId;
import com.zalnevik.ecpatches.core.PatchSettings;
import com.zalnevik.ecpatches.runtime.AstralPerkNetwork;
import com.zalnevik.ecpatches.runtime.SaturationGuardEvents;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppedEvent;

/** The mod: starts the runtime hooks that the patched code and Forge's events call. */
@Mod(modid = Tags.MOD_ID, name = Tags.MOD_NAME, version = Tags.VERSION)
public final class EternalConfluenceTweaks {
    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // These are the settings that the loading plugin loaded from the game folder, or the
        // working folder's settings when none were loaded.
        PatchSettings settings = PatchSettings.current();
        MinecraftForge.EVENT_BUS.register(new SaturationGuardEvents(settings));
        // The compat class is touched only when Cooking for Blockheads is there.
        if (Loader.isModLoaded("cookingforblockheads") && settings.enabled(PatchId.CFB_MISSING_TOOLS_SORT)) {
            // The instance is not kept; the sort-button test shows it is listed with the API as
            // soon as it is constructed.
            new CookingMissingToolsSortButton();
        }
        AstralPerkNetwork.initialize();
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        AstralPerkNetwork.startServer();
    }

    @Mod.EventHandler
    public void serverStopped(FMLServerStoppedEvent event) {
        AstralPerkNetwork.stopServer();
    }
}
