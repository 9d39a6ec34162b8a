/*
 * Adds a Cooking for Blockheads sort button whose comparator puts available recipes first and
 * recipes lacking only tools last. Ties are broken by case-insensitive output name. One instance
 * serves as the button, as its own comparator and as a CookingSortRefresh.Ordered, and building it
 * registers it with the API.
 */
package com.zalnevik.ecpatches.compat;

import com.zalnevik.ecpatches.Tags;
import com.zalnevik.ecpatches.runtime.CookingSortRefresh;

import java.util.Comparator;

import net.blay09.mods.cookingforblockheads.api.CookingForBlockheadsAPI;
import net.blay09.mods.cookingforblockheads.api.FoodRecipeWithStatus;
import net.blay09.mods.cookingforblockheads.api.ISortButton;
import net.blay09.mods.cookingforblockheads.api.RecipeStatus;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

public final class CookingMissingToolsSortButton
        implements ISortButton, Comparator<FoodRecipeWithStatus>, CookingSortRefresh.Ordered {
    private static final ResourceLocation ICON = new ResourceLocation(Tags.MOD_ID,
            "textures/gui/cfb_ec_wrench.png");

    /**
     * Each instance registers itself with the API as soon as it is constructed.
     */
    public CookingMissingToolsSortButton() {
        CookingForBlockheadsAPI.addSortButton(this);
    }

    @Override
    public ResourceLocation getIcon() {
        return ICON;
    }

    @Override
    public int getIconTextureX() {
        return 0;
    }

    @Override
    public int getIconTextureY() {
        return 0;
    }

    @Override
    public String getTooltip() {
        return Tags.MOD_ID + ":sort.missing_tools_last";
    }

    @Override
    public Comparator<FoodRecipeWithStatus> getComparator(EntityPlayer ignored) {
        return this;
    }

    @Override
    public int compare(FoodRecipeWithStatus left, FoodRecipeWithStatus right) {
        int status = Integer.compare(rank(left.getStatus()), rank(right.getStatus()));
        if (status != 0) {
            return status;
        }
        // Equal ranks fall back to the func_82833_r name of each output item, ignoring case, so
        // "apple" sorts before "Bread".
        return String.CASE_INSENSITIVE_ORDER.compare(left.getOutputItem().func_82833_r(), right.getOutputItem().func_82833_r());
    }

    // Available recipes first, recipes that only lack tools last.
    private static int rank(RecipeStatus status) {
        if (status == RecipeStatus.AVAILABLE) {
            return 0;
        }
        // Every status other than these two ranks 1, which places it between available and
        // tool-lacking recipes.
        return status == RecipeStatus.MISSING_TOOLS ? 2 : 1;
    }
}
