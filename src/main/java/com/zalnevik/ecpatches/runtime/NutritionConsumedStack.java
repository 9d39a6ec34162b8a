package com.zalnevik.ecpatches.runtime;

import net.minecraft.item.ItemStack;

public final class NutritionConsumedStack {

  private NutritionConsumedStack() {}

  public static ItemStack snapshot(ItemStack consumed) {
    // Only a real, used-up stack with count 0 is copied; anything else is returned as is.
    if (consumed == null || consumed == ItemStack.field_190927_a || consumed.func_190916_E() != 0) {
      return consumed;
    }

    ItemStack snapshot;
    try {
      // Give the used-up stack a count of one only while copying it, so the copy is not empty.
      consumed.func_190920_e(1);
      snapshot = consumed.func_77946_l();
    } finally {
      // Restores count 0 even if the copy throws, so the consumed stack stays used up.
      consumed.func_190920_e(0);
    }

    // Falls back to the original when the copy is empty or is the same object.
    return snapshot == ItemStack.field_190927_a || snapshot == consumed || snapshot.func_190926_b()
        ? consumed
        : snapshot;
  }
}
