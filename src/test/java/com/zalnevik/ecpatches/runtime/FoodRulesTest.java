/*
 * Tests the food helpers on their own: when a pantry serving is valid, how much hunger is needed,
 * when a consumed stack is copied, and when the saturation bar is drawn.
 */
package com.zalnevik.ecpatches.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

import org.junit.jupiter.api.Test;

class FoodRulesTest {
    private static EntityPlayer player(int food) {
        EntityPlayer player = new EntityPlayer(new World(false));
        player.func_71024_bL().func_75114_a(food);
        return player;
    }

    @Test
    void aServingNeedsAPositiveAmountAndFoodLeft() {
        // Only this case has a positive first argument and a third argument from 0 up to below the
        // second. Each case after it breaks one of these conditions.
        assertTrue(VfpFoodValues.validServing(1, 4, 3));
        assertFalse(VfpFoodValues.validServing(0, 4, 0));
        assertFalse(VfpFoodValues.validServing(1, 4, 4));
        assertFalse(VfpFoodValues.validServing(1, 4, -1));
        assertFalse(VfpFoodValues.validServing(1, 0, 0));
    }

    @Test
    void hungerNeededIsTheRawGapUnlessFullAndAllowed() {
        assertEquals(0, VfpFoodValues.hungerNeeded(player(20), 4, false));
        // A player at 22 food gets the raw gap of -2 when the flag is false.
        assertEquals(-2, VfpFoodValues.hungerNeeded(player(22), 4, false));
        assertEquals(0, VfpFoodValues.hungerNeeded(player(22), -4, true));
    }

    @Test
    void onlyAUsedUpStackIsCopied() {
        ItemStack stack = new ItemStack(new Item(), 2);
        // A stack with items left, the empty constant, and null all come back unchanged.
        assertSame(stack, NutritionConsumedStack.snapshot(stack));
        assertSame(ItemStack.field_190927_a, NutritionConsumedStack.snapshot(ItemStack.field_190927_a));
        assertNull(NutritionConsumedStack.snapshot(null));
    }

    @Test
    void aNaNSaturationBarIsStillDrawn() {
        EntityPlayer player = player(20);
        // NaN is not below 0, so it does not count as negative.
        player.func_71024_bL().func_75119_b(Float.NaN);
        assertTrue(SaturationGuardEvents.shouldDrawSaturation(player));
    }
}
