package net.blay09.mods.cookingforblockheads.api;

import java.util.Comparator;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

/** Stand-in for Cooking for Blockheads' recipe book sort button: its icon, tooltip and order. */
public interface ISortButton {
    ResourceLocation getIcon();

    int getIconTextureX();

    int getIconTextureY();

    String getTooltip();

    Comparator<FoodRecipeWithStatus> getComparator(EntityPlayer player);
}
