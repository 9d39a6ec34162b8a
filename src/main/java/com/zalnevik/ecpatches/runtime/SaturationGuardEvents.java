/*
 * Resets negative food saturation to zero at the end of each player tick while the saturation
 * patch is enabled, and tells callers whether saturation should be drawn. The write goes through a
 * reflected FoodStats field looked up once when the nested holder class first loads. A missing or
 * unusable field, or a failed write, logs an error and turns the correction off for the rest of
 * the run.
 */
package com.zalnevik.ecpatches.runtime;

import com.zalnevik.ecpatches.core.PatchId;
import com.zalnevik.ecpatches.core.PatchSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.FoodStats;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SaturationGuardEvents {

  private final PatchSettings settings;

  public SaturationGuardEvents(PatchSettings settings) {
    this.settings = settings;
  }

  /**
   * LOWEST priority and the END phase let higher-priority listeners run first in the same tick, so
   * their negative values are still corrected.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public void onPlayerTick(TickEvent.PlayerTickEvent event) {
    if (event.phase != TickEvent.Phase.END || !settings.enabled(PatchId.PLAYER_SATURATION)) return;

    FoodStats stats = event.player.func_71024_bL();
    if (stats.func_75115_e() < 0.0F) {
      SaturationField.clear(stats);
    }
  }

  public static boolean shouldDrawSaturation(EntityPlayer player) {
    // False only for negative values; zero, positive and NaN all draw, since NaN < 0 is false.
    return !(player.func_71024_bL().func_75115_e() < 0.0F);
  }

  private static final class SaturationField {
    private static final Logger LOG = LogManager.getLogger("EternalConfluenceTweaks");
    /**
     * Looked up on the first clear call, when the holder class initializes.
     */
    private static volatile Field field = find();

    private static Field find() {
      // Names are tried in order; only NoSuchFieldException moves on to the next one.
      for (String name : new String[] {"foodSaturationLevel", "field_75125_b"}) {
        try {
          Field candidate = FoodStats.class.getDeclaredField(name);
          // A wrong type or static field throws into the RuntimeException branch, which disables
          // the correction instead of trying the next name.
          if (candidate.getType() != float.class || Modifier.isStatic(candidate.getModifiers())) {
            throw new IllegalStateException("Unexpected saturation field type: " + candidate);
          }
          candidate.setAccessible(true);
          return candidate;
        } catch (NoSuchFieldException expected) {
          // Try the next mapping name.
        } catch (RuntimeException error) {
          LOG.error(
              "clampNegativeSaturation: cannot access the FoodStats saturation field; "
                  + "correction disabled for this launch.",
              error);
          return null;
        }
      }
      LOG.error("clampNegativeSaturation: FoodStats saturation field not found; correction disabled for this launch.");
      return null;
    }

    private static void clear(FoodStats stats) {
      Field target = field;
      if (target == null) return;
      try {
        target.setFloat(stats, 0.0F);
      } catch (IllegalAccessException | RuntimeException error) {
        // Clearing the field makes every later clear return early, so the error logs once.
        field = null;
        LOG.error(
            "clampNegativeSaturation: cannot write the FoodStats saturation field; "
                + "correction disabled for this launch.",
            error);
      }
    }
  }
}
