/*
 * Checks the tick handler that init registers. A negative saturation is set to zero only at the
 * END phase of a player tick, and only while clampNegativeSaturation is true; positive values and
 * START-phase ticks are left as they were.
 */
package com.zalnevik.ecpatches;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaturationClampTest {
    /**
     * Each call builds a fresh player, posts one tick of the given phase for it on Forge's bus,
     * and returns the value read back afterwards.
     */
    private static float tick(TickEvent.Phase phase, float saturation) {
        EntityPlayer player = new EntityPlayer(new World(false));
        player.func_71024_bL().func_75119_b(saturation);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(phase, player));
        return player.func_71024_bL().func_75115_e();
    }

    @Test
    void negativeSaturationIsSetToZeroAtTheEndOfAPlayerTickWhileTheSettingIsOn(@TempDir Path game) throws Exception {
        Game.start(game, "clampNegativeSaturation=false\n");
        assertEquals(-3.0F, tick(TickEvent.Phase.END, -3.0F));

        Game.start(game, "clampNegativeSaturation=true\n");
        assertEquals(0.0F, tick(TickEvent.Phase.END, -3.0F));
        assertEquals(2.5F, tick(TickEvent.Phase.END, 2.5F));
        // A START tick leaves the value negative even with the setting on.
        assertEquals(-3.0F, tick(TickEvent.Phase.START, -3.0F));
    }
}
