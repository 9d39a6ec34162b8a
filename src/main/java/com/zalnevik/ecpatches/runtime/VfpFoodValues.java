/*
 * Supplies food values for servings, consulting AppleCore through reflection when that mod is
 * loaded and falling back to a maximum hunger of 20 otherwise. consume applies hunger and
 * saturation directly without AppleCore, or wraps them in a temporary ItemFood that portion
 * returns for the same stack while the apply call runs on this thread. Reflection failures are
 * logged once and replaced by the default.
 */
package com.zalnevik.ecpatches.runtime;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Loader;

import org.apache.logging.log4j.LogManager;

public final class VfpFoodValues {
  /**
   * Per thread, so a serving set on one thread is never seen by portion on another.
   */
  private static final ThreadLocal<Serving> CURRENT = new ThreadLocal<>();
  private static boolean warned;

  private VfpFoodValues() {}

  public static int maximumHunger(EntityPlayer player) {
    if (!Loader.isModLoaded("applecore")) return 20;
    try {
      // First access initializes the holder class; a null handle means that lookup failed and was
      // already warned about.
      if (AppleCore.MAXIMUM == null || AppleCore.ACCESSOR == null) return 20;
      Object accessor = AppleCore.ACCESSOR.get(null);
      return accessor == null
          ? 20
          : Math.max(0, (Integer) AppleCore.MAXIMUM.invoke(accessor, player));
    } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
      warn(error);
      return 20;
    }
  }

  public static boolean validServing(int amount, int total, int used) {
    // Example: validServing(2, 3, 2) is true, while validServing(2, 3, 3) and validServing(0, 3,
    // 0) are false.
    return amount > 0 && used >= 0 && used < total;
  }

  public static int hungerNeeded(EntityPlayer player, int portion, boolean allowed) {
    int needed = maximumHunger(player) - player.func_71024_bL().func_75116_a();
    // With a maximum of 20 and 20 hunger, needed is 0, giving portion 4 when allowed and 0 when
    // not; at 18 hunger the result is 2 either way.
    return needed <= 0 && allowed ? Math.max(0, portion) : needed;
  }

  public static ItemFood portion(ItemStack stack) {
    Serving serving = CURRENT.get();
    // Identity match, so an equal but different stack gets null.
    return serving != null && serving.stack == stack ? serving.food : null;
  }

  public static void consume(Item item, ItemStack stack, int hunger, float saturation, World world,
      EntityPlayer player) {
    if (!Loader.isModLoaded("applecore")) {
      player.func_71024_bL().func_75122_a(hunger, saturation);
      return;
    }
    // The outer serving is saved and restored in finally, so nested consume calls leave portion
    // correct for the caller.
    Serving previous = CURRENT.get();
    Serving serving = new Serving(stack, new ItemFood(hunger, saturation, false));
    CURRENT.set(serving);
    try {
      // The serving stays visible to portion() while the food is applied.
      player.func_71024_bL().func_151686_a(serving.food, stack);
    } finally {
      if (previous == null) CURRENT.remove();
      else CURRENT.set(previous);
    }
  }

  /**
   * Synchronized so concurrent failures log only one warning.
   */
  private static synchronized void warn(Throwable error) {
    if (!warned) {
      warned = true;
      LogManager.getLogger("EternalConfluenceTweaks")
          .warn("vanillaFoodPantryServings: AppleCore maximum hunger unavailable; using 20", error);
    }
  }

  private static final class Serving {
    final ItemStack stack;
    final ItemFood food;

    Serving(ItemStack stack, ItemFood food) {
      this.stack = stack;
      this.food = food;
    }
  }

  private static final class AppleCore {
    static final Field ACCESSOR;
    static final Method MAXIMUM;

    static {
      Field accessor = null;
      Method maximum = null;
      try {
        ClassLoader loader = VfpFoodValues.class.getClassLoader();
        // Loaded without initializing, so only the lookup itself can fail here.
        accessor = Class.forName("squeek.applecore.api.AppleCoreAPI", false, loader)
            .getField("accessor");
        maximum = Class.forName("squeek.applecore.api.IAppleCoreAccessor", false, loader)
            .getMethod("getMaxHunger", EntityPlayer.class);
      } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
        warn(error);
      }
      ACCESSOR = accessor;
      MAXIMUM = maximum;
    }
  }
}
