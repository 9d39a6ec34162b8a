package org.jwaresoftware.mcmods.vfp.common;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import squeek.applecore.api.food.FoodValues;

/**
 * Stand-in for Vanilla Food Pantry's pantry food: holds a number of food points, eaten a portion
 * at a time; a serving is the portion, or less when the player's hunger gap is smaller.
 */
public class VfpPantryItem extends ItemFood {
    private final int totalFoodPoints;
    private final Map<ItemStack, Integer> used = new WeakHashMap<>();

    public VfpPantryItem(int portion, float saturation, int totalFoodPoints) {
        super(portion, saturation, false);
        this.totalFoodPoints = totalFoodPoints;
    }

    public ItemStack func_77654_b(ItemStack stack, World world, EntityLivingBase entity) {
        if (!(entity instanceof EntityPlayer)) {
            return stack;
        }
        int total = getTotalFoodPoints(stack);
        EntityPlayer player = (EntityPlayer) entity;
        float saturation = func_150906_h(stack);
        int count = stack.func_190916_E();
        int remaining = count - 1;
        int portion = func_150905_g(stack);
        int needed = 20 - player.func_71024_bL().func_75116_a();
        int amount = Math.min(portion, needed);
        if (amount > total) {
            amount = total;
        }
        int eaten = getFoodPointsUsed(stack) + amount;
        if (eaten >= total) {
            stack.func_190920_e(remaining);
            eaten = 0;
        }
        used.put(stack, eaten);
        onPortionConsumed(stack, amount, saturation, world, player);
        return stack;
    }

    public boolean canConsume(ItemStack stack, World world, EntityPlayer player) {
        return getFoodPointsUsed(stack) < getTotalFoodPoints(stack);
    }

    public int getTotalFoodPoints(ItemStack stack) {
        return totalFoodPoints;
    }

    public int getFoodPointsUsed(ItemStack stack) {
        return used.getOrDefault(stack, 0);
    }

    public FoodValues getFoodValues(ItemStack stack) {
        return new FoodValues(func_150905_g(stack), func_150906_h(stack));
    }

    public void onPortionConsumed(ItemStack stack, int hunger, float saturation, World world, EntityPlayer player) {
        onConsumed(stack, hunger, saturation, world, player);
    }

    public void onConsumed(ItemStack stack, int hunger, float saturation, World world, EntityPlayer player) {
        player.func_71024_bL().func_75122_a(hunger, saturation);
    }
}
