/*
 * Starts the mod for the tests in the order Forge would. It writes the given settings text as the
 * config file, marks the given mod ids as loaded, has the loading plugin load those settings, and
 * then runs the mod's init.
 */
package com.zalnevik.ecpatches;

import com.zalnevik.ecpatches.core.EctLoadingPlugin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;

/** Forge's part for the tests: settings lines, the mods present, the plugin's data and mod start. */
final class Game {
    private Game() {
    }

    static void start(Path game, String settings, String... mods) throws IOException {
        Files.createDirectories(game.resolve("config"));
        Files.write(game.resolve("config/eternalconfluencetweaks.cfg"), settings.getBytes(StandardCharsets.UTF_8));
        Loader.setLoadedMods(mods);
        new EctLoadingPlugin().injectData(Collections.singletonMap("mcLocation", game.toFile()));
        new EternalConfluenceTweaks().init(new FMLInitializationEvent());
    }
}
