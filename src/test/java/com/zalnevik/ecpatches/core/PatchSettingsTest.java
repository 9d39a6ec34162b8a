/*
 * Tests PatchSettings through the loading plugin. An empty game folder gets a config file with
 * every key true and the default formula. A rewritten file turns off only the keys it sets to
 * false, leaves the absent keys on, and passes its formula on to AstralPerkHooks.
 */
package com.zalnevik.ecpatches.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnevik.ecpatches.runtime.AstralFormula;
import com.zalnevik.ecpatches.runtime.AstralPerkHooks;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatchSettingsTest {
    @Test
    void aMissingFileIsWrittenWithDefaultsAndItsKeysAndFormulaAreRead(@TempDir Path game) throws Exception {
        new EctLoadingPlugin().injectData(Collections.singletonMap("mcLocation", game.toFile()));
        Path file = game.resolve("config/eternalconfluencetweaks.cfg");
        // injectData has just written this file, because the folder had none.
        List<String> lines = Files.readAllLines(file);
        for (PatchId id : PatchId.values()) {
            assertTrue(PatchSettings.current().enabled(id));
            assertTrue(lines.contains(id.key + "=true"));
        }
        assertTrue(lines.contains("astralPerkLevelFormula=" + AstralFormula.DEFAULT));

        // This text drops every key but one, so the checks below show that missing keys default to
        // on.
        Files.write(file, "nutritionLunchbox=false\nastralPerkLevelFormula=prev + 500 * i\n"
                .getBytes(StandardCharsets.UTF_8));
        // Calling injectData again rereads the file and replaces the settings that current()
        // returns.
        new EctLoadingPlugin().injectData(Collections.singletonMap("mcLocation", game.toFile()));
        assertFalse(PatchSettings.current().enabled(PatchId.NUTRITION_LUNCHBOX));
        assertTrue(PatchSettings.current().enabled(PatchId.VFP_FOOD));
        // The formula text reaches the curve that the patched Astral code reads on the server.
        assertEquals(1500L, AstralPerkHooks.table(new HashMap<>(), 3, new EntityPlayer(new World(false))).get(2));
    }
}
